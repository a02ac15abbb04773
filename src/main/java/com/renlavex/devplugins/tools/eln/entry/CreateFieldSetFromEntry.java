/*
 * Builds an ELN field set from the "ELNExperimentDetail" predefined fields matching the non-system
 * fields of the current entry's data type, and stores it under a name the user types. The field
 * set's tag lists the entry's options as key:value pairs after a marker, GRABBER_TAGS_TABLE for
 * table entries or GRABBER_TAGS_FORM_ plus a user prefix for form entries. For form entries it
 * also adds a layout tag to each matching predefined field, read from the default layout of the
 * record's data type, then stores those fields and the data type definitions. Both branches finish
 * with the record model manager and a data record commit, and other entry types only show an
 * error.
 */
package com.renlavex.devplugins.tools.eln.entry;

import com.renlavex.api.datafielddefinition.DataFieldDefinition;
import com.renlavex.api.datafielddefinition.EnbFieldSet;
import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.datatype.datatypelayout.DataTypeLayout;
import com.renlavex.api.datatype.fielddefinition.FieldDefinitionPosition;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.eln.experimententry.EnbEntry;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.servermanager.DataTypeManager;
import com.renlavex.api.servermanager.EnbPredefinedFieldManager;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.sapioutils.shared.managers.ManagerContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This button plugin will create a new field set from the current NoteBookExperimentEntry
 */
public class CreateFieldSetFromEntry extends DefaultButtonPlugin {

    public CreateFieldSetFromEntry(ManagerContext managerContext) {
        super(managerContext);
    }

    @Override
    public String getToolName() {
        return "Create Field Set for Entry";
    }

    @Override
    public ToolType getToolType() {
        return ToolType.ELN_ENTRY_TOOLBAR;
    }

    @Override
    public PluginResult run() throws Throwable {
	    // The data type manager comes from the server for this user, while the predefined field
	    // manager comes from the manager context.
	    DataTypeManager typeMan = this.dataMgmtServer.getDataTypeManager(this.user);
        EnbPredefinedFieldManager predefinedFieldManager = (EnbPredefinedFieldManager) managerContext.getManager(EnbPredefinedFieldManager.class);

        // The same text is passed as both of the first two arguments to createEnbFieldSet in
        // either branch.
        String fieldSetName = this.clientCallback.showInputDialog("Enter a name for the field set");
        DataTypeDefinition currentType;
        if(this.experimentEntry.getEnbEntryType() == EnbEntry.EnbEntryType.Table) {
            currentType = typeMan.getDataTypeDefinition(this.experimentEntry.getDataTypeName());
            // Values of the data type's field map are copied into a list that both branches walk
            // in the map's iteration order.
            List<VeloxFieldDefinition<?>> currentDefs = new ArrayList<>(currentType.getVeloxFieldDefinitionMap(this.user).values());

            List<DataFieldDefinition> existingPredefinedFields = new ArrayList<>();

            for (VeloxFieldDefinition fieldDefinition : currentDefs) {
                // System fields are left out of the field set
                if (fieldDefinition.isSystemField()) { continue; }
                // Each non-system field is matched to the predefined field of the same data field
                // name under "ELNExperimentDetail".
                DataFieldDefinition fieldDef = predefinedFieldManager.getEnbPredefinedField("ELNExperimentDetail", fieldDefinition.getDataFieldName(), this.user);
                existingPredefinedFields.add(fieldDef);
            }

            StringBuilder tagBuilder;

            // The description is empty, so the tag starts directly with the table marker, with no
            // separator before the first option.
            String description = "";

            tagBuilder = new StringBuilder();

            tagBuilder.append(description);

            tagBuilder.append("GRABBER_TAGS_TABLE");

            // Each entry option is appended as key:value plus a comma; for example options a=1 and
            // b=2 give "GRABBER_TAGS_TABLEa:1,b:2," before trimming.
            for (final Map.Entry tagKey : notebookExperiment.getEntryOptions(this.experimentEntry, this.user).entrySet()) {
                tagBuilder.append(tagKey.getKey()+":"+tagKey.getValue()+",");
            }

            // Only the final comma is removed, turning "...b:2," into "...b:2"; with no options
            // there is no comma and the marker stands alone.
            if(tagBuilder.toString().contains(",")) {
                tagBuilder.deleteCharAt(tagBuilder.lastIndexOf(","));
            }

            EnbFieldSet fieldSet = predefinedFieldManager.createEnbFieldSet(fieldSetName, fieldSetName, tagBuilder.toString(), "ELNExperimentDetail", existingPredefinedFields, this.user);

            predefinedFieldManager.storeEnbFieldSet(fieldSet, this.user);
            this.recModelMan.storeChanges();
            // A null client callback passes a null RMI handle to the commit instead of
            // dereferencing it.
            dataRecordManager.storeAndCommit("Adding Field Definition Tag", clientCallback != null ? clientCallback.getClientCallbackRMI() : null, this.user);


            return new PluginResult(true);
        } else if(this.experimentEntry.getEnbEntryType() == EnbEntry.EnbEntryType.Form) {
            // The prefix is put into every field's layout tag and into the field set's marker,
            // which links the two.
            String fieldPrefix = this.clientCallback.showInputDialog("Enter an identifier for field tags \n (no spaces)");

            DataTypeLayout layout = null;
            // The layout comes from the data type of the current record, and the loop takes the
            // first layout flagged as default.
            List<DataTypeLayout> allLayouts = this.dataMgmtServer.getDataTypeManager(this.user).getDataTypeDefinition(this.dataRecord.getDataTypeName()).getDataTypeLayoutList(this.user);
            for(DataTypeLayout dataTypeLayout : allLayouts) {
                if(dataTypeLayout.isDefaultLayout()) {
                    layout = dataTypeLayout;
                    break;
                }
            }

            List<FieldDefinitionPosition> positionList = layout.getFieldDefinitionPositionList();

            currentType = typeMan.getDataTypeDefinition(this.experimentEntry.getDataTypeName());
            List<VeloxFieldDefinition<?>> currentDefs = new ArrayList<>(currentType.getVeloxFieldDefinitionMap(this.user).values());

            Map<String, FieldDefinitionPosition> fieldNameToPosition = new HashMap<>();

            // Maps each data field name to its position; a later position with the same name
            // replaces an earlier one.
            for(FieldDefinitionPosition def : positionList) {
                fieldNameToPosition.put(def.getDataFieldName(), def);
            }

            List<VeloxFieldDefinition<?>> updatedDefs = new ArrayList<>();
            List<DataFieldDefinition> existingPredefinedFields = new ArrayList<>();

            for (VeloxFieldDefinition fieldDefinition : currentDefs) {
                // System fields are left out of the field set
                if (fieldDefinition.isSystemField()) { continue; }
                DataFieldDefinition fieldDef = predefinedFieldManager.getEnbPredefinedField("ELNExperimentDetail", fieldDefinition.getDataFieldName(), this.user);
                existingPredefinedFields.add(fieldDef);

                FieldDefinitionPosition positionDef = fieldNameToPosition.get(fieldDefinition.getDataFieldName());

                final int order = positionDef.getOrder();
                final int formColumn = positionDef.getFormColumn();
                // Column span and field height default to 1 when the layout leaves them unset.
                final int formColumnSpan = (positionDef.getFormColumnSpan() == null) ? 1 : positionDef.getFormColumnSpan();
                final int fieldHeight = (positionDef.getFieldHeight() == null) ? 1 : positionDef.getFieldHeight();
                // For example, order 3, column 0, unset span and height and prefix ABC give "<--
                // FORM (FieldSetName: ABC) LAYOUT 3,0,1,1  -->", with two spaces before the
                // closing arrow.
                final String tagString =  "<-- FORM (FieldSetName: " + fieldPrefix +  ") LAYOUT " + order + "," + formColumn + "," + formColumnSpan + "," + fieldHeight +"  -->";

                // Fetched as an editable definition, separate from the DataFieldDefinition already
                // added to the field set, so its tag can be changed and sent back below.
                VeloxFieldDefinition<?> def = predefinedFieldManager.getEnbPredefinedFieldDefinition("ELNExperimentDetail", fieldDefinition.getDataFieldName(), this.user);
                String existingTag = def.getTag();
                // This check is on the predefined field itself; a field skipped here is still in
                // the field set list but gets no layout tag.
                if(def.isSystemField()) {continue;}
                updatedDefs.add(def);
                // Appended after a space unless the tag is already present; a missing existing
                // tag is replaced by the new tag alone.
                final String newTag = (existingTag == null || existingTag.isEmpty()) ? tagString
                        : existingTag.contains(tagString) ? existingTag : existingTag+" "+tagString;
                def.setTag(newTag);
                this.clientCallback.displayInfo("Adding Tag: " + newTag);
            }

            StringBuilder tagBuilder;

            tagBuilder = new StringBuilder();

            // The form marker carries the prefix and a space before the options, e.g.
            // "GRABBER_TAGS_FORM_ABC a:1,b:2" after trimming.
            tagBuilder.append("GRABBER_TAGS_FORM_" + fieldPrefix+" ");

            for (final Map.Entry tagKey : notebookExperiment.getEntryOptions(this.experimentEntry, this.user).entrySet()) {
                tagBuilder.append(tagKey.getKey()+":"+tagKey.getValue()+",");
            }

            if(tagBuilder.toString().contains(",")) {
                tagBuilder.deleteCharAt(tagBuilder.lastIndexOf(","));
            }

            EnbFieldSet fieldSet = predefinedFieldManager.createEnbFieldSet(fieldSetName, fieldSetName, tagBuilder.toString(), "ELNExperimentDetail", existingPredefinedFields, this.user);

            predefinedFieldManager.storeEnbFieldSet(fieldSet, this.user);
            // The retagged predefined definitions are sent back and the data type definitions
            // stored before the record changes are committed.
            this.dataMgmtServer.getEnbPredefinedFieldManager(this.user).updateEnbPredefinedFieldList("ELNExperimentDetail", updatedDefs, this.user);
            this.dataMgmtServer.getDataTypeManager(this.user).storeDataTypeDefinitions(this.user);
            this.recModelMan.storeChanges();
            dataRecordManager.storeAndCommit("Adding Field Definition Tag", clientCallback != null ? clientCallback.getClientCallbackRMI() : null, this.user);
            return new PluginResult(true);
        } else {
            this.clientCallback.displayError("Only Form and Table Entries are supported");
            return new PluginResult(false);
        }
    }

    @Override
    public boolean shouldPromptForConfirmation() {
        return false;
    }

}
