/*
 * Lets the user edit, in one table dialog, the tags of experiment-entry fields whose tag holds a
 * formula marker, then writes back only the tags that changed. run walks every entry of the
 * current notebook experiment and keeps fields of ENB data types whose tag contains "<!-- FORMULA"
 * in any letter case. It builds one row per field, keyed by the string constants. The edited rows
 * are grouped by entry ID, and each entry's editable data type definition is fetched and given its
 * changed field definitions, then stored. The whole experiment is saved once, at the end, if any
 * entry changed.
 */
package com.renlavex.devplugins.tools.eln.experiment;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxLongFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxStringFieldDefinition;
import com.renlavex.api.eln.experimententry.ExperimentEntry;
import com.renlavex.api.eln.notebookexperiment.NotebookExperiment;
import com.renlavex.api.eln.notebookmanager.NotebookExperimentManager;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.sapio.commons.collection.iterable.IterableUtil;
import com.renlavex.sapio.commons.exemplar.context.plugin.ExemplarPluginContext;
import com.renlavex.sapio.commons.exemplar.definition.form.FormBuilder;
import com.renlavex.sapioutils.shared.managers.ManagerContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Modify Formula Fields
 * This tool lists all fields that are tagged as a Formula.
 * The user can then edit the tag content.
 */
public class ModifyFormulaFields extends DefaultButtonPlugin {

    /**
     * These five names are both the keys of the row maps built in run and the data field names of
     * the dialog's temporary type, so the rows and the form must use the same constants or values
     * will not land in their columns.
     */
    private static final String ENTRY_ID_FIELD = "Entry ID";
    private static final String ENTRY_NAME_FIELD = "Entry Name";
    private static final String FIELD_DISPLAY_NAME_FIELD = "Field Display Name";
    private static final String FIELD_BACKING_NAME_FIELD = "Field Backing Name";
    private static final String FIELD_TAG_FIELD = "Field Tag";

    public ModifyFormulaFields(ManagerContext context) {
        super(context);
    }

    @Override
    public String getToolName() {
        return "Modify Formula Fields";
    }

    @Override
    public ToolType getToolType() {
        return ToolType.ELN_EXPERIMENT_TOOLBAR;
    }

    @Override
    public boolean shouldPromptForConfirmation() {
        return false;
    }

    @Override
    public PluginResult run() throws Throwable {
        // The same experiment object is used to read entries now and to fetch, store and save
        // definitions after the dialog.
        NotebookExperiment experiment = exemplarContext.wrap(ExemplarPluginContext.class).getNotebookExperiment();
        List<Map<String, Object>> fieldMapList = new ArrayList<>();
        for (ExperimentEntry entry : experiment.getExperimentEntryList(user))
        {
             DataTypeDefinition dtDef = experiment.getDataTypeDefinitionForEntry(entry, user);
             // Entries with no data type definition or a non-ENB type are skipped, because later
             // edits go through getEditableEnbDataTypeDefinition.
             if(dtDef != null && dtDef.isEnbDataType()) {
                for (VeloxFieldDefinition<?> dfDef : dtDef.getVeloxFieldDefinitionMap(user).values()) {
                    String tag = dfDef.getTag();
                    // containsIgnoreCase returns false for a null tag, so untagged fields are
                    // skipped; a tag such as "<!-- formula x -->" matches despite the lower case.
                    if (!StringUtils.containsIgnoreCase(tag, "<!-- FORMULA")) {
                        continue;
                    }
                    Map<String, Object> fieldMap = new HashMap<>();
                    // The map is added before it is filled; it is the same object, so the later
                    // puts still reach the list.
                    fieldMapList.add(fieldMap);
                    fieldMap.put(ENTRY_ID_FIELD, entry.getExperimentEntryId());
                    fieldMap.put(ENTRY_NAME_FIELD, entry.getExperimentEntryName());
                    fieldMap.put(FIELD_DISPLAY_NAME_FIELD, dfDef.getDisplayName());
                    fieldMap.put(FIELD_BACKING_NAME_FIELD, dfDef.getDataFieldName());
                    fieldMap.put(FIELD_TAG_FIELD, tag);
                }
            }
        }

        // With no matching fields the user only gets a message, and the table dialog is never
        // shown.
        if(IterableUtil.isBlank(fieldMapList)) {
            displayInfo("There are no formula fields to modify.");
            return new PluginResult(true);
        }

        FormBuilder fb = new FormBuilder();
        // The entry ID column is hidden and read-only and spans the full long range, so any ID
        // passes its bounds; it is the key run reads back to find each row's entry.
        fb.addField(VeloxFieldDefinition.longFieldBuilder()
                .dataFieldName(ENTRY_ID_FIELD)
                .displayName(ENTRY_ID_FIELD)
                .editable(false)
                .visible(false)
                .minValue(Long.MIN_VALUE)
                .maxValue(Long.MAX_VALUE)
                .build()
        );
        fb.addField(VeloxFieldDefinition.stringFieldBuilder()
                .dataFieldName(ENTRY_NAME_FIELD)
                .displayName(ENTRY_NAME_FIELD)
                .editable(false)
                .build()
        );
        fb.addField(VeloxFieldDefinition.stringFieldBuilder()
                        .dataFieldName(FIELD_DISPLAY_NAME_FIELD)
                        .displayName(FIELD_DISPLAY_NAME_FIELD)
                        .editable(false)
                        .maxLength(Integer.MAX_VALUE)
                        .build()
        );
        fb.addField(VeloxFieldDefinition.stringFieldBuilder()
                        .dataFieldName(FIELD_BACKING_NAME_FIELD)
                        .displayName(FIELD_BACKING_NAME_FIELD)
                        .editable(false)
                        .maxLength(Integer.MAX_VALUE)
                        .build()
        );
        // Field Tag is the only editable column and is marked required in the dialog.
        fb.addField(VeloxFieldDefinition.stringFieldBuilder()
                        .dataFieldName(FIELD_TAG_FIELD)
                        .displayName(FIELD_TAG_FIELD)
                        .editable(true)
                        .maxLength(Integer.MAX_VALUE)
                        .required(true)
                        .build()
        );
        // The dialog's returned rows replace the original list; a blank result ends the run
        // successfully with nothing changed.
        fieldMapList = clientCallback.showTableEntryDialog("Modify Formula Fields", "Update the formula tags for the following formula fields.", fb.getTemporaryDataType(), fieldMapList);
        if(IterableUtil.isBlank(fieldMapList)) {
            return new PluginResult(true);
        }

        // Convert the modified field map list to a multimap for easy field retrieval.
        Multimap<Long, Pair<String, String>> entryIdToFieldAndTagPairs = HashMultimap.create();
        for(Map<String, Object> fieldMap : fieldMapList) {
            // The cast expects the dialog to return the entry ID as a Long, as the long field
            // defines it.
            Long entryId = (Long) fieldMap.get(ENTRY_ID_FIELD);
            String tag = (String) fieldMap.get(FIELD_TAG_FIELD);
            String fieldName = (String) fieldMap.get(FIELD_BACKING_NAME_FIELD);
            // HashMultimap keeps one copy of each identical field and tag pair per entry, so
            // duplicate rows collapse into one update.
            entryIdToFieldAndTagPairs.put(entryId, Pair.of(fieldName, tag));
        }

        boolean saveExperiment = false;
        // Each entry is loaded and stored once, however many of its fields were edited.
        for(Long entryId : entryIdToFieldAndTagPairs.keySet()) {
            ExperimentEntry entry = experiment.getExperimentEntry(entryId, user);
            DataTypeDefinition dtDef = experiment.getEditableEnbDataTypeDefinition(entry, user);
            List<VeloxFieldDefinition<?>> fieldsToUpdate = new ArrayList<>();
            for(Pair<String, String> fieldAndTagPair : entryIdToFieldAndTagPairs.get(entryId)) {
                // The field is looked up by backing name in the editable definition, not in the
                // one read before the dialog.
                VeloxFieldDefinition<?> dfDef = dtDef.getVeloxFieldDefinition(fieldAndTagPair.getKey(), user);
                // The comparison is case-sensitive, so an edit that only changes letter case is
                // saved.
                if (!StringUtils.equals(dfDef.getTag(), fieldAndTagPair.getValue())) {
                    dfDef.setTag(fieldAndTagPair.getValue());
                    fieldsToUpdate.add(dfDef);
                }
            }
            // If there are field tags to update, then we update the data type definition and tell the experiment to store it.
            if(!fieldsToUpdate.isEmpty()) {
                // Example: with edits to two fields of entry 5 and none of entry 9, only entry 5's
                // definition is stored, and the flag turns on the single save below.
                saveExperiment = true;
                // Only the field definitions whose tags changed are passed to the definition
                // before it is stored on the experiment.
                dtDef.setVeloxFieldDefinitionList(fieldsToUpdate, user);
                experiment.storeEnbDataTypeDefinition(dtDef, user);
            }
        }

        if (saveExperiment)
        {
            // Saving happens once after all entries are processed, with a fixed reason text for
            // the save.
            getInstance(NotebookExperimentManager.class).storeNotebookExperimentAndRecords(experiment, "Modified Formula Fields", clientCallback.getClientCallbackRMI(), user);
        }
        return new PluginResult(true);
    }
}
