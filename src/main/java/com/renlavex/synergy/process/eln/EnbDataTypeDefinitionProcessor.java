/*
 * Applies change records for ELN data type definitions, each tied to one entry of a notebook
 * template through an object name of the form template_name:::entry_name. The template and entry
 * are found by case-insensitive name; for a new record a missing template is created and a missing
 * entry is allowed. New and changed definitions get their attributes and nested changes applied
 * and their display name set to the full object name, then they are stored on the template. A new
 * definition also replaces an existing entry with a copy bound to the new data type. The resulting
 * data type name is recorded in a static map keyed by the object name.
 */
package com.renlavex.synergy.process.eln;

import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.eln.experimententry.TemplateAttachmentEntry;
import com.renlavex.api.eln.experimententry.TemplateDashboardEntry;
import com.renlavex.api.eln.experimententry.TemplateEntry;
import com.renlavex.api.eln.experimententry.TemplateFormEntry;
import com.renlavex.api.eln.experimententry.TemplatePluginEntry;
import com.renlavex.api.eln.experimententry.TemplateTableEntry;
import com.renlavex.api.eln.notebookexperiment.NotebookExperiment;
import com.renlavex.api.eln.notebookexperiment.TemplateExperiment;
import com.renlavex.api.eln.notebookexperiment.TemplateExperimentInfo;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.synergy.pojo.change.ChangeType;
import com.renlavex.synergy.pojo.change.SynergyChange;
import com.renlavex.synergy.process.BaseDataTypeDefinitionProcessor;
import com.renlavex.synergy.process.FullChangeInfo;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class EnbDataTypeDefinitionProcessor extends BaseDataTypeDefinitionProcessor {

    public EnbDataTypeDefinitionProcessor(ExemplarContext exemplarContext) throws Throwable {
        super(exemplarContext);
    }

    /**
     * The map is static and shared by every instance, so later processing can find the system data
     * type name made or updated for a given template_name:::entry_name. Entries are added on NEW
     * and CHANGED and never removed here.
     */
    public static final Map<String, String> entryInfoToDataTypeName = new HashMap<>();

    @Override
    protected void applyChangesFromPojos(SynergyChange change) throws Throwable {
        FullChangeInfo fullChangeInfo = separateSubChangesAndAttributes(change);
        String name = fullChangeInfo.getObjectName();
        String[] splitName = name.split(":::");
        // split drops trailing empty strings, so "Template A:::" gives one element and "a:::b:::c"
        // gives three, and both are logged and skipped; only exactly two parts pass.
        if(splitName.length != 2) {
            exemplarContext.getLogger().info("ENB changed object name '" + name
                    + "' does not match an expected format of template_name:::entry_name. Skipping.");
            return;
        }
        String templateName = splitName[0], entryName = splitName[1];

        boolean isNew = fullChangeInfo.getChangeType() == ChangeType.NEW;
        // The lookups run before the switch, so a CHANGED or DELETED record whose template or
        // entry cannot be found throws here.
        TemplateExperiment template = findTemplateForEnbDataType(templateName, isNew);
        TemplateEntry entry = findEntryForEnbDataType(template, entryName, isNew);

        // remove both reads the base type and takes it out of the attribute map, so it is not
        // passed to setAttributesOnTypeDef below.
        String baseType = getStringAttributeValue(fullChangeInfo.getAttributes().remove("EnbDataTypeName"));
        // We don't set DataTypeName directly, just it's a handy variable to have around
        fullChangeInfo.getAttributes().remove("DataTypeName");

        switch(fullChangeInfo.getChangeType()) {
            case NEW : {
                DataTypeDefinition newTypeDef = template.createEnbDataTypeDefinition(baseType, user);
                setAttributesOnTypeDef(newTypeDef, fullChangeInfo.getAttributes());
                handleSubChanges(fullChangeInfo.getSubChangesByType(), newTypeDef);
                // The display name is set after the attributes are applied, so the stored display
                // name ends up as the full template_name:::entry_name.
                newTypeDef.setDisplayName(name, user);
                template.storeEnbDataTypeDefinition(newTypeDef, user);
                // The entry is null when a new definition belongs to an entry the template does
                // not have yet; only an existing entry is rebuilt to point at the new type.
                if (entry != null) {
                    changeDataTypeOnEntry(template, entry, newTypeDef);
                }
                entryInfoToDataTypeName.put(name, newTypeDef.getDataTypeName());
                // The template is stored after the entry swap, so the rebuilt entry and the new
                // definition are saved together.
                experimentMan.storeTemplateExperiment(template, user);
                break;
            }
            case CHANGED : {
                // For a changed record the entry is never null, because findEntryForEnbDataType
                // throws when it is missing and the record is not new.
                DataTypeDefinition typeDef = template.getEditableEnbDataTypeDefinition(entry, user);
                setAttributesOnTypeDef(typeDef, fullChangeInfo.getAttributes());
                handleSubChanges(fullChangeInfo.getSubChangesByType(), typeDef);
                typeDef.setDisplayName(name, user);
                template.storeEnbDataTypeDefinition(typeDef, user);
                entryInfoToDataTypeName.put(name, typeDef.getDataTypeName());
                experimentMan.storeTemplateExperiment(template, user);
                break;
            }
            case DELETED : {
                DataTypeDefinition typeDefToDelete = template.getEditableEnbDataTypeDefinition(entry, user);
                // Deletion goes through the data type manager and does not store the template.
                typeMan.deleteDataTypeDefinition(user, typeDefToDelete);
                break;
            }
        }
    }

    /**
     * @param name The display name of the template
     * @return The template if it already exists, or a new template that should be dealt with
     * @throws Throwable Some error with the API
     */
    private TemplateExperiment findTemplateForEnbDataType(String name, boolean isNew) throws Throwable {
        // The first template whose name matches, ignoring case, is loaded by its id from the
        // latest template info list.
        for(TemplateExperimentInfo info : experimentMan.getLatestTemplateExperimentInfoList(user)) {
            if (StringUtils.equalsIgnoreCase(info.getTemplateName(), name))
                return experimentMan.getTemplateExperiment(info.getTemplateId(), user);
        }
        // If we get here either there's bad data or the entry is new
        if (isNew) {
            // A new template is created from a notebook experiment, so a temporary experiment is
            // made first. The template is stored at once so it exists before the definition is
            // added to it.
            NotebookExperiment experiment = experimentMan.createNotebookExperiment("Temp-Synergy Tool", null, user);
            TemplateExperiment template = experimentMan.createTemplateExperiment(name, "", experiment, user);
            experimentMan.storeTemplateExperiment(template, user);
            return template;
        } else {
            throw new IllegalStateException("Failed to find template with name '" + name + "' for an EnbDataTypeDefinition");
        }
    }

    /**
     * @param template The template to search through
     * @param name The name of the entry within the template
     * @param isNew Whether the parent entry is new
     * @return An entry if it exists or null if isNew is true
     * @throws Throwable Some error with the API
     */
    private TemplateEntry findEntryForEnbDataType(TemplateExperiment template, String name, boolean isNew)
            throws Throwable {
        // Entry names are compared ignoring case, and the first match wins.
        for(TemplateEntry entry : template.getTemplateEntryList()) {
            if(StringUtils.equalsIgnoreCase(entry.getExperimentEntryName(), name)) {
                return entry;
            }
        }
        if(isNew) {
            return null;
        } else {
            throw new IllegalStateException("Failed to find entry with name '" + name + "' in template '" +
                    template.getTemplateName() + "' for an EnbDataTypeDefinition");
        }
    }

    /**
     * @param template The template to do the swap on
     * @param entry The old entry to change the data type for
     * @param typeDef The new type definition to assign
     * @throws Throwable Some error with the API
     */
    private void changeDataTypeOnEntry(TemplateExperiment template, TemplateEntry entry,
                                       DataTypeDefinition typeDef) throws Throwable {
        // The new entry reuses the old entry's name and order, so it takes the same place in the
        // template.
        String entryName = entry.getExperimentEntryName();
        int order = entry.getOrder();
        String dataTypeName = typeDef.getDataTypeName();

        TemplateEntry newEntry;
        // Each entry kind has its own add method, so the new entry is created as the same kind as
        // the old one, bound to the new data type name.
        switch(entry.getEnbEntryType()) {
            case TemplateAttachment:
                newEntry = template.addTemplateAttachmentEntry(entryName, order, dataTypeName, user);
                break;
            case TemplateDashboard:
                newEntry = template.addTemplateDashboardEntry(entryName, order, dataTypeName, user);
                break;
            case TemplateForm:
                newEntry = template.addTemplateFormEntry(entryName, order, dataTypeName, user);
                break;
            case TemplatePlugin:
                newEntry = template.addTemplatePluginEntry(entryName, order, dataTypeName, user);
                break;
            case TemplateTable:
                newEntry = template.addTemplateTableEntry(entryName, order, dataTypeName, user);
                break;
            default:
                throw new IllegalStateException("Unknown type to change dataTypeName on: '" +
                        entry.getEnbEntryType() + "'");
        }

        // Set common properties
        newEntry.setDescription(entry.getDescription());
        newEntry.setRequiresGrabberPlugin(entry.requiresGrabberPlugin());
        newEntry.setInitializationRequired(entry.isInitializationRequired());
        newEntry.setEntrySingletonId(entry.getEntrySingletonId());
        newEntry.setRemovable(entry.isRemovable());
        newEntry.setRenamable(entry.isRenamable());
        newEntry.setCollapsed(entry.isCollapsed());
        newEntry.setStaticView(entry.isStaticView());
        newEntry.setHidden(entry.isHidden());
        newEntry.setEntryInitializationText(entry.getEntryInitializationText());
        newEntry.setEntryHeight(entry.getEntryHeight());
        newEntry.setColumnOrder(entry.getColumnOrder());
        newEntry.setColumnSpan(entry.getColumnSpan());
        newEntry.setNotebookExperimentTabId(entry.getNotebookExperimentTabId());

        // Set the custom properties for the type
        if(entry instanceof TemplateFormEntry oldFormEntry) {
            // Assertions are checked only when the JVM enables them; otherwise the cast on the
            // next line is the only type check.
            assert newEntry instanceof TemplateFormEntry;
            TemplateFormEntry newFormEntry = (TemplateFormEntry)newEntry;
            newFormEntry.setDataTypeLayoutName(oldFormEntry.getDataTypeLayoutName());
            newFormEntry.setEnbBaseDataType(oldFormEntry.getEnbBaseDataType());
            newFormEntry.setExistingFieldRemovable(oldFormEntry.isExistingFieldRemovable());
            newFormEntry.setFieldAddable(oldFormEntry.isFieldAddable());
            newFormEntry.setDataFieldNameList(oldFormEntry.getDataFieldNameList());
        } else if(entry instanceof TemplateTableEntry oldTableEntry) {
            assert newEntry instanceof TemplateTableEntry;
            TemplateTableEntry newTableEntry = (TemplateTableEntry)newEntry;
            newTableEntry.setAttachmentDataType(oldTableEntry.getAttachmentDataType());
            newTableEntry.setCreatedFromFileImport(oldTableEntry.isCreatedFromFileImport());
            newTableEntry.setShowKeyFields(oldTableEntry.isShowKeyFields());
            newTableEntry.setTableColumnList(oldTableEntry.getTableColumnList());
            newTableEntry.setExistingFieldRemovable(oldTableEntry.isExistingFieldRemovable());
            newTableEntry.setFieldAddable(oldTableEntry.isFieldAddable());
        } else if(entry instanceof TemplatePluginEntry oldPluginEntry) {
            assert newEntry instanceof TemplatePluginEntry;
            TemplatePluginEntry newPluginEntry = (TemplatePluginEntry)newEntry;
            newPluginEntry.setPluginName(oldPluginEntry.getPluginName());
            newPluginEntry.setUsingTemplateData(oldPluginEntry.isUsingTemplateData());
            newPluginEntry.setProvidesTemplateData(oldPluginEntry.isProvidesTemplateData());
        } else if(entry instanceof TemplateAttachmentEntry oldAttachmentEntry) {
            assert newEntry instanceof TemplateAttachmentEntry;
            TemplateAttachmentEntry newAttachmentEntry = (TemplateAttachmentEntry)newEntry;
            newAttachmentEntry.setAttachmentName(oldAttachmentEntry.getAttachmentName());
            newAttachmentEntry.setStaticAttachmentChecksum(oldAttachmentEntry.getStaticAttachmentChecksum());
            newAttachmentEntry.setCopyAttachmentBytesToTemplate(oldAttachmentEntry.isCopyAttachmentBytesToTemplate());
        } else if(entry instanceof TemplateDashboardEntry oldDashboardEntry) {
            assert newEntry instanceof TemplateDashboardEntry;
            TemplateDashboardEntry newDashboardEntry = (TemplateDashboardEntry)newEntry;
            newDashboardEntry.setDashboardGuid(oldDashboardEntry.getDashboardGuid());
        }

        // The old entry is removed only after all its properties are copied; then the new entry is
        // set and the template stored so the swap is saved.
        template.removeTemplateEntry(entry, user);
        template.setTemplateEntry(newEntry, user);
        experimentMan.storeTemplateExperiment(template, user);
    }

}
