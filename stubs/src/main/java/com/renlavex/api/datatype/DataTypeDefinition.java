// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.datatype;

import com.renlavex.api.datatype.datatypelayout.DataFormComponent;
import com.renlavex.api.datatype.datatypelayout.DataTypeLayout;
import com.renlavex.api.datatype.datatypelayout.DataTypeTabDefinition;
import com.renlavex.api.datatype.fielddefinition.FieldDefinitionPosition;
import com.renlavex.api.datatype.fielddefinition.VeloxDateFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxLongFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxStringFieldDefinition;
import com.renlavex.api.user.User;

import org.apache.commons.lang3.SerializationUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

/**
 * The definition of one data type: names, flags, fields, layouts and its place in the type hierarchy.
 * The User arguments are the caller the host would check access for; the stand-in does not restrict.
 */
public class DataTypeDefinition implements Serializable {
    private final long dataTypeId;
    private String dataTypeName;
    private String displayName;
    private String pluralDisplayName;
    private String description;
    private String iconName;
    private String iconColor;
    private String attachmentType;
    private long maxTableRowCount;
    private boolean enbDataType;
    private String enbDataTypeName;
    private boolean addable;
    private boolean attachment;
    private boolean extensionType;
    private boolean groupAddable;
    private boolean hvdtOnSaveEnabled;
    private boolean hidden;
    private boolean hideDataRecords;
    private boolean hideInMobile;
    private boolean highVolume;
    private boolean importable;
    private boolean publicAttachment;
    private boolean recordAssignable;
    private boolean recordImageAssignable;
    private boolean recordImageManuallyAddable;
    private boolean removable;
    private boolean restricted;
    private boolean showInKnowledgeGraph;
    private boolean showOnHomeScreen;
    private boolean showSubTables;
    private boolean showTabs;
    private boolean singleParentType;
    private boolean underContainer;
    private final Map<String, VeloxFieldDefinition<?>> fieldDefinitions = new LinkedHashMap<>();
    private final Map<String, DataTypeLayout> layouts = new LinkedHashMap<>();
    private final List<DataTypeHierarchy> parentHierarchies = new ArrayList<>();
    private final List<DataTypeHierarchy> childHierarchies = new ArrayList<>();
    /** Finds other data types by name (for extension types); set by the in-memory system. */
    private transient Function<String, DataTypeDefinition> dataTypeLookup;

    /** A new type has the host's system fields; a field of the same name set later takes its place. */
    public DataTypeDefinition(long dataTypeId, String dataTypeName) {
        this.dataTypeId = dataTypeId;
        this.dataTypeName = dataTypeName;
        this.displayName = dataTypeName;
        this.pluralDisplayName = dataTypeName;
        systemField(new VeloxStringFieldDefinition(), "DataRecordName", "Data Record Name", true);
        systemField(new VeloxLongFieldDefinition(), "RecordId", "Record ID", false);
        systemField(new VeloxDateFieldDefinition(), "DateCreated", "Date Created", false);
        systemField(new VeloxStringFieldDefinition(), "CreatedBy", "Created By", false);
        systemField(new VeloxDateFieldDefinition(), "VeloxLastModifiedDate", "Last Modified Date", false);
        systemField(new VeloxStringFieldDefinition(), "VeloxLastModifiedBy", "Last Modified By", false);
    }

    private void systemField(VeloxFieldDefinition<?> field, String dataFieldName, String displayName, boolean editable) {
        field.setDataTypeName(dataTypeName);
        field.setDataFieldName(dataFieldName);
        field.setDisplayName(displayName);
        field.setEditable(editable);
        field.setRemovable(false);
        field.setSystemField(true);
        fieldDefinitions.put(dataFieldName, field);
    }

    // ---- set by the in-memory system (the host keeps these itself) ----

    public void setDataTypeLookup(Function<String, DataTypeDefinition> dataTypeLookup) {
        this.dataTypeLookup = dataTypeLookup;
    }

    public void setEnbDataType(boolean enbDataType, String enbDataTypeName) {
        this.enbDataType = enbDataType;
        this.enbDataTypeName = enbDataTypeName;
    }

    // ---- names ----

    public long getDataTypeId() {
        return dataTypeId;
    }

    public String getDataTypeName() {
        return dataTypeName;
    }

    public void setDataTypeName(String dataTypeName, User user) {
        this.dataTypeName = dataTypeName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDisplayName(User user) {
        return displayName;
    }

    public void setDisplayName(String displayName, User user) {
        this.displayName = displayName;
    }

    public String getPluralDisplayName(User user) {
        return pluralDisplayName;
    }

    public void setPluralDisplayName(String pluralDisplayName, User user) {
        this.pluralDisplayName = pluralDisplayName;
    }

    public String getDescription() {
        return description;
    }

    public String getDescription(User user) {
        return description;
    }

    public void setDescription(String description, User user) {
        this.description = description;
    }

    public String getIconName(User user) {
        return iconName;
    }

    public void setIconName(String iconName, User user) {
        this.iconName = iconName;
    }

    public void setIconColor(String iconColor, User user) {
        this.iconColor = iconColor;
    }

    public void setAttachmentType(String attachmentType, User user) {
        this.attachmentType = attachmentType;
    }

    public void setMaxTableRowCount(long maxTableRowCount, User user) {
        this.maxTableRowCount = maxTableRowCount;
    }

    public boolean isEnbDataType() {
        return enbDataType;
    }

    public String getEnbDataTypeName() {
        return enbDataTypeName;
    }

    // ---- flags ----

    public boolean isAddable(User user) {
        return addable;
    }

    public void setAddable(boolean addable, User user) {
        this.addable = addable;
    }

    public boolean isAttachment(User user) {
        return attachment;
    }

    public void setAttachment(boolean attachment, User user) {
        this.attachment = attachment;
    }

    public boolean isExtensionType(User user) {
        return extensionType;
    }

    public void setExtensionType(boolean extensionType, User user) {
        this.extensionType = extensionType;
    }

    public boolean isGroupAddable(User user) {
        return groupAddable;
    }

    public void setGroupAddable(boolean groupAddable, User user) {
        this.groupAddable = groupAddable;
    }

    public void setHVDTOnSaveEnabled(boolean hvdtOnSaveEnabled, User user) {
        this.hvdtOnSaveEnabled = hvdtOnSaveEnabled;
    }

    public boolean isHidden(User user) {
        return hidden;
    }

    public void setHidden(boolean hidden, User user) {
        this.hidden = hidden;
    }

    public boolean isHideDataRecords(User user) {
        return hideDataRecords;
    }

    public void setHideDataRecords(boolean hideDataRecords, User user) {
        this.hideDataRecords = hideDataRecords;
    }

    public boolean isHideInMobile(User user) {
        return hideInMobile;
    }

    public void setHideInMobile(boolean hideInMobile, User user) {
        this.hideInMobile = hideInMobile;
    }

    public boolean isHighVolume(User user) {
        return highVolume;
    }

    public void setHighVolume(boolean highVolume, User user) {
        this.highVolume = highVolume;
    }

    public void setImportable(boolean importable, User user) {
        this.importable = importable;
    }

    public void setPublicAttachment(boolean publicAttachment, User user) {
        this.publicAttachment = publicAttachment;
    }

    public boolean isRecordAssignable(User user) {
        return recordAssignable;
    }

    public void setRecordAssignable(boolean recordAssignable, User user) {
        this.recordAssignable = recordAssignable;
    }

    public boolean isRecordImageAssignable(User user) {
        return recordImageAssignable;
    }

    public void setRecordImageAssignable(boolean recordImageAssignable, User user) {
        this.recordImageAssignable = recordImageAssignable;
    }

    public boolean isRecordImageManuallyAddable(User user) {
        return recordImageManuallyAddable;
    }

    public void setRecordImageManuallyAddable(boolean recordImageManuallyAddable, User user) {
        this.recordImageManuallyAddable = recordImageManuallyAddable;
    }

    public boolean isRemovable(User user) {
        return removable;
    }

    public void setRemovable(boolean removable, User user) {
        this.removable = removable;
    }

    public boolean isRestricted(User user) {
        return restricted;
    }

    public void setRestricted(boolean restricted, User user) {
        this.restricted = restricted;
    }

    public boolean isShowInKnowledgeGraph(User user) {
        return showInKnowledgeGraph;
    }

    public void setShowInKnowledgeGraph(boolean showInKnowledgeGraph, User user) {
        this.showInKnowledgeGraph = showInKnowledgeGraph;
    }

    public boolean isShowOnHomeScreen(User user) {
        return showOnHomeScreen;
    }

    public void setShowOnHomeScreen(boolean showOnHomeScreen, User user) {
        this.showOnHomeScreen = showOnHomeScreen;
    }

    public void setShowSubTables(boolean showSubTables, User user) {
        this.showSubTables = showSubTables;
    }

    public void setShowTabs(boolean showTabs, User user) {
        this.showTabs = showTabs;
    }

    public boolean isSingleParentType(User user) {
        return singleParentType;
    }

    public void setSingleParentType(boolean singleParentType, User user) {
        this.singleParentType = singleParentType;
    }

    public void setUnderContainer(boolean underContainer, User user) {
        this.underContainer = underContainer;
    }

    // ---- fields ----

    /** A modifiable copy: field name to definition. */
    public Map<String, VeloxFieldDefinition<?>> getVeloxFieldDefinitionMap(User user) {
        return new LinkedHashMap<>(fieldDefinitions);
    }

    /** This type's fields, plus the fields of its extension types keyed "ExtensionType.Field". */
    public Map<String, VeloxFieldDefinition<?>> getVeloxFieldDefinitionMapWithExtensions(User user) {
        Map<String, VeloxFieldDefinition<?>> map = new LinkedHashMap<>(fieldDefinitions);
        for (DataTypeDefinition extension : getExtensionChildTypes(user)) {
            extension.fieldDefinitions.forEach((name, def) -> map.put(extension.getDataTypeName() + "." + name, def));
        }
        return map;
    }

    public VeloxFieldDefinition<?> getVeloxFieldDefinition(String dataFieldName, User user) {
        return fieldDefinitions.get(dataFieldName);
    }

    /** A field of this type, or of one of its extension types (by plain or "ExtensionType.Field" name). */
    public VeloxFieldDefinition<?> getAnyVeloxFieldDefinition(String dataFieldName, User user) {
        VeloxFieldDefinition<?> def = fieldDefinitions.get(dataFieldName);
        if (def != null) {
            return def;
        }
        for (DataTypeDefinition extension : getExtensionChildTypes(user)) {
            String prefix = extension.getDataTypeName() + ".";
            String name = dataFieldName.startsWith(prefix) ? dataFieldName.substring(prefix.length()) : dataFieldName;
            def = extension.fieldDefinitions.get(name);
            if (def != null) {
                return def;
            }
        }
        return null;
    }

    /** Adds the field, or replaces the one with the same data field name. */
    public void setVeloxFieldDefinition(VeloxFieldDefinition<?> fieldDefinition, User user) {
        fieldDefinitions.put(fieldDefinition.getDataFieldName(), fieldDefinition);
    }

    /** Adds or replaces each given field; fields not in the list stay. */
    public void setVeloxFieldDefinitionList(Collection<? extends VeloxFieldDefinition<?>> fieldDefinitionList, User user) {
        fieldDefinitionList.forEach(def -> setVeloxFieldDefinition(def, user));
    }

    public void removeVeloxFieldDefinition(String dataFieldName, User user) {
        fieldDefinitions.remove(dataFieldName);
    }

    public void removeVeloxFieldDefinitionList(Collection<String> dataFieldNames, User user) {
        dataFieldNames.forEach(fieldDefinitions::remove);
    }

    // ---- layouts ----

    public List<DataTypeLayout> getDataTypeLayoutList(User user) {
        return new ArrayList<>(layouts.values());
    }

    public DataTypeLayout getDataTypeLayout(String layoutName, User user) {
        return layouts.get(layoutName);
    }

    /** The layout marked default, else the first layout, else null. */
    public DataTypeLayout getDefaultDataTypeLayout(User user) {
        return layouts.values().stream().filter(DataTypeLayout::isDefaultLayout).findFirst()
                .orElse(layouts.values().stream().findFirst().orElse(null));
    }

    /** Adds the layout, or replaces the one with the same layout name. A new default unsets the old. */
    public void setDataTypeLayout(DataTypeLayout layout, User user) {
        if (layout.getDataTypeName() == null) {
            layout.setDataTypeName(dataTypeName);
        }
        if (layout.isDefaultLayout()) {
            layouts.values().stream().filter(other -> other != layout).forEach(other -> other.setDefaultLayout(false));
        }
        layouts.put(layout.getLayoutName(), layout);
    }

    public void removeDataTypeLayout(String layoutName, User user) {
        layouts.remove(layoutName);
    }

    /** A dialog type copied from this one: copies of the fields and of the default layout. */
    public TemporaryDataType getTemporaryDataType(User user) {
        TemporaryDataType temporaryDataType = new TemporaryDataType(dataTypeName, displayName, pluralDisplayName);
        List<VeloxFieldDefinition<?>> copies = new ArrayList<>();
        fieldDefinitions.values().forEach(def -> copies.add(SerializationUtils.clone(def)));
        temporaryDataType.setVeloxFieldDefinitionList(copies);
        DataTypeLayout defaultLayout = getDefaultDataTypeLayout(user);
        temporaryDataType.setDataTypeLayout(defaultLayout == null ? plainLayout() : SerializationUtils.clone(defaultLayout));
        return temporaryDataType;
    }

    /** The layout of a type that has none of its own: one tab with one form holding every field. */
    private DataTypeLayout plainLayout() {
        DataTypeLayout layout = new DataTypeLayout("Default", displayName, null);
        layout.setDataTypeName(dataTypeName);
        DataFormComponent form = new DataFormComponent("Details", displayName + " Details");
        int order = 0;
        for (String fieldName : fieldDefinitions.keySet()) {
            FieldDefinitionPosition position = new FieldDefinitionPosition(fieldName);
            position.setOrder(order++);
            form.setFieldDefinitionPosition(position);
        }
        DataTypeTabDefinition tab = new DataTypeTabDefinition("Default", displayName);
        tab.setDataTypeLayoutComponent(form);
        layout.setDataTypeTabDefinition(tab);
        return layout;
    }

    // ---- hierarchy ----

    public List<DataTypeHierarchy> getParentDataTypeHierarchyList(User user) {
        return new ArrayList<>(parentHierarchies);
    }

    public List<DataTypeHierarchy> getChildDataTypeHierarchyList(User user) {
        return new ArrayList<>(childHierarchies);
    }

    public DataTypeHierarchy getParentDataTypeHierarchy(String parentDataTypeName, User user) {
        return parentHierarchies.stream()
                .filter(hierarchy -> Objects.equals(hierarchy.getParentDataTypeName(), parentDataTypeName))
                .findFirst().orElse(null);
    }

    public DataTypeHierarchy getChildDataTypeHierarchy(String childDataTypeName, User user) {
        return childHierarchies.stream()
                .filter(hierarchy -> Objects.equals(hierarchy.getChildDataTypeName(), childDataTypeName))
                .findFirst().orElse(null);
    }

    /** This type's parent links plus those of its extension types. */
    public List<DataTypeHierarchy> getAllParentDataTypeHierarchyList(User user) {
        List<DataTypeHierarchy> all = new ArrayList<>(parentHierarchies);
        for (DataTypeDefinition extension : getExtensionChildTypes(user)) {
            extension.parentHierarchies.stream()
                    .filter(hierarchy -> !Objects.equals(hierarchy.getParentDataTypeName(), dataTypeName))
                    .forEach(all::add);
        }
        return all;
    }

    /** This type's child links plus those of its extension types. */
    public List<DataTypeHierarchy> getAllChildDataTypeHierarchyList(User user) {
        List<DataTypeHierarchy> all = new ArrayList<>(childHierarchies);
        for (DataTypeDefinition extension : getExtensionChildTypes(user)) {
            all.addAll(extension.childHierarchies);
        }
        return all;
    }

    public List<DataTypeParent> getDataTypeParentList() {
        List<DataTypeParent> parents = new ArrayList<>();
        parentHierarchies.forEach(hierarchy -> parents.add(new DataTypeParent(dataTypeName, hierarchy.getParentDataTypeName())));
        return parents;
    }

    public List<DataTypeChild> getDataTypeChildList() {
        List<DataTypeChild> children = new ArrayList<>();
        childHierarchies.forEach(hierarchy -> children.add(new DataTypeChild(dataTypeName, hierarchy.getChildDataTypeName())));
        return children;
    }

    /**
     * Stores a link of this type: as a child link when this type is its parent, as a parent link when
     * this type is its child (both for a type under itself). Replaces an existing link to the same type.
     */
    public void setDataTypeHierarchy(DataTypeHierarchy hierarchy, User user) {
        boolean isParentSide = Objects.equals(hierarchy.getParentDataTypeName(), dataTypeName);
        boolean isChildSide = Objects.equals(hierarchy.getChildDataTypeName(), dataTypeName);
        if (!isParentSide && !isChildSide) {
            throw new IllegalArgumentException("The hierarchy " + hierarchy.getParentDataTypeName() + " -> "
                    + hierarchy.getChildDataTypeName() + " does not involve data type " + dataTypeName);
        }
        if (isParentSide) {
            childHierarchies.removeIf(other -> Objects.equals(other.getChildDataTypeName(), hierarchy.getChildDataTypeName()));
            childHierarchies.add(hierarchy);
        }
        if (isChildSide) {
            parentHierarchies.removeIf(other -> Objects.equals(other.getParentDataTypeName(), hierarchy.getParentDataTypeName()));
            parentHierarchies.add(hierarchy);
        }
    }

    /** Removes the link from this type to the child type, on both definitions. */
    public void removeChild(DataTypeDefinition child, User user) {
        childHierarchies.removeIf(hierarchy -> Objects.equals(hierarchy.getChildDataTypeName(), child.getDataTypeName()));
        child.parentHierarchies.removeIf(hierarchy -> Objects.equals(hierarchy.getParentDataTypeName(), dataTypeName));
    }

    /** The child types of this type that are extension types (needs the data type lookup). */
    public List<DataTypeDefinition> getExtensionChildTypes(User user) {
        List<DataTypeDefinition> extensions = new ArrayList<>();
        if (dataTypeLookup == null) {
            return extensions;
        }
        for (DataTypeHierarchy hierarchy : childHierarchies) {
            DataTypeDefinition child = dataTypeLookup.apply(hierarchy.getChildDataTypeName());
            if (child != null && child.extensionType) {
                extensions.add(child);
            }
        }
        return extensions;
    }
}
