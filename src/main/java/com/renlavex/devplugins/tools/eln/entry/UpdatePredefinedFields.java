/*
 * Replaces field definitions of the current notebook entry's editable data type with the
 * predefined field definitions that share a field name, after the user picks which ones. run first
 * checks that the entry's data type name has one of the three ELN prefixes. It then loads the
 * predefined fields for the type's ENB name into a map keyed by field name and hands that map,
 * with the editable definition, to updatePredefinedFields. That helper pairs the two maps, asks
 * the user to choose, and writes the chosen definitions into the data type definition. run then
 * stores the definition, puts the entry back on the experiment and saves the experiment.
 */
package com.renlavex.devplugins.tools.eln.entry;

import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.eln.experimententry.ExperimentEntry;
import com.renlavex.api.plugin.EnbPluginResult;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.servermanager.EnbPredefinedFieldManager;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.sapio.commons.collection.iterable.IterableUtil;
import com.renlavex.sapio.commons.comparator.AlphaIntegerStringComparator;
import com.renlavex.sapioutils.shared.managers.ManagerContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Using this tool, field definitions of the current notebook experiment entry's
 * data type are replaced by the predefined field definitions with the same field
 * name. The user selects which of the matching fields are updated.
 */
public class UpdatePredefinedFields extends DefaultButtonPlugin {

    public UpdatePredefinedFields(ManagerContext managerContext) {
        super(managerContext);
    }

    @Override
    public String getToolName() {
        return "Update Predefined Fields";
    }

    @Override
    public ToolType getToolType() {
        return ToolType.ELN_ENTRY_TOOLBAR;
    }

    @Override
    public boolean shouldPromptForConfirmation() {
        return false;
    }

    @Override
    public PluginResult run() throws Throwable {
        // Are we in an ENB entry?
        if (!StringUtils.startsWithAny(experimentEntry.getDataTypeName(),
                "ELNExperiment_", "ELNExperimentDetail_", "ELNSampleDetail_")) {
            // Data type names without one of these prefixes end the tool here with a message and a
            // failed result, before any server lookup.
            displayInfo("Entry is not a ENB entry.");
            return new EnbPluginResult(false);
        }

        EnbPredefinedFieldManager predefinedFieldMan = dataMgmtServer.getEnbPredefinedFieldManager(user);
        DataTypeDefinition dataTypeDef = notebookExperiment.getEditableEnbDataTypeDefinition(experimentEntry, user);
        String enbDataTypeName = dataTypeDef.getEnbDataTypeName();

        // Collectors.toMap throws IllegalStateException if two predefined fields report the same
        // data field name.
        Map<String, VeloxFieldDefinition<?>> nameToPredefinedField = predefinedFieldMan
                .getEnbPredefinedFieldsForType(enbDataTypeName, user).stream().collect(Collectors
                        .toMap(VeloxFieldDefinition::getDataFieldName, Function.identity()));
        // A false result means nothing matched or the user chose nothing, so nothing is stored.
        boolean update = updatePredefinedFields(nameToPredefinedField, dataTypeDef);
        if (!update) {
            return new EnbPluginResult(false);
        }

        notebookExperiment.storeEnbDataTypeDefinition(dataTypeDef, user);
        notebookExperiment.setExperimentEntry(experimentEntry, user);
        dataMgmtServer.getNotebookExperimentManager(user).storeNotebookExperimentAndRecords(notebookExperiment,
                "Updated Data Type", clientCallback.getClientCallbackRMI(), user);
        // The result carries the entry so the caller gets the changed entry back.
        return new EnbPluginResult(true, experimentEntry);
    }

    private boolean updatePredefinedFields(Map<String, VeloxFieldDefinition<?>> nameToPredefinedField,
                                           DataTypeDefinition dataTypeDef) throws Throwable {
        // Only predefined names that also exist in the type's current field map are offered; the
        // others are skipped.
        Map<String, VeloxFieldDefinition<?>> nameToDef = dataTypeDef.getVeloxFieldDefinitionMap(user);
        Map<String, VeloxFieldDefinition<?>> defsToSelectFrom = new HashMap<>();
        for (String name : nameToPredefinedField.keySet()) {
            VeloxFieldDefinition<?> def = nameToDef.get(name);
            if (def == null) {
                continue;
            }
            VeloxFieldDefinition<?> predefinedField = nameToPredefinedField.get(name);
            // The predefined definition is changed in place to carry the entry's data type name
            // before it is written into that type.
            predefinedField.setDataTypeName(def.getDataTypeName());
            // Labels join display name and field name, so display name Volume and field name Vol1
            // give "Volume (Vol1)"; each label maps back to its predefined definition.
            defsToSelectFrom.put(def.getDisplayName() + " (" + name + ")", predefinedField);
        }
        // Are there any fields to update?
        if (defsToSelectFrom.isEmpty()) {
            return false;
        }

        List<String> items = defsToSelectFrom.keySet().stream().sorted(AlphaIntegerStringComparator.ALPHA_INTEGER)
                .collect(Collectors.toList());
        // The labels are sorted with the ALPHA_INTEGER comparator before the dialog, and the
        // returned selection replaces the offered list.
        items = clientCallback.showListDialog("Select Predefined Fields to Update", items, true, user);
        // Was anything selected?
        if (IterableUtil.isBlank(items)) {
            return false;
        }

        // Each chosen label is looked up in the label map to get the predefined definition to
        // write.
        List<VeloxFieldDefinition<?>> defsToUpdate = items.stream().map(defsToSelectFrom::get).collect(Collectors.toList());
        if (defsToUpdate.isEmpty()) {
            return false;
        }
        dataTypeDef.setVeloxFieldDefinitionList(defsToUpdate, user);
        return true;
    }

}
