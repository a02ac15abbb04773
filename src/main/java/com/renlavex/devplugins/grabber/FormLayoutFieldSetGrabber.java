package com.renlavex.devplugins.grabber;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Multimap;
import com.renlavex.api.datafielddefinition.EnbFieldSet;
import com.renlavex.api.datafielddefinition.EnbFieldSetInfo;
import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.datatype.TemporaryDataType;
import com.renlavex.api.datatype.datatypelayout.DataFormComponent;
import com.renlavex.api.datatype.datatypelayout.DataTypeLayout;
import com.renlavex.api.datatype.fielddefinition.FieldDefinitionPosition;
import com.renlavex.api.datatype.fielddefinition.VeloxEnumFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.eln.experimententry.ExperimentEntry;
import com.renlavex.api.eln.experimententry.ExperimentEntryCriteria;
import com.renlavex.api.eln.experimententry.ExperimentFormEntry;
import com.renlavex.api.eln.experimententry.ExperimentTableEntry;
import com.renlavex.api.eln.notebookmanager.NotebookExperimentManager;
import com.renlavex.api.plugin.EnbPluginResult;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.servermanager.DataTypeManager;
import com.renlavex.api.servermanager.EnbPredefinedFieldManager;
import com.renlavex.sapio.commons.exemplar.definition.form.FormBuilder;
import com.renlavex.sapio.commons.exemplar.plugin.ExemplarGenericPlugin;

import java.rmi.RemoteException;
import java.rmi.ServerException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Experiment Grabber to demonstrate how to create an experiment entry based on a predefined field set.
 * 
 * <p/> Notebook Experiment Grabbers are called when the user clicks the wrench button in the Experiment screen Entries Tab
 */
public class FormLayoutFieldSetGrabber extends ExemplarGenericPlugin {

    /**
     * Registers this plugin as a notebook experiment grabber, which is why it shows on the Entries
     * tab.
     */
    public FormLayoutFieldSetGrabber() {
        // Sets that this plugin creates an experiment entry when the button is clicked that shows the context menu
        setNotebookExperimentGrabber(true);
        // Sets a category for the button and menu option only used if button is not shown.
        setGrabberCategory("General");
        // Line 1 text shown on the entries tab button and on context menu
        setLine1Text("Add Field Sets with Form Layout");
        // Set a description of the plugin
        setDescription("Add Field Sets with Form Layout - Can move entries to other experiments");
        // Set a 24x24 image for use on the button
        setIcon("com/renlavex/devplugins/resources/toolkit_24.gif");
    }


    @Override
    /**
     * {@inheritDoc}
     */
    public boolean onGrabberToolbar() throws Throwable {
        // The toolbar button is offered only to members of the "Sapio Admin" group, compared
        // case-insensitively.
        return user.getUserGroup().getGroupName().equalsIgnoreCase("Sapio Admin");
    }

    @Override
    /**
     * {@inheritDoc}
     */
    protected boolean shouldRun() throws Throwable {
        // Runs only when no entry is in context, so it acts on the whole experiment, and only for
        // the "Sapio Admin" group.
        return experimentEntry == null && user.getUserGroup().getGroupName().equalsIgnoreCase("Sapio Admin");
    }

    @Override
    /**
     * {@inheritDoc}
     */
    protected PluginResult run() throws Throwable {

        dataMgmtServer.getDataTypeManager(user);
        // get an instance of the predefined field manager which is used to retrieve predefined field set definitions
        EnbPredefinedFieldManager predefinedFieldManager = getInstance(EnbPredefinedFieldManager.class);

        // Map used to maintain the association id's, names and definitions of the field set entries
        Map<String, EnbFieldSetInfo> fieldSetMap = new HashMap<String, EnbFieldSetInfo>();
        // A set multimap, so a field set listed twice under one category is added once; field sets
        // with a blank category are left out of every grouping.
        Multimap<String, EnbFieldSetInfo> fieldSetGroupings = HashMultimap.create();
        // Get all defined field sets for the screen
        List<EnbFieldSetInfo> fieldSets = predefinedFieldManager.getEnbFieldSetInfoList(user);
        // Populate the map
        for (EnbFieldSetInfo fieldSet : fieldSets) {
            // Names are keys, so a later field set with the same name replaces an earlier one.
            fieldSetMap.put(fieldSet.getFieldSetName(), fieldSet);
            if (StringUtils.isNotBlank(fieldSet.getFieldSetCategory())) {
                fieldSetGroupings.put(fieldSet.getFieldSetCategory(), fieldSet);
            }

        }
        // Creates list sorted was from the field set list so we know which element corresponds to which value.
        List<String> sortedFieldSet = new ArrayList<String>(fieldSetMap.keySet());
        // The dialog returns an index, so this list must stay in the same sorted order used to
        // build the drop-down values.
        Collections.sort(sortedFieldSet);
        List<String> sortedGroupings = new ArrayList<String>(fieldSetGroupings.keySet());
        Collections.sort(sortedGroupings);
        // creates a temporary data type for the field set list
        TemporaryDataType temporaryDataType = buildTemporaryDataType(sortedFieldSet, sortedGroupings);

        // Show form with a drop down list. Use the sorted list to maintain order.
        Map<String, Object> userOptions = clientCallback.showFieldEntryDialog("Select which field sets to use ", "", temporaryDataType, user);
        if (userOptions == null) {
            return new PluginResult(true);
        }
        // get the selection from the list, note the ID of a drop down is always the name of the field.
        Short setShort = (Short) userOptions.get("FieldSets");
        // Index size is the "*NONE*" entry appended after the names, so it skips this branch.
        if (setShort != null && setShort < sortedFieldSet.size()) {
            String setToUse = sortedFieldSet.get(setShort);
            // A field set chosen here wins; the category choice is read only when this branch does
            // not return.
            if (StringUtils.isNotBlank(setToUse) && !setToUse.equalsIgnoreCase("*NONE*")) {
            // Get the actual field set definition from the map.
            EnbFieldSetInfo fieldSet = fieldSetMap.get(setToUse);
            // Use a method to add the field set into the experiment.
            addFieldSetToExperiment(fieldSet);
            // Save the experiment
            recMan.storeChanges();
            // Saves in order: pending record changes, then the experiment with its records, then
            // one commit for all of it.
            NotebookExperimentManager nbExpMan = getInstance(NotebookExperimentManager.class);
            nbExpMan.storeNotebookExperimentAndRecords(notebookExperiment, "Adding Grabber Entries", null, user);
            // The client callback is passed only when there is one.
            dataRecordManager.storeAndCommit("Adding Grabber Entries", clientCallback != null ? clientCallback.getClientCallbackRMI() : null, user);
            return new EnbPluginResult(true, true);
            }
        }
        // Reached only when no field set was chosen, or the choice was blank or "*NONE*".
        Short categoryShort = (Short) userOptions.get("Categories");
        if (categoryShort != null && categoryShort < sortedGroupings.size()) {
            // Same element as sortedGroupings.get(categoryShort).
            String categoryToUse = sortedGroupings.toArray()[categoryShort].toString();
            if (StringUtils.isNotBlank(categoryToUse) && !categoryToUse.equalsIgnoreCase("*NONE*")) {
                // Multimap iteration order is unspecified, so entries from one category are added
                // in no fixed order.
                Collection<EnbFieldSetInfo> selectedFieldSets = fieldSetGroupings.get(categoryToUse);
                for (EnbFieldSetInfo fieldSet : selectedFieldSets) {
                    // Use a method to add the field set into the experiment.
                    addFieldSetToExperiment(fieldSet);
                }
                // Save the experiment
                recMan.storeChanges();
                NotebookExperimentManager nbExpMan = getInstance(NotebookExperimentManager.class);
                nbExpMan.storeNotebookExperimentAndRecords(notebookExperiment, "Adding Grabber Entries", null, user);
                dataRecordManager.storeAndCommit("Adding Grabber Entries", clientCallback != null ? clientCallback.getClientCallbackRMI() : null, user);
                return new EnbPluginResult(true, true);
            }
        }
        // Return that we did nothing
        return new PluginResult(true);
    }



    /**
     * This method takes a field set and adds it to the current experiment
     * 
     * @param fieldSet
     *            EnbFieldSetInfo to be added
     * @throws Exception
     */
    private void addFieldSetToExperiment(EnbFieldSetInfo fieldSet) throws Exception {
        // the description tells whether the field set is meant as a form or as a table
        if (fieldSet.getDescription().toString().contains("_FORM")) {
            // form entry named after the field set, options taken from its description
            ExperimentFormEntry newEntry = createFormEntry(fieldSet.getFieldSetName());
                // Reached whenever the description contains "_FORM", even if it also contains
                // "_TABLE".
                setOptionsFromFieldSet(newEntry, fieldSet.getFieldSetName());

            // createFormEntry neither stores nor links the entry, so this path must do both.
            recMan.storeChanges();
            notebookExperiment.setExperimentEntry(newEntry, user);
        }


        else if (fieldSet.getDescription().toString().contains("_TABLE")) {
            ExperimentTableEntry newEntry = createTableEntry(fieldSet.getFieldSetName());
                // createTableEntry already stored and linked the entry; the store and link below
                // repeat that after the options are set.
                setOptionsFromFieldSet(newEntry, fieldSet.getFieldSetName());
            // Save link to the experiment. Commit entries to database
            recMan.storeChanges();
            notebookExperiment.setExperimentEntry(newEntry, user);
        }

        else {
            // no marker in the description, so the user decides
            int userOption = clientCallback.showOptionDialog("Is this entry: " + fieldSet.getFieldSetName() + " a Form or Table Entry?", "", new String[] { "Form", "Table" }, 0);
            // Option 0 is "Form"; any other return value creates a table entry.
            if (userOption == 0) {
                // user chose a form entry
                ExperimentFormEntry newEntry = createFormEntry(fieldSet.getFieldSetName());
                // Save link to the experiment. Commit entries to database
                recMan.storeChanges();
                notebookExperiment.setExperimentEntry(newEntry, user);
            }
            else {
                ExperimentTableEntry newEntry = createTableEntry(fieldSet.getFieldSetName());
                // Save link to the experiment. Commit entries to database
                recMan.storeChanges();
                notebookExperiment.setExperimentEntry(newEntry, user);
            }


        }
    }

    /**
     * Reads key:value options from the field set description and applies them to the entry;
     * nothing is set unless the description contains "GRABBER_TAGS".
     */
    private void setOptionsFromFieldSet(ExperimentEntry newEntry, String fieldSetName) throws Exception, RemoteException {
            //retrieve field set from server
            EnbFieldSet fieldSet = (EnbFieldSet) getInstance(EnbPredefinedFieldManager.class).getEnbFieldSet("ELNExperimentDetail", fieldSetName);
            //map to store options
            Map<String, String> options = new HashMap<String, String>();
            //get description field of field set and remove beginning part
            String description = fieldSet.getDescription();
            if (description.contains("GRABBER_TAGS")) {
                // The form prefix is removed only when followed by a space; the table prefix also
                // without one, as in "GRABBER_TAGS_TABLEA:1,B:2".
                description = description.replace("GRABBER_TAGS_FORM ","");
                description = description.replace("GRABBER_TAGS_TABLE ","");
                description = description.replace("GRABBER_TAGS_TABLE","");
                //split by space -> first word is "_XXX", which will be ignored
                String setId = description.split(" ")[0];
                if (!setId.contains(":")) {
                    description = description.substring(setId.length());
                }
                //split by ',' -> split by ':' to get values
                for (String tagAndValue : description.split(",")) {
                    // Pieces without a colon are ignored; text after a second colon in a piece is
                    // dropped.
                    if (tagAndValue.contains(":")) {
                        String key = tagAndValue.split(":")[0].trim();
                        String value = tagAndValue.split(":")[1];
                        // A repeated key keeps the last value.
                        options.put(key, value);
                    }
                }
                //call the set options method
                notebookExperiment.setEntryOptions(newEntry, options, user);
            }
    }


    /**
     * Helper method to create a table entry and pull the default data type from the field set.
     * 
     * @param layoutName
     *            Name of the field set to build the entry from.
     * @return The new table entry.
     * @throws Exception
     */
    private ExperimentTableEntry createTableEntry(String layoutName) throws Exception {
        // create a table entry, based on the name
        ExperimentEntryCriteria experimentEntryCriteria = new ExperimentEntryCriteria(layoutName, "ELNExperimentDetail");
        // The new entry takes the order and tab of the position the grabber was invoked from.
        experimentEntryCriteria.setOrder(experimentEntryPosition.getOrder());
        experimentEntryCriteria.setNotebookExperimentTabId(experimentEntryPosition.getNotebookExperimentTabId());

        // Retrieve the field set using its name.
        EnbFieldSet fieldSet = getInstance(EnbPredefinedFieldManager.class).getEnbFieldSet("ELNExperimentDetail", layoutName);
        // The entry's fields come from the predefined field set rather than the data type's
        // defaults.
        experimentEntryCriteria.setEnbFieldSet(fieldSet);

        ExperimentTableEntry newEntry = notebookExperiment.addExperimentTableEntry(experimentEntryCriteria, user);
        // Both entry kinds are given a column span of 4.
        newEntry.setColumnSpan(4);
        // create the link to the experiment. Saves the records to db

        recMan.storeChanges();
        notebookExperiment.setExperimentEntry(newEntry, user);
        return newEntry;
    }



    /**
     * Helper method to create a form entry and pull the default data type from the field set.
     * 
     * @param fieldSetName
     *            Name of the field set to build the entry from.
     * @return The new form entry.
     * @throws Exception
     */
    private ExperimentFormEntry createFormEntry(String fieldSetName) throws Exception {
            // create a form entry, based on the name
            ExperimentEntryCriteria experimentEntryCriteria = new ExperimentEntryCriteria(fieldSetName, "ELNExperimentDetail");
            experimentEntryCriteria.setOrder(experimentEntryPosition.getOrder());
            experimentEntryCriteria.setNotebookExperimentTabId(experimentEntryPosition.getNotebookExperimentTabId());

            // ...and attach field set to it.
            EnbFieldSet fieldSet = getInstance(EnbPredefinedFieldManager.class).getEnbFieldSet("ELNExperimentDetail", fieldSetName);
            experimentEntryCriteria.setEnbFieldSet(fieldSet); // field set built from template form, has layout

            // create the form
            ExperimentFormEntry newEntry = notebookExperiment.addExperimentFormEntry(experimentEntryCriteria, user);

            //in case you wish to set the data fields:
            DataTypeManager typeMan = (DataTypeManager) getInstance(DataTypeManager.class);
            // The new entry's data type, whose field definitions get their layout positions from
            // tags.
            DataTypeDefinition currentType = typeMan.getDataTypeDefinition(newEntry.getDataTypeName());
            currentType.getDefaultDataTypeLayout(user);
            Collection<VeloxFieldDefinition<?>> currentDefs = currentType.getVeloxFieldDefinitionMap(user).values();


            // The description must contain "ORM_" here, or reading index 1 throws. The first
            // "ORM_" anywhere is used; the id runs to the next space, e.g.
            // "GRABBER_TAGS_FORM_Sample x" gives "Sample".
            if (fieldSet.getDescription().contains("GRABBER_TAGS")) {
                //field id is the word following "GRABBER_TAGS_FORM_"
                String fieldId = fieldSet.getDescription().split("ORM_")[1].split(" ")[0];
                setFieldDefsFromTag(currentDefs, fieldId);
            }

            // The entry is not stored or linked here; the caller does that.
            newEntry.setColumnSpan(4);

            return newEntry;
    }


    /**
     * Example method that shows how to update a default data type from a template and map certain fields with header entries. USE THIS AS A GUIDE if you have
     * specific requirements to build a field definition for a specific Field Id.
     *
     *
     * @param currentDefs
     *            Field definitions for the data type for the field set.
     * @param fieldTagId
     *            ID String to use, from the Field Set Editor Description value.
     * @return Returns fielddefs
     * @throws Exception
     */
    private Collection<VeloxFieldDefinition<?>> setFieldDefsFromTag(Collection<VeloxFieldDefinition<?>> currentDefs, String fieldTagId) throws Exception {
        //make layout available
        DataTypeLayout layout = (DataTypeLayout) dataMgmtServer.getDataTypeManager(user).getDataTypeDefinition(Iterables.get(currentDefs, 0).getDataTypeName())
                .getDataTypeLayoutList(user).get(0);
        // currentDefs must not be empty; the edited layout is the first one in the type's layout
        // list, not the default layout.
        List<FieldDefinitionPosition> positionList = layout.getFieldDefinitionPositionList();
        //Map for retrieving the field definition position based on the data field name
        Map<String, FieldDefinitionPosition> fieldToPosition = new HashMap<String, FieldDefinitionPosition>();
        Map<String, DataFormComponent> formNameToFormComponent = new HashMap<String, DataFormComponent>();
        for (FieldDefinitionPosition def : positionList) {
            // Field name to position; if a field name repeats, the last position is kept.
            fieldToPosition.put(def.getDataFieldName(), def);
            // Lets each changed position be written back into the component of its own form.
            formNameToFormComponent.put(def.getFormName(), layout.getDataFormComponent(def.getFormName()));
        }
        for (VeloxFieldDefinition def : currentDefs) {
            String tag = def.getTag();
            // skip XMLName, Name and DataRecordName fields.
            if (def.isSystemField()) {
                continue;
            } else {
                //for each tag 
                //make tag available
                //split tag by "<-- FORM" (the first part would be empty)
                //loop through array to find entry with word "FieldSetName" go through until the second only element fits
                String[] tags = tag.split("<-- FORM");

                // Splitting removes the marker, so a matching part is prefixed with it again
                // before the regex is applied.
                for (String tagPart : tags) {
                    // A substring test only; the exact, case-insensitive name check happens after
                    // the regex.
                    if (tagPart.contains("FieldSetName") && tagPart.contains(fieldTagId)) {
                        tag = "<-- FORM" + tagPart;

                        //Example: <-- FORM (FieldSetName: someSet) LAYOUT 1, 2, 3, 4 -->
                        Pattern dataTypeGrabber = Pattern
                                .compile("<-- FORM \\(FieldSetName: ([a-zA-Z]+)\\)\\s*LAYOUT\\s*([0-9]+),\\s*([0-9]+),\\s*([0-9]+),\\s*([0-9]+)\\s*-->");
                        Matcher tagMatcher = dataTypeGrabber.matcher(tag);
                        // The part must fit the pattern exactly: a letters-only set name and four
                        // integers. Otherwise group(1) throws because there is no match.
                        tagMatcher.find();
                        //un-used, but show all elements of matcher
                        tagMatcher.group(0);

                        String setName = tagMatcher.group(1);

                        if (StringUtils.equalsIgnoreCase(setName, fieldTagId)) {
                            // Groups 2 to 5 are order, column, span and height; "LAYOUT 1, 2, 3,
                            // 4" gives order 1, column 2, span 3, height 4.
                            int order = Integer.valueOf(tagMatcher.group(2));
                            int formColumn = Integer.valueOf(tagMatcher.group(3));
                            int formColumnSpan = Integer.valueOf(tagMatcher.group(4));
                            int fieldHeight = Integer.valueOf(tagMatcher.group(5));

                            // Every tagged field must have a position in the layout.
                            FieldDefinitionPosition positionDef = fieldToPosition.get(def.getDataFieldName());
                            positionDef.setOrder(order);
                            positionDef.setFormColumn(formColumn);
                            positionDef.setFieldHeight(fieldHeight);
                            positionDef.setFormColumnSpan(formColumnSpan);

                            DataFormComponent formComponent = formNameToFormComponent.get(positionDef.getFormName());
                            formComponent.setFieldDefinitionPosition(positionDef);
                            // Only the first matching part of a field's tag is applied.
                            break;
                        }

                    }
                }
            }
        }

        //recommended procedure to change layou it. retrieve the full data type definition, alter layout and store it back on server
        DataTypeDefinition t = dataMgmtServer.getDataTypeManager(user).getDataTypeDefinition(Iterables.get(currentDefs, 0).getDataTypeName());
        // The position edits live in the layout object, so it is set on a freshly fetched
        // definition and then stored.
        t.setDataTypeLayout(layout, user);
        recMan.storeChanges();
        return currentDefs;
    }

    /**
     * Builds a temporary dataType from the field definition list of all selectable predefined field sets.
     * 
     * @param namesOfFieldSets
     *            List of field set names to be used in building the enum list.
     * @return Returns a TemporaryDataType
     * @throws RemoteException
     */
    private TemporaryDataType buildTemporaryDataType(List<String> namesOfFieldSets, List<String> categoryList) throws ServerException, RemoteException,
            com.renlavex.api.util.ServerException {
        // Create a form builder
        FormBuilder form = new FormBuilder();

        // copy list of sets to and array so we can add the *NONE* entry
        String[] stringSets = new String[namesOfFieldSets.size() + 1];
        int i = 0;
        for (String set : namesOfFieldSets) {
            stringSets[i] = set;
            i++;
        }
        // "*NONE*" takes index names.size(); e.g. ["A","B"] becomes ["A","B","*NONE*"], and index
        // 2 means no field set.
        stringSets[i] = "*NONE*";

        // copy list of categories to an array so we can add the *NONE* entry
        String[] stringCategories = new String[categoryList.size() + 1];
        i = 0;
        for (String category : categoryList) {
            stringCategories[i] = category;
            i++;
        }
        // Same layout for categories: the index equal to categoryList.size() means "*NONE*".
        stringCategories[i] = "*NONE*";

        // Define the field for selecting which field set to show
        VeloxEnumFieldDefinition fieldSets = new VeloxEnumFieldDefinition();
        // This name is the key run() reads from the dialog result, so the two must match.
        fieldSets.setDataFieldName("FieldSets");
        fieldSets.setDisplayName("Field Sets");
        fieldSets.setRequired(false);
        fieldSets.setEditable(true);
        fieldSets.setVisible(true);
        // set the Enum field definition values with the array of Strings
        fieldSets.setValues(stringSets);
        // Add the field to the form
        form.addField(fieldSets);

        // Define the field for selecting which field set category to use
        VeloxEnumFieldDefinition categories = new VeloxEnumFieldDefinition();
        // Must match the "Categories" key read in run().
        categories.setDataFieldName("Categories");
        categories.setDisplayName("Field Set Categories");
        categories.setEditable(true);
        categories.setVisible(true);
        // set the Enum field definition values with the array of Strings
        categories.setValues(stringCategories);
        // Add the field to the form
        form.addField(categories);

        // The form is completed before the temporary data type is taken from it.
        form.completeForm("Control Selection Fields");

        return form.getTemporaryDataType();
    }
}
