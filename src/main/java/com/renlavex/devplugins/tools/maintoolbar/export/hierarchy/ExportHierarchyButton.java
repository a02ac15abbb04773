/*
 * Main-toolbar button that exports the data type hierarchy as a CSV text file for draw.io's CSV
 * importer. execute first shows an instructions form. It then shows a table where the user ticks
 * data types, pre-checked from the previous selection, which is saved back as a system preference.
 * Parent-to-child links are walked from the Directory type and then from each ticked type the
 * first walk did not reach. Every walk shares one name-to-node map, so each ticked type becomes a
 * single DataTypePojo linked to its ticked children, and the nodes are written through
 * ExportHierarchyFilePojo; a cancel in any dialog ends with a "Cancelling..." popup and an
 * unsuccessful result.
 */
package com.renlavex.devplugins.tools.maintoolbar.export.hierarchy;

import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.datatype.DataTypeHierarchy;
import com.renlavex.api.datatype.TemporaryDataType;
import com.renlavex.api.datatype.fielddefinition.VeloxBooleanFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxStringFieldDefinition;
import com.renlavex.api.exception.recoverability.serverexception.UserRequestedCancelServerException;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.servermanager.DataTypeManager;
import com.renlavex.api.util.PopupType;
import com.renlavex.api.util.ServerException;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.sapio.commons.exemplar.definition.form.FormBuilder;
import com.renlavex.sapio.commons.exemplar.exception.ExemplarCancelException;
import com.renlavex.sapioutils.shared.managers.ManagerContext;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExportHierarchyButton extends DefaultButtonPlugin {

    /**
     * Preference key for the last selection, stored as names joined by ", "; written after each
     * selection and read to pre-check the table.
     */
    private static final String SYSTEM_PREF_KEY = "EXPORT_HIERARCHY_PREF";

    /**
     * Column names shared by the selection table definition, the row values built for it and the
     * parsing of its response.
     */
    private static final String DATA_TYPE_NAME_FIELD_NAME = "DataTypeName";
    private static final String INCLUDE_FIELD_NAME = "Include";

    public ExportHierarchyButton(ManagerContext managerContext) {
        super(managerContext);
    }

    @Override
    public String getToolName() {
        return "Export a System Hierarchy";
    }

    @Override
    public ToolType getToolType() {
        return ToolType.MAIN_TOOLBAR;
    }

    @Override
    public PluginResult run() throws Throwable {
        // Only a user cancel is turned into a popup here; any other exception propagates from run.
        try {
            return execute();
        } catch (UserRequestedCancelServerException e) {
            this.clientCallback.displayPopup("Cancelling...", "", PopupType.Info);
            return new PluginResult(false);
        }
    }

    @Override
    public boolean shouldPromptForConfirmation() {
        return false;
    }

    private PluginResult execute() throws Throwable {
        displayInstructionsDialog();

        final DataTypeManager dataTypeManager = this.dataMgmtServer.getDataTypeManager(this.user);

        // Directory is the root of the first walk; if it is not ticked, that walk collects nothing
        // and every ticked type is handled in the loop below.
        final DataTypeDefinition directory = dataTypeManager.getDataTypeDefinition("Directory");

        final List<String> allDataTypeNames = getAllDataTypeNames();

        final Set<String> dataTypesToInclude = getDataTypesToInclude(allDataTypeNames);

        final Map<String, DataTypePojo> dataTypeNameToDataTypeMap = new HashMap<>();

        final List<String> dataTypesAlreadyProcessing = new ArrayList<>();

        // getChildDataTypes fills and returns the map it is given, so childDataTypes is the same
        // object as dataTypeNameToDataTypeMap.
        final Map<String, DataTypePojo> childDataTypes = getChildDataTypes(dataTypesToInclude, dataTypeNameToDataTypeMap, directory, dataTypesAlreadyProcessing, dataTypeManager);

        // Ticked types the first walk did not reach, for example types whose only parent chain
        // runs through an unticked type, because the walk does not descend below unticked types.
        final Set<String> remainingDataTypesNotInHierarchy = getRemainingDataTypes(childDataTypes, dataTypesToInclude);

        // Seeding the processing list with the names already collected makes the later walks stop
        // at those types instead of visiting them again.
        final List<String> alreadyUsedDataTypes = new ArrayList<>(childDataTypes.keySet());


        // HashSet order decides which remaining type starts each walk; a type already collected by
        // an earlier walk in this loop is in the map, so its own walk returns without change.
        for (String dataTypeName : remainingDataTypesNotInHierarchy) {
            DataTypeDefinition def = dataTypeManager.getDataTypeDefinition(dataTypeName);

            final Map<String, DataTypePojo> result = getChildDataTypes(dataTypesToInclude, dataTypeNameToDataTypeMap, def, alreadyUsedDataTypes, dataTypeManager);

            alreadyUsedDataTypes.addAll(result.keySet());

            // result is the same shared map as childDataTypes, so these puts reassign entries that
            // are already present.
            for(String resultDataTypeName : result.keySet()) {
                childDataTypes.put(resultDataTypeName, result.get(resultDataTypeName));
            }
        }

        final List<DataTypePojo> dataTypesPojoList = new ArrayList<>(childDataTypes.values());

        final ExportHierarchyFilePojo pojo = new ExportHierarchyFilePojo(dataTypesPojoList);

        this.clientCallback.writeBytes(pojo.generateFileBytes(), "Exported_Hierarchy_Diagram.txt");

        return new PluginResult(true);
    }

    /**
     * Shows a read-only HTML field with the usage steps; a null result from the dialog cancels the
     * run.
     */
    private void displayInstructionsDialog() throws ServerException, RemoteException {
        final String detailedInstructions = "Exporting out this systems' hierarchy will result in a CSV file that is " +
                "compatible with Draw.io's diagram importer.\r\n\r\n" +
                "To generate a hierarchy, please note the following steps:\r\n" +
                "<ol><li>Select the Data Types you would like to include in this diagram</li>" +
                "<li>A CSV file " + "will be downloaded to your browser</li>" +
                "<li>Upload this files contents to a <a href=\"http://draw.io\">Draw.io</a> diagram " +
                "under the Arrange --> Import --> Advanced --> CSV option</li>";

        FormBuilder form = new FormBuilder();

        VeloxStringFieldDefinition instructionsField = new VeloxStringFieldDefinition();

        instructionsField.setHtmlEditor(true);
        instructionsField.setEditable(false);
        instructionsField.setDefaultValue(detailedInstructions);
        instructionsField.setNumLines(6);
        instructionsField.setDisplayName("Instructions");

        form.addField(instructionsField);

        form.completeForm("Hierarchy Instructions");

        final Map<String, Object> result = clientCallback.showFieldEntryDialog("",
                "", form.getTemporaryDataType(), user);

        if (result == null) {
            throw new UserRequestedCancelServerException();
        }
    }

    private Set<String> getRemainingDataTypes(Map<String, DataTypePojo> childDataTypes, Set<String> dataTypesToInclude) {
        Set<String> remainingDataTypes = new HashSet<>();

        for (String dataTypeName : dataTypesToInclude) {
            if(!childDataTypes.containsKey(dataTypeName)) {
                remainingDataTypes.add(dataTypeName);
            }
        }
        return remainingDataTypes;
    }

    private Set<String> getDataTypesToInclude(List<String> allDataTypeNames) throws ServerException, RemoteException, ExemplarCancelException {

        // The table lists every data type with an Include checkbox; a null response means the
        // dialog was cancelled.
        final List<Map<String, Object>> response = clientCallback.showTableEntryDialog("Data Types to Include",
                "Please select the Data Types to include", getTemporaryDataType(), getValues(allDataTypeNames));

        if (response == null) {
            throw new UserRequestedCancelServerException();
        }

        return getDataTypesToIncludeFromResponse(response);
    }

    /**
     * Collects the names of rows whose Include value is true and saves them as the preference
     * before returning, so the next run pre-checks the same types.
     */
    private Set<String> getDataTypesToIncludeFromResponse(List<Map<String, Object>> response) throws ServerException, RemoteException {
        final Set<String> dataTypeNamesToInclude = new HashSet<>();

        for (Map<String, Object> row : response) {
            if ((Boolean) row.get(INCLUDE_FIELD_NAME)) {
                dataTypeNamesToInclude.add((String) row.get(DATA_TYPE_NAME_FIELD_NAME));
            }
        }

        setSystemPreferenceForDataTypeNames(dataTypeNamesToInclude);

        return dataTypeNamesToInclude;
    }

    private void setSystemPreferenceForDataTypeNames(Collection<String> dataTypeNames)
            throws ServerException, RemoteException {

        String csvOfNames = buildCsvStringOverIterator(dataTypeNames.iterator());

        this.dataMgmtServer.getSystemManager(this.user)
                .setSystemPref("0", SYSTEM_PREF_KEY, csvOfNames);
    }

    /**
     * Returns null when the preference has never been set, which getValues treats as checking
     * every type; otherwise splits on the same ", " separator that buildCsvStringOverIterator
     * writes.
     */
    private Set<String> getPreviouslyUsedDataTypeNames() throws ServerException, RemoteException {
        final String systemPref = this.dataMgmtServer.getSystemManager(this.user)
                .getSystemPref("0", SYSTEM_PREF_KEY);

        Set<String> previouslyUsedDataTypeNames = new HashSet<>();

        if (systemPref == null) {
            return null;
        }

        String[] usedDataTypeNames = systemPref.split(", ");

        previouslyUsedDataTypeNames.addAll(Arrays.asList(usedDataTypeNames));

        return previouslyUsedDataTypeNames;
    }

    /**
     * Builds one row per data type with Include set to true when the name is in the saved
     * selection or no selection has been saved; other rows carry no Include value.
     */
    private List<Map<String, Object>> getValues(List<String> allDataTypeNames) throws ServerException, RemoteException {
        final List<Map<String, Object>> values = new ArrayList<>();

        Set<String> previouslyUsedDataTypeNames = getPreviouslyUsedDataTypeNames();

        for (String dataTypeName : allDataTypeNames) {
            Map<String, Object> fieldMap = new HashMap<>();
            fieldMap.put("DataTypeName", dataTypeName);

            //if previouslyUsedDataTypeNames is null the user hasn't run the button yet
            if (previouslyUsedDataTypeNames == null || previouslyUsedDataTypeNames.contains(dataTypeName)) {
                fieldMap.put("Include", true);
            }

            values.add(fieldMap);
        }

        // Sorted by name with String.compareTo, so the order is case-sensitive and uppercase
        // letters sort before lowercase.
        values.sort(new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> o1, Map<String, Object> o2) {
                String val1 = (String) o1.get(DATA_TYPE_NAME_FIELD_NAME);
                String val2 = (String) o2.get(DATA_TYPE_NAME_FIELD_NAME);
                return val1.compareTo(val2);
            }
        });

        return values;
    }

    /**
     * Table definition with two columns: a read-only name and an editable, required Include
     * checkbox that defaults to false.
     */
    private TemporaryDataType getTemporaryDataType() throws ServerException, RemoteException {
        FormBuilder table = new FormBuilder();

        VeloxStringFieldDefinition dataTypeName = new VeloxStringFieldDefinition();

        dataTypeName.setEditable(false);
        dataTypeName.setVisible(true);
        dataTypeName.setDataFieldName(DATA_TYPE_NAME_FIELD_NAME);
        dataTypeName.setDisplayName("Data Type Name                      ");

        table.addField(dataTypeName);

        VeloxBooleanFieldDefinition includeCheckbox = new VeloxBooleanFieldDefinition();

        includeCheckbox.setEditable(true);
        includeCheckbox.setVisible(true);
        includeCheckbox.setRequired(true);
        includeCheckbox.setDataFieldName(INCLUDE_FIELD_NAME);
        includeCheckbox.setDisplayName("Include?");
        includeCheckbox.setDefaultValue(false);

        table.addField(includeCheckbox);

        return table.getTemporaryDataType();
    }

    private List<String> getAllDataTypeNames() throws ServerException, RemoteException {
        final DataTypeManager dataTypeManager = this.dataMgmtServer.getDataTypeManager(this.user);

        final List<DataTypeDefinition> dataTypeDefinitionList = dataTypeManager.getDataTypeDefinitionList();

        final List<String> allDataTypeNames = new ArrayList<>();

        for (DataTypeDefinition def : dataTypeDefinitionList) {
            allDataTypeNames.add(def.getDataTypeName());
        }

        return allDataTypeNames;
    }

    /**
     * Recursive walk that adds dataDef as a node only if it is ticked and is neither finished (in
     * the map) nor in progress (in the list); otherwise the map comes back unchanged. For a ticked
     * type, each child link loads the child's definition; a child already in the map is linked
     * directly, and any other child is walked first and linked if that walk produced a node for
     * it. Unticked children get no node, and their subtrees are not visited from here.
     */
    private Map<String, DataTypePojo> getChildDataTypes(Set<String> dataTypesToInclude, Map<String, DataTypePojo> dataTypeNameToTypeMap,
                                                        DataTypeDefinition dataDef, List<String> dataTypesAlreadyProcessing, DataTypeManager dataTypeManager) throws RemoteException, ServerException {

        final String dataTypeName = dataDef.getDataTypeName();

        if (!dataTypeNameToTypeMap.containsKey(dataTypeName) && !dataTypesAlreadyProcessing.contains(dataTypeName)) {
            if (dataTypesToInclude.contains(dataTypeName)) {

                // Marking the type before visiting its children makes a link that leads back to it
                // return at once instead of recursing forever; the node enters the map only at the
                // end, so such a back link records no edge.
                dataTypesAlreadyProcessing.add(dataTypeName);

                final DataTypePojo dataTypePojo = new DataTypePojo();
                dataTypePojo.setDataTypeName(dataTypeName);
                dataTypePojo.setId(dataDef.getDataTypeId());

                final List<DataTypePojo> children = new ArrayList<>();

                List<DataTypeHierarchy> childDataTypeHierarchyList = dataDef.getChildDataTypeHierarchyList(this.user);
                // A type whose child list is null becomes a leaf node straight away.
                if (childDataTypeHierarchyList == null) {
                    dataTypeNameToTypeMap.put(dataTypeName, dataTypePojo);
                    return dataTypeNameToTypeMap;
                }

                for (DataTypeHierarchy childHierarchy : childDataTypeHierarchyList) {
                    final DataTypeDefinition childDef = dataTypeManager.getDataTypeDefinition(childHierarchy.getChildDataTypeName());

                    // A type listed as its own child gets itself added to its children, so its
                    // refs contain its own id.
                    if (childDef.getDataTypeName().equalsIgnoreCase(dataTypeName)) {
                        children.add(dataTypePojo);
                    }

                    if (dataTypeNameToTypeMap.containsKey(childHierarchy.getChildDataTypeName())) {
                        children.add(dataTypeNameToTypeMap.get(childHierarchy.getChildDataTypeName()));
                    } else {
                        // typesToAdd is the shared map, so this loop scans every collected node
                        // and links the one whose name matches the child ignoring case; the put
                        // below is skipped for every key because each is already present.
                        final Map<String, DataTypePojo> typesToAdd = getChildDataTypes(dataTypesToInclude, dataTypeNameToTypeMap, childDef, dataTypesAlreadyProcessing, dataTypeManager);
                        for (String key : typesToAdd.keySet()) {

                            if (childHierarchy.getChildDataTypeName().equalsIgnoreCase(key)) {
                                children.add(typesToAdd.get(key));
                            }

                            if (dataTypeNameToTypeMap.containsKey(key)) {
                                continue;
                            }
                            dataTypeNameToTypeMap.put(key, typesToAdd.get(key));
                        }
                    }
                }

                dataTypePojo.addChildren(children);

                // The node is published only after all its children are resolved.
                dataTypeNameToTypeMap.put(dataTypeName, dataTypePojo);
            }
        }

        return dataTypeNameToTypeMap;
    }

    /**
     * Joins names with ", " and no trailing separator, so A, B and C give "A, B, C"; an empty
     * iterator gives an empty string.
     */
    private String buildCsvStringOverIterator(Iterator<String> iterator) {
        final StringBuilder sb = new StringBuilder();

        while (iterator.hasNext()) {
            sb.append(iterator.next());
            if (iterator.hasNext()) {
                sb.append(", ");
            }
        }
        return sb.toString();
    }
}
