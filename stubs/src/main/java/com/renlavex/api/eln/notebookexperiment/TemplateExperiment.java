// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.eln.notebookexperiment;

import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.eln.experimententry.TemplateAttachmentEntry;
import com.renlavex.api.eln.experimententry.TemplateDashboardEntry;
import com.renlavex.api.eln.experimententry.TemplateEntry;
import com.renlavex.api.eln.experimententry.TemplateFormEntry;
import com.renlavex.api.eln.experimententry.TemplatePluginEntry;
import com.renlavex.api.eln.experimententry.TemplateTableEntry;
import com.renlavex.api.eln.experimententry.TemplateTextEntry;
import com.renlavex.api.rulesengine.VeloxElnRule;
import com.renlavex.api.user.User;
import com.renlavex.api.user.UserGroup;

import java.rmi.RemoteException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.function.LongSupplier;

/**
 * One version of a template experiment in memory: its names, version, access settings, tabs,
 * entries, template options, entry options, ELN data types, assigned user groups and rules, and the
 * files of its static attachment entries. The user argument of the methods is the user the host
 * would check; this in-memory template does not.
 */
public class TemplateExperiment {

    public enum AccessLevel {
        Private, Public
    }

    private final Long templateId;
    private String templateName;
    private String displayName;
    private String templateDescription;
    private final Integer templateVersion;
    private final String createdBy;
    private final Date dateCreated;
    private String lastModifiedBy;
    private Date lastModifiedDate;
    private AccessLevel templateAccessLevel = AccessLevel.Public;
    private LocationAssignmentType locationAssignmentType = LocationAssignmentType.OPTIONAL_ASSIGNMENT;
    private boolean active = true;
    private boolean modifiable = true;
    private boolean entryAddable = true;
    private boolean classicDisplay;
    private boolean inheritAccessFromParents;
    private boolean restricted;
    private final LongSupplier idSource;
    private Function<Integer, UserGroup> userGroupLookup;
    private final List<TemplateEntry> templateEntryList = new ArrayList<>();
    private final List<NotebookExperimentTab> notebookExperimentTabList = new ArrayList<>();
    private Map<String, String> templateExperimentOptionMap = new LinkedHashMap<>();
    private final Map<Long, Map<String, String>> entryOptionsByEntryId = new HashMap<>();
    private final Map<String, DataTypeDefinition> enbDataTypeDefinitions = new LinkedHashMap<>();
    private Set<Integer> assignedGroupIdSet = new LinkedHashSet<>();
    private final Map<String, VeloxElnRule> assignedRulesByGuid = new LinkedHashMap<>();
    private final Map<Long, byte[]> staticAttachmentsByEntryId = new HashMap<>();

    /**
     * @param idSource gives the ids of new entries, tabs and ELN data types; when null, the next id
     *                 after the largest one in this template is used
     */
    public TemplateExperiment(Long templateId, String templateName, Integer templateVersion, String createdBy,
            Date dateCreated, LongSupplier idSource) {
        this.templateId = templateId;
        this.templateName = templateName;
        this.displayName = templateName;
        this.templateVersion = templateVersion;
        this.createdBy = createdBy;
        this.dateCreated = dateCreated;
        this.lastModifiedBy = createdBy;
        this.lastModifiedDate = dateCreated;
        this.idSource = idSource;
    }

    // ---- identity and settings ----

    public Long getTemplateId() {
        return templateId;
    }

    public Integer getTemplateVersion() {
        return templateVersion;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName, User user) {
        this.templateName = templateName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName, User user) {
        this.displayName = displayName;
    }

    public String getTemplateDescription() {
        return templateDescription;
    }

    public void setTemplateDescription(String templateDescription, User user) {
        this.templateDescription = templateDescription;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public String getLastModifiedBy() {
        return lastModifiedBy;
    }

    public Date getLastModifiedDate() {
        return lastModifiedDate;
    }

    /** Records who stored this template last, and when. */
    public void setLastModified(String lastModifiedBy, Date lastModifiedDate) {
        this.lastModifiedBy = lastModifiedBy;
        this.lastModifiedDate = lastModifiedDate;
    }

    public AccessLevel getTemplateAccessLevel() {
        return templateAccessLevel;
    }

    public void setTemplateAccessLevel(AccessLevel templateAccessLevel, User user) {
        this.templateAccessLevel = templateAccessLevel;
    }

    public LocationAssignmentType getLocationAssignmentType() {
        return locationAssignmentType;
    }

    public void setLocationAssignmentType(LocationAssignmentType locationAssignmentType, User user) {
        this.locationAssignmentType = locationAssignmentType;
    }

    public boolean isActive() {
        return active;
    }

    public void setIsActive(boolean active, User user) {
        this.active = active;
    }

    public boolean isModifiable() {
        return modifiable;
    }

    public void setModifiable(boolean modifiable, User user) {
        this.modifiable = modifiable;
    }

    public boolean isEntryAddable() {
        return entryAddable;
    }

    public void setEntryAddable(boolean entryAddable, User user) {
        this.entryAddable = entryAddable;
    }

    public boolean isClassicDisplay() {
        return classicDisplay;
    }

    public void setClassicDisplay(boolean classicDisplay, User user) {
        this.classicDisplay = classicDisplay;
    }

    public boolean isInheritAccessFromParents() {
        return inheritAccessFromParents;
    }

    public void setInheritAccessFromParents(boolean inheritAccessFromParents, User user) {
        this.inheritAccessFromParents = inheritAccessFromParents;
    }

    public boolean isRestricted() {
        return restricted;
    }

    public void setRestricted(boolean restricted, User user) {
        this.restricted = restricted;
    }

    // ---- options ----

    public Map<String, String> getTemplateExperimentOptionMap(User user) {
        return new LinkedHashMap<>(templateExperimentOptionMap);
    }

    public void setTemplateExperimentOptionMap(Map<String, String> optionMap, User user) {
        this.templateExperimentOptionMap = optionMap == null ? new LinkedHashMap<>() : new LinkedHashMap<>(optionMap);
    }

    public Map<String, String> getEntryOptions(TemplateEntry entry, User user) {
        Map<String, String> options = entryOptionsByEntryId.get(entry.getExperimentEntryId());
        return options == null ? new LinkedHashMap<>() : new LinkedHashMap<>(options);
    }

    /** Replaces the options of the entry. */
    public void setEntryOptions(TemplateEntry entry, Map<String, String> options, User user) {
        entryOptionsByEntryId.put(entry.getExperimentEntryId(),
                options == null ? new LinkedHashMap<>() : new LinkedHashMap<>(options));
    }

    // ---- tabs ----

    public List<NotebookExperimentTab> getNotebookExperimentTabList(User user) {
        return new ArrayList<>(notebookExperimentTabList);
    }

    /** Replaces the tab with the same id, or adds it if the template has none. */
    public void setNotebookExperimentTab(NotebookExperimentTab tab, User user) {
        for (int i = 0; i < notebookExperimentTabList.size(); i++) {
            if (Objects.equals(notebookExperimentTabList.get(i).getNotebookExperimentTabId(),
                    tab.getNotebookExperimentTabId())) {
                notebookExperimentTabList.set(i, tab);
                return;
            }
        }
        notebookExperimentTabList.add(tab);
    }

    // ---- entries ----

    public List<TemplateEntry> getTemplateEntryList() {
        return new ArrayList<>(templateEntryList);
    }

    /** Replaces the entry with the same id, or adds it if the template has none. */
    public void setTemplateEntry(TemplateEntry entry, User user) {
        for (int i = 0; i < templateEntryList.size(); i++) {
            if (Objects.equals(templateEntryList.get(i).getExperimentEntryId(), entry.getExperimentEntryId())) {
                templateEntryList.set(i, entry);
                return;
            }
        }
        templateEntryList.add(entry);
    }

    /** Removes the entry, its options and its static attachment. */
    public void removeTemplateEntry(TemplateEntry entry, User user) {
        Long entryId = entry.getExperimentEntryId();
        templateEntryList.removeIf(e -> Objects.equals(e.getExperimentEntryId(), entryId));
        entryOptionsByEntryId.remove(entryId);
        staticAttachmentsByEntryId.remove(entryId);
    }

    public TemplateFormEntry addTemplateFormEntry(String entryName, int order, String dataTypeName, User user) {
        return addEntry(new TemplateFormEntry(nextId(), entryName, dataTypeName), order);
    }

    public TemplateTableEntry addTemplateTableEntry(String entryName, int order, String dataTypeName, User user) {
        return addEntry(new TemplateTableEntry(nextId(), entryName, dataTypeName), order);
    }

    public TemplatePluginEntry addTemplatePluginEntry(String entryName, int order, String dataTypeName, User user) {
        return addEntry(new TemplatePluginEntry(nextId(), entryName, dataTypeName), order);
    }

    public TemplateAttachmentEntry addTemplateAttachmentEntry(String entryName, int order, String dataTypeName,
            User user) {
        return addEntry(new TemplateAttachmentEntry(nextId(), entryName, dataTypeName), order);
    }

    public TemplateDashboardEntry addTemplateDashboardEntry(String entryName, int order, String dataTypeName,
            User user) {
        return addEntry(new TemplateDashboardEntry(nextId(), entryName, dataTypeName), order);
    }

    public TemplateTextEntry addTemplateTextEntry(String entryName, int order, User user) {
        return addEntry(new TemplateTextEntry(nextId(), entryName), order);
    }

    private <E extends TemplateEntry> E addEntry(E entry, int order) {
        entry.setOrder(order);
        templateEntryList.add(entry);
        return entry;
    }

    /**
     * Puts a file on a static attachment entry: the entry takes the file name and the file's
     * SHA-256 checksum. An empty name with no bytes clears the attachment.
     */
    public void setStaticAttachmentOnEntry(TemplateAttachmentEntry entry, String fileName, byte[] fileBytes,
            User user) {
        entry.setAttachmentName(fileName);
        if (fileBytes == null) {
            staticAttachmentsByEntryId.remove(entry.getExperimentEntryId());
            entry.setStaticAttachmentChecksum(null);
        } else {
            staticAttachmentsByEntryId.put(entry.getExperimentEntryId(), fileBytes.clone());
            entry.setStaticAttachmentChecksum(sha256(fileBytes));
        }
        setTemplateEntry(entry, user);
    }

    /** The file of a static attachment entry, or null. */
    public byte[] getStaticAttachment(TemplateAttachmentEntry entry) {
        byte[] bytes = staticAttachmentsByEntryId.get(entry.getExperimentEntryId());
        return bytes == null ? null : bytes.clone();
    }

    // ---- ELN data types ----

    /** A new ELN data type of the given base type (e.g. "ELNExperimentDetail"), not yet stored. */
    public DataTypeDefinition createEnbDataTypeDefinition(String enbBaseDataTypeName, User user) {
        long typeId = nextId();
        DataTypeDefinition definition = new DataTypeDefinition(typeId, enbBaseDataTypeName + "_" + typeId);
        definition.setEnbDataType(true, enbBaseDataTypeName);
        return definition;
    }

    /** The ELN data type of the entry, to be changed and given back to storeEnbDataTypeDefinition. */
    public DataTypeDefinition getEditableEnbDataTypeDefinition(TemplateEntry entry, User user) {
        return enbDataTypeDefinitions.get(entry.getDataTypeName());
    }

    /** Keeps the ELN data type under its data type name, replacing the one of that name. */
    public void storeEnbDataTypeDefinition(DataTypeDefinition dataTypeDefinition, User user) {
        enbDataTypeDefinitions.put(dataTypeDefinition.getDataTypeName(), dataTypeDefinition);
    }

    // ---- user groups and rules ----

    /** How the ids of the assigned groups are turned into groups (set by the system holding them). */
    public void setUserGroupLookup(Function<Integer, UserGroup> userGroupLookup) {
        this.userGroupLookup = userGroupLookup;
    }

    public List<UserGroup> getAssignedUserGroupList(User user) {
        if (userGroupLookup == null) {
            throw new IllegalStateException("Template " + templateName + " has no way to look up user groups");
        }
        List<UserGroup> groups = new ArrayList<>();
        for (Integer groupId : assignedGroupIdSet) {
            UserGroup group = userGroupLookup.apply(groupId);
            if (group != null) {
                groups.add(group);
            }
        }
        return groups;
    }

    public void addUserGroup(UserGroup userGroup, User user) {
        try {
            assignedGroupIdSet.add(userGroup.getGroupId());
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    public void removeAssignedUserGroup(int groupId, User user) {
        assignedGroupIdSet.remove(groupId);
    }

    /** Replaces the assigned groups. */
    public void setGroupIdSet(Set<Integer> groupIdSet, User user) {
        this.assignedGroupIdSet = groupIdSet == null ? new LinkedHashSet<>() : new LinkedHashSet<>(groupIdSet);
    }

    /** Assigns the rule to this template, replacing an assigned rule with the same GUID. */
    public void assignRule(VeloxElnRule rule, User user) {
        assignedRulesByGuid.put(rule.getVeloxRuleGuid(), rule);
    }

    public void removeAssignedRuleGuid(String ruleGuid, User user) {
        assignedRulesByGuid.remove(ruleGuid);
    }

    private long nextId() {
        if (idSource != null) {
            return idSource.getAsLong();
        }
        long max = 0;
        for (TemplateEntry entry : templateEntryList) {
            max = Math.max(max, entry.getExperimentEntryId() == null ? 0 : entry.getExperimentEntryId());
        }
        for (NotebookExperimentTab tab : notebookExperimentTabList) {
            max = Math.max(max, tab.getNotebookExperimentTabId() == null ? 0 : tab.getNotebookExperimentTabId());
        }
        for (DataTypeDefinition definition : enbDataTypeDefinitions.values()) {
            max = Math.max(max, definition.getDataTypeId());
        }
        return max + 1;
    }

    private static String sha256(byte[] bytes) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
