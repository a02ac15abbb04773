/*
 * Lets a user pick one entry of the current notebook experiment and edit, in one table, how it is
 * linked to every other entry in both directions. Explicit links are the entries' dependency sets,
 * and implicit ones are their related-entry id lists. run labels the entries, resolves the chosen
 * one and sorts the others into four relation maps by entry id. It seeds one row per other entry
 * with a flag for each relation that already holds, then applies the four returned flags of each
 * row back to both entries. Finally the chosen entry rejoins the list, and the list is written
 * into the experiment and stored.
 */
package com.renlavex.devplugins.tools.eln.entry;

import com.renlavex.api.datatype.fielddefinition.VeloxBooleanFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxStringFieldDefinition;
import com.renlavex.api.eln.experimententry.ExperimentEntry;
import com.renlavex.api.eln.notebookmanager.NotebookExperimentManager;
import com.renlavex.api.plugin.EnbPluginResult;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.sapio.commons.collection.iterable.IterableUtil;
import com.renlavex.sapio.commons.exemplar.definition.form.FormBuilder;
import com.renlavex.sapioutils.shared.managers.ManagerContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ManageDependencies extends DefaultButtonPlugin {

    /**
     * These strings are both the field names of the temporary table form and the keys of the row
     * maps, so the seeded defaults, the form and the read-back must use the same constants.
     */
    private final String ENTRY_NAME = "Entry Name                 .";
    private final String I_DEPEND_ON = "I Depend On";
    private final String I_IMPLICITLY_DEPEND_ON = "I Implicitly Depend On";
    private final String DEPENDS_ON_ME = "Depends On Me";
    private final String IMPLICITLY_DEPENDS_ON_ME = "Implicitly Depends On Me";
    
    public ManageDependencies(ManagerContext managerContext) {
        super(managerContext);
     }

    @Override
    public String getToolName() {
        return "Manage Dependencies";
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

        // This list is edited below, with the chosen entry taken out and later put back, and is
        // then written back to the experiment as its full entry list.
        List<ExperimentEntry> entries = notebookExperiment.getExperimentEntryList(user);
        // The LinkedHashMap keeps the entries' list order for the dialog. The label adds order and
        // tab id so that entries sharing a name still differ, e.g. name "Samples", order 2, tab 5
        // gives "Samples 2 - 5". Two entries with an identical label leave only the later one in
        // the map.
        Map<String, ExperimentEntry> nameToEntry = new LinkedHashMap<>();
        
        for (ExperimentEntry entry : entries) {
            nameToEntry.put(entry.getExperimentEntryName() + " " + entry.getOrder() + " - " 
                            + entry.getNotebookExperimentTabId(), entry);
        }
        
        List<String> userSelectionList = clientCallback.showListDialog("Select an Entry:", 
                                                                       new ArrayList<>(nameToEntry.keySet()),
                                                                       false, user);
        
        // A blank selection ends the run with an unsuccessful result before anything is changed.
        if (IterableUtil.isBlank(userSelectionList)) {
            return new PluginResult(false);
        }
        
        // The choice is stored in the inherited experimentEntry and dropped from both the map and
        // the list. That way the table only offers other entries and the loop never compares the
        // entry with itself. It is added back just before saving.
        String userSelection = userSelectionList.get(0);
        experimentEntry = nameToEntry.get(userSelection);        
        nameToEntry.remove(userSelection);
        entries.remove(experimentEntry);       
        
        Map<Long, ExperimentEntry> idToEntriesThatDependOnMe = new HashMap<>();
        Map<Long, ExperimentEntry> idToEntriesThatAreImplicitlyDependentOnMe = new HashMap<>();
        Map<Long, ExperimentEntry> idToEntriesThatIDependOn = new HashMap<>();
        Map<Long, ExperimentEntry> idToEntriesThatIAmImplicitlyDependentOn = new HashMap<>();
        long selectedEntryId = experimentEntry.getExperimentEntryId();
        Set<Long> selectedDependencyIds = experimentEntry.getDependencySet();
        // The related ids are copied into a HashSet because this set is edited row by row later
        // and written back once at the end.
        Set<Long> selectedImplicitlyDependentIds = new HashSet<>(experimentEntry.getRelatedEntryIdList());
        
        // For each other entry, four checks are made: whether it lists the chosen id in its
        // dependency set or in its related ids, and whether the chosen entry lists it in either of
        // its own.
        for (ExperimentEntry entry : entries) {
            long entryId = entry.getExperimentEntryId();
            Set<Long> dependencyIds = entry.getDependencySet();
            if (dependencyIds.contains(selectedEntryId)) {
               idToEntriesThatDependOnMe.put(entryId, entry); 
            }
            List<Long> implicitlyDependentIds = entry.getRelatedEntryIdList();
            if (implicitlyDependentIds.contains(selectedEntryId)) {
               idToEntriesThatAreImplicitlyDependentOnMe.put(entryId, entry); 
            }
            if (selectedDependencyIds.contains(entryId)) {
                idToEntriesThatIDependOn.put(entryId, entry);
            }
            if (selectedImplicitlyDependentIds.contains(entryId)) {
                idToEntriesThatIAmImplicitlyDependentOn.put(entryId, entry);
            }
        }
        
        List<Map<String, Object>> defaultValuesList = new ArrayList<>();
        
        // Builds one row per remaining label, in map order. Only flags that hold are put; absent
        // keys fall back to the form's default of false.
        for (String name : nameToEntry.keySet()) {
            ExperimentEntry entry = nameToEntry.get(name);
            long entryId = entry.getExperimentEntryId();
            Map<String, Object> defaultValues = new HashMap<>();
            defaultValuesList.add(defaultValues);
            defaultValues.put(ENTRY_NAME, name);
            if (idToEntriesThatIDependOn.containsKey(entryId)) {
                defaultValues.put(I_DEPEND_ON, true);
            }
            if (idToEntriesThatIAmImplicitlyDependentOn.containsKey(entryId)) {
                defaultValues.put(I_IMPLICITLY_DEPEND_ON, true);
            }
            if (idToEntriesThatDependOnMe.containsKey(entryId)) {
                defaultValues.put(DEPENDS_ON_ME, true);
            }
            if (idToEntriesThatAreImplicitlyDependentOnMe.containsKey(entryId)) {
                defaultValues.put(IMPLICITLY_DEPENDS_ON_ME, true);
            }                        
        }
        
        FormBuilder formBuilder = new FormBuilder();
        formBuilder.addField(VeloxFieldDefinition.stringFieldBuilder()
                                                 .dataFieldName(ENTRY_NAME)
                                                 .displayName(ENTRY_NAME)
                                                 .editable(false)
                                                 .build());
        // Each of the four flags is required and defaults to false. Each outward flag is linked
        // through addDependentFieldList to both inward flags, and each inward flag to both outward
        // ones.
        VeloxBooleanFieldDefinition iDependOnField = (VeloxBooleanFieldDefinition) formBuilder.addField(
                VeloxFieldDefinition.booleanFieldBuilder()
                                    .dataFieldName(I_DEPEND_ON)
                                    .displayName(I_DEPEND_ON)
                                    .defaultValue(false)
                                    .required(true)
                                    .build()).getKey();
        
        iDependOnField.addDependentFieldList(true, Arrays.asList(DEPENDS_ON_ME, IMPLICITLY_DEPENDS_ON_ME));
        
        VeloxBooleanFieldDefinition iImplicitlyDependOnField = (VeloxBooleanFieldDefinition) formBuilder.addField(
                VeloxFieldDefinition.booleanFieldBuilder()
                                    .dataFieldName(I_IMPLICITLY_DEPEND_ON)
                                    .displayName(I_IMPLICITLY_DEPEND_ON)
                                    .defaultValue(false)
                                    .required(true)
                                    .build()).getKey();
        iImplicitlyDependOnField.addDependentFieldList(true, Arrays.asList(DEPENDS_ON_ME, IMPLICITLY_DEPENDS_ON_ME));
        VeloxBooleanFieldDefinition dependsOnMeField = (VeloxBooleanFieldDefinition) formBuilder.addField(
                VeloxFieldDefinition.booleanFieldBuilder()
                                    .dataFieldName(DEPENDS_ON_ME)
                                    .displayName(DEPENDS_ON_ME)
                                    .defaultValue(false)
                                    .required(true)
                                    .build()).getKey();
        dependsOnMeField.addDependentFieldList(true, Arrays.asList(I_DEPEND_ON, I_IMPLICITLY_DEPEND_ON));
        VeloxBooleanFieldDefinition implicitlyDependsOnMeField = (VeloxBooleanFieldDefinition) formBuilder.addField(
                VeloxFieldDefinition.booleanFieldBuilder()
                                    .dataFieldName(IMPLICITLY_DEPENDS_ON_ME)
                                    .displayName(IMPLICITLY_DEPENDS_ON_ME)
                                    .defaultValue(false)
                                    .required(true)
                                    .build()).getKey();        
        implicitlyDependsOnMeField.addDependentFieldList(true, Arrays.asList(I_DEPEND_ON, I_IMPLICITLY_DEPEND_ON));
                
        // The rows returned here carry the user's edited flags for every other entry.
        List<Map<String, Object>> userFieldsList = clientCallback.showTableEntryDialog("Manage Dependencies for: " 
                + userSelection,
                "Manage the dependencies for entry '" + userSelection + 
                "' by changing what this entry depends on, or what depends on this entry",
                formBuilder.completeForm("Manage Dependencies").getTemporaryDataType(),
                defaultValuesList);
        
        // A cancelled or empty table ends the run unsuccessfully with no entry changed.
        if (IterableUtil.isBlank(userFieldsList)) {
            return new PluginResult(false);
        }
        
        for (Map<String, Object> userFields : userFieldsList) {
            // The label column is not editable, so it maps each returned row back to its entry.
            ExperimentEntry entry = nameToEntry.get(userFields.get(ENTRY_NAME));
            long entryId = entry.getExperimentEntryId();
            
            // A flag that is absent or not TRUE counts as cleared, so unchecking a row removes the
            // relation.
            if (Boolean.TRUE.equals(userFields.get(I_DEPEND_ON))) {
                experimentEntry.addDependency(entry);
            } else {
                experimentEntry.removeDependency(entry);
            }
            
            // Implicit links of the chosen entry are only collected here; they are written once
            // after the loop.
            if (Boolean.TRUE.equals(userFields.get(I_IMPLICITLY_DEPEND_ON))) {
                selectedImplicitlyDependentIds.add(entryId);
            } else {
                selectedImplicitlyDependentIds.remove(entryId);
            }
            
            // This reverse direction edits the other entry's dependency set, pointing at the
            // chosen entry.
            if (Boolean.TRUE.equals(userFields.get(DEPENDS_ON_ME))) {
                entry.addDependency(experimentEntry);
            } else {
                entry.removeDependency(experimentEntry);
            }
            
            // Going through a HashSet collapses duplicate ids. The list written back is rebuilt
            // from the set, so its previous order is not kept.
            Set<Long> implicitlyDependentIds = new HashSet<>(entry.getRelatedEntryIdList());
            if (Boolean.TRUE.equals(userFields.get(IMPLICITLY_DEPENDS_ON_ME))) {
                implicitlyDependentIds.add(selectedEntryId);
            } else {
                implicitlyDependentIds.remove(selectedEntryId);
            }
            entry.setRelatedEntryIdList(new ArrayList<>(implicitlyDependentIds));            
        }
        
        experimentEntry.setRelatedEntryIdList(new ArrayList<>(selectedImplicitlyDependentIds));
        // The chosen entry is re-added at the end of the list it was removed from, so the stored
        // list holds every entry again.
        entries.add(experimentEntry);
        notebookExperiment.setExperimentEntryList(entries, user);
        getManager(NotebookExperimentManager.class).storeNotebookExperiment(notebookExperiment, 
                clientCallback.getClientCallbackRMI(), user);        
                
        // The result carries every entry of the experiment, including the chosen one.
        return new EnbPluginResult(true, entries.toArray(new ExperimentEntry[0]));
    }

}
