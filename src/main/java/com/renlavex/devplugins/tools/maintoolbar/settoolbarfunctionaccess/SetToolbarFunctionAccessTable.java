package com.renlavex.devplugins.tools.maintoolbar.settoolbarfunctionaccess;

import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.datatype.TemporaryDataType;
import com.renlavex.api.datatype.fielddefinition.VeloxBooleanFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxStringFieldDefinition;
import com.renlavex.api.plugin.PluginDescriptor;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.servermanager.DataTypeManager;
import com.renlavex.api.user.UserGroup;
import com.renlavex.api.user.UserGroupFunction;
import com.renlavex.api.user.UserGroupFunctionCategory;
import com.renlavex.api.util.ServerException;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.sapio.commons.collection.iterable.IterableUtil;
import com.renlavex.sapio.commons.exemplar.definition.form.FormBuilder;
import com.renlavex.sapioutils.shared.managers.ManagerContext;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Main toolbar tool that shows every server plugin, client plugin and core function in a table
 * with one access checkbox per user group. It writes the edited access back to each group's
 * function list.
 */
public class SetToolbarFunctionAccessTable extends DefaultButtonPlugin {

    private static final String TOOLBAR_CATEGORY = "ToolbarCategory";
    private static final String TOOLBAR_FUNCTION = "ToolbarFunction";
    private static final String FUNCTION_TYPE = "FunctionType";
    private static final String CLASS_PATH = "ClassPath";
    private static final String CATEGORY_ID = "CategoryId";
    private static final String SERVER_PLUGIN = "Server Plugin";
    private static final String CLIENT_PLUGIN = "Client Plugin";
    private static final String CORE_FUNCTION = "Core Function";
    private List<UserGroup> userGroupList;

    public SetToolbarFunctionAccessTable(ManagerContext managerContext) {
        super(managerContext);
    }

    @Override
    public String getToolName() {
        return "Set Group Access for toolbar functions";
    }

    @Override
    public ToolType getToolType() {
        return ToolType.MAIN_TOOLBAR;
    }

    @Override
    public PluginResult run() throws Exception {
        // Get current user groups in list
        Map<UserGroup, List<UserGroupFunction>> currentListGroupfunctions = new HashMap<>();
        // The group list, the name map and the combined function list must be filled before the
        // functions are built, because groupToAccess, the table and the column definitions all
        // read them.
        userGroupList = dataMgmtServer.getUserGroupManager(user).getUserGroupList(user);
        for (UserGroup userGroup : userGroupList) {
            groupToGroupName.put(userGroup, userGroup.getGroupName());
            // Also store the current list of functions per group, and add them all to the original list
            List<UserGroupFunction> functionList = userGroup.getFunctionList();
            listUserGroupFuncitons.addAll(functionList);
            currentListGroupfunctions.put(userGroup, functionList);
        }
        // Get list of server toolbars
        ToolbarPluginLists serverToolbars = new ToolbarPluginLists(false);
        serverToolbars.setPluginLists(dataMgmtServer.getServerPluginManager(user).getDescriptorList(user));

        // Get list of client toolbars
        ToolbarPluginLists clientToolbars = new ToolbarPluginLists(true);
        clientToolbars.setPluginLists(dataMgmtServer.getClientPluginManager(user).getDescriptorList());

        // Get functions and combine all together
        List<Function> allFunctions = new ArrayList<>();
        allFunctions.addAll(getFunctions(serverToolbars, SERVER_PLUGIN));
        allFunctions.addAll(getFunctions(clientToolbars, CLIENT_PLUGIN));
        allFunctions.addAll(getCoreFeatureFunctions());

        // Sort by toolbar category, then function type, then line1 to make it nice
        sortFunctions(allFunctions);

        //create pop up table
        List<Map<String, Object>> table = createPopUpTable(allFunctions);

        //display pop up table and collect user input
        List<Map<String, Object>> maps = clientCallback.showTableEntryDialog("Set Privileges", "" +
                "Set toolbar function privileges. Note: Some Core toolbar functions may not be included here. " +
                "Any null values will be skipped.", getTableTempDataType(), table);

        // if table display returns nothing, then user hit Cancel or X, stop the process
        if (IterableUtil.isBlank(maps)) {
            logInfo("User hit Cancel or X on table setting group privileges for toolbar functions. " + this.getClass());
            return new PluginResult(false);
        }

        // process server response and save changes back to group pages
        Map<UserGroup, List<UserGroupFunction>> newListGroupFunctions = processMaps(maps);
        // for each group, add all other functions that already exist to the list
        for (UserGroup group : newListGroupFunctions.keySet()) {
            // Every group has a key from initializeGroupToFunctionMap, so every group is
            // committed. When a group's new list is empty, the merged list equals its current
            // list.
            List<UserGroupFunction> currentList = currentListGroupfunctions.get(group);
            List<UserGroupFunction> newList = newListGroupFunctions.get(group);
            List<UserGroupFunction> mergedList = mergeCurrentAndNewLists(currentList, newList);

            // save changes to server
            group.setUserGroupFunctionList(user, mergedList);
            dataMgmtServer.getUserGroupManager(user)
                    .commitChanges(group, user);
        }
        return new PluginResult(true);
    }

    // Add rows that are not found in Table to function list
    private List<UserGroupFunction> mergeCurrentAndNewLists(List<UserGroupFunction> currentList,
                                                            List<UserGroupFunction> newList) {
        // transform to set
        Set<UserGroupFunction> newListToSet = new HashSet<>(newList);
        List<UserGroupFunction> mergedList = new ArrayList<>();
        for (UserGroupFunction function : currentList) {
            // Matching here is by function ID and category, so the first new entry with that ID
            // and category replaces the current one. Removing it from the set means each new entry is used
            // once. For example, current {A, B} and new {B', C} give {A, B', C}.
            UserGroupFunction matchingNewFunction = newListToSet.stream()
                    .filter(func -> func.getFunctionId().equals(function.getFunctionId()) &&
                            func.getCategoryId().equals(function.getCategoryId()))
                    .findFirst()
                    .orElse(null);
            // if found in new list, then either change to true or change to false
            if (matchingNewFunction != null) {
                mergedList.add(matchingNewFunction);
                newListToSet.remove(matchingNewFunction);
            } else {
                // keep as its original value
                mergedList.add(function);
            }
        }
        // add all the newListToSet values to the mergedList
        if (!IterableUtil.isBlank(newListToSet)) {
            mergedList.addAll(newListToSet);
        }
        return mergedList;
    }

    // Function that gets function list from plugin list lists
    private List<Function> getFunctions(ToolbarPluginLists pluginList, String functionType) {
        List<Function> functions = new ArrayList<>();
        functions.addAll(getFunctionListForPlugins(pluginList.getMainToolbarPlugins(), UserGroupFunctionCategory.MAIN_TOOLBAR, functionType));
        functions.addAll(getFunctionListForPlugins(pluginList.getFormToolbarPlugins(), UserGroupFunctionCategory.FORM_TOOLBAR, functionType));
        functions.addAll(getFunctionListForPlugins(pluginList.getTableToolbarPlugins(), UserGroupFunctionCategory.TABLE_TOOLBAR, functionType));
        functions.addAll(getFunctionListForPlugins(pluginList.getHierarchyNodeToolbarPlugins(), UserGroupFunctionCategory.HIERACHY_NODE_TOOLBAR, functionType));
        functions.addAll(getFunctionListForPlugins(pluginList.getElnMainToolbarPlugins(), UserGroupFunctionCategory.ELN_MAIN_TOOLBAR, functionType));
        functions.addAll(getFunctionListForPlugins(pluginList.getElnEntryToolbarPlugins(), UserGroupFunctionCategory.ELN_ENTRY_TOOLBAR, functionType));
        functions.addAll(getFunctionListForPlugins(pluginList.getElnGrabberPlugins(), UserGroupFunctionCategory.ELN_GRABBER_LIST, functionType));
        return functions;
    }

    private List<UserGroupFunction> listUserGroupFuncitons = new ArrayList<>();
    private Map<UserGroup, String> groupToGroupName = new HashMap<>();

    // Function that gets function list for plugin list with with display name and the type of toolbar
    private List<Function> getFunctionListForPlugins
    (List<PluginDescriptor> toolbarPlugins, UserGroupFunctionCategory toolbarCategory, String functionType) {
        List<Function> returnList = new ArrayList<>();
        for (PluginDescriptor plugin : toolbarPlugins) {
            // skip this function if it is not in all groups
            if (plugin.getUserGroupList() != null && plugin.getUserGroupList().length != userGroupList.size()) {
                continue;
            }
            Function func;
            String className = plugin.getClassName();
            func  = new Function();
            // Blank text becomes "", so the joined function cell never shows "null".
            func.line1 = (StringUtils.isBlank(plugin.getLine1Text())) ? "" : plugin.getLine1Text();
            func.line2 = (StringUtils.isBlank(plugin.getLine2Text())) ? "" : plugin.getLine2Text();
            func.functionType = functionType;
            func.classPath = className;
            func.functionCategoryDisplay = toolbarCategory.getDisplayName();
            func.functionCategoryId = toolbarCategory.getCategoryId();
            func.groupToAccess = getGroupNameToAccessBoolean(className, toolbarCategory.getCategoryId());
            returnList.add(func);
        }
        return returnList;
    }

    // Function that gets mapping of group to boolean access values given a function String classPath
    private Map<String, Boolean> getGroupNameToAccessBoolean(String functionId) {
        Map<String, Boolean> groupAccesses = new HashMap<>();
        // get list of function user group pairs that match the same function ID
        List<UserGroupFunction> functionsWithThisId = listUserGroupFuncitons.stream()
                .filter(function -> function.getFunctionId().equals(functionId))
                .collect(Collectors.toList());

        for (UserGroup group : userGroupList) {
            // get group from list that matches this group
            List<UserGroupFunction> groupFunctions = functionsWithThisId.stream()
                    .filter(function -> {
                        try {
                            // If the group ID cannot be read, the entry counts as a non-match
                            // instead of failing the whole stream.
                            return function.getGroupId() == group.getGroupId();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        return false;
                    })
                    .collect(Collectors.toList());
            // put value to map if not blank
            if (!IterableUtil.isBlank(groupFunctions)) {
                // If a group has several entries for this ID, the first one wins. A group with no
                // entry gets no key, so its cell starts out null.
                groupAccesses.put(groupToGroupName.get(group), groupFunctions.get(0).hasAccess());
            }
        }
        return groupAccesses;
    }

    // Same as method above with extra category id param
    private Map<String, Boolean> getGroupNameToAccessBoolean(String functionId, String categoryId) {
        Map<String, Boolean> groupAccesses = new HashMap<>();
        // get list of function user group pairs that match the same function ID
        List<UserGroupFunction> functionsWithThisId = listUserGroupFuncitons.stream()
                .filter(function -> function.getFunctionId().equals(functionId) &&
                        function.getCategoryId().equals(categoryId))
                .collect(Collectors.toList());

        for (UserGroup group : userGroupList) {
            // get group from list that matches this group
            List<UserGroupFunction> groupFunctions = functionsWithThisId.stream()
                    .filter(function -> {
                        try {
                            // If the group ID cannot be read, the entry counts as a non-match
                            // instead of failing the whole stream.
                            return function.getGroupId() == group.getGroupId();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        return false;
                    })
                    .collect(Collectors.toList());
            // put value to map if not blank
            if (!IterableUtil.isBlank(groupFunctions)) {
                groupAccesses.put(groupToGroupName.get(group), groupFunctions.get(0).hasAccess());
            }
        }
        return groupAccesses;
    }

    // Function that gets Home screen functions/Custom DataType datatypes/ All High level menu functions
    private List<Function> getCoreFeatureFunctions() throws ServerException, RemoteException {
        List<Function> coreFunctions = new ArrayList<>();
        // loop through all home screen core functions
        for (CoreFunction coreFunction : CoreFunction.values()) {
            // A core function gets one row for each category it belongs to.
            Set<UserGroupFunctionCategory> categoryIds = coreFunction.getCategoryIds();
            for (UserGroupFunctionCategory categoryId : categoryIds) {
                Function func;
                func = new Function();
                func.line1 = (StringUtils.isBlank(coreFunction.getLine1Text())) ? "" : coreFunction.getLine1Text();
                func.line2 = (StringUtils.isBlank(coreFunction.getLine2Text())) ? "" : coreFunction.getLine2Text();
                func.classPath = coreFunction.getFunctionId();
                func.functionCategoryDisplay = categoryId.getDisplayName();
                func.functionCategoryId = categoryId.getCategoryId();
                func.functionType = CORE_FUNCTION;
                func.groupToAccess = getGroupNameToAccessBoolean(coreFunction.getFunctionId(), categoryId.getCategoryId());
                coreFunctions.add(func);
            }
        }

        //get the home screen Data Type functions (need to use DataType IDs)
        DataTypeManager dataTypeManager = dataMgmtServer.getDataTypeManager(user);
        List<DataTypeDefinition> dataTypeDefinitionList = dataTypeManager.getDataTypeDefinitionList();
        for (DataTypeDefinition dataTypeDefinition : dataTypeDefinitionList) {
            // Only data types shown on the home screen are listed.
            if(dataTypeDefinition.isShowOnHomeScreen(user)){
                // get unique function ID which is the sum of 10,000 and the dataTypeID
                String dataTypeFunctionId = String.valueOf(10000L + dataTypeDefinition.getDataTypeId());

                Function func;
                func = new Function();
                func.line1 = dataTypeDefinition.getDataTypeName();
                func.line2 = "";
                func.classPath = dataTypeFunctionId;
                func.functionCategoryDisplay = UserGroupFunctionCategory.MAIN_TOOLBAR.getDisplayName();
                func.functionCategoryId = UserGroupFunctionCategory.MAIN_TOOLBAR.getCategoryId();
                func.functionType = CORE_FUNCTION;
                // This uses the ID-only overload, so an entry for this ID in any category supplies
                // the access value.
                func.groupToAccess = getGroupNameToAccessBoolean(dataTypeFunctionId);
                coreFunctions.add(func);
            }
        }
        return coreFunctions;
    }

    // Method that creates table for mulitselect pop up
    private List<Map<String, Object>> createPopUpTable(List<Function> allFunctions) {
        List<Map<String, Object>> table = new ArrayList<>();

        // create map for each function
        for (Function function : allFunctions) {
            Map<String, Object> functionRow = new HashMap<>();
            functionRow.put(TOOLBAR_CATEGORY, function.functionCategoryDisplay);
            // The two lines are joined with a space, so a row with an empty line2 ends in a
            // trailing space.
            functionRow.put(TOOLBAR_FUNCTION, function.line1 + " " + function.line2);
            functionRow.put(FUNCTION_TYPE, function.functionType);
            functionRow.put(CLASS_PATH, function.classPath);
            functionRow.put(CATEGORY_ID, function.functionCategoryId);
            // add user groups
            for (UserGroup userGroup : userGroupList) {
                String groupName = groupToGroupName.get(userGroup);
                // Groups with no existing entry put null here. Null cells are skipped when the
                // rows are read back, so no entry is created for them unless the user sets a
                // value.
                functionRow.put(groupName, function.groupToAccess.get(groupName));
            }
            table.add(functionRow);
        }
        return table;
    }

    // Method to generate temporary data type for grid pop up
    private TemporaryDataType getTableTempDataType() throws ServerException, RemoteException {
        FormBuilder form = new FormBuilder();

        //add toolbar category
        VeloxStringFieldDefinition toolbarCategory = new VeloxStringFieldDefinition();
        toolbarCategory.setDisplayName("Toolbar Category");
        toolbarCategory.setDataFieldName(TOOLBAR_CATEGORY);
        toolbarCategory.setVisible(true);
        toolbarCategory.setEditable(false);
        form.addField(toolbarCategory);

        //add toolbar function
        VeloxStringFieldDefinition toolbarFunction = new VeloxStringFieldDefinition();
        toolbarFunction.setDisplayName("Toolbar Function");
        toolbarFunction.setDataFieldName(TOOLBAR_FUNCTION);
        toolbarFunction.setVisible(true);
        toolbarFunction.setEditable(false);
        form.addField(toolbarFunction);

        //add function type
        VeloxStringFieldDefinition functionType = new VeloxStringFieldDefinition();
        functionType.setDisplayName("Function Type");
        functionType.setDataFieldName(FUNCTION_TYPE);
        functionType.setVisible(true);
        functionType.setEditable(false);
        form.addField(functionType);

        //add class path
        VeloxStringFieldDefinition classPath = new VeloxStringFieldDefinition();
        classPath.setDisplayName("Class Path");
        classPath.setDataFieldName(CLASS_PATH);
        classPath.setVisible(true);
        classPath.setEditable(false);
        form.addField(classPath);

        //add hidden category ID
        VeloxStringFieldDefinition categoryId = new VeloxStringFieldDefinition();
        // No display name and not visible, because this column only carries the category ID
        // through the dialog and back.
        categoryId.setDataFieldName(CATEGORY_ID);
        categoryId.setEditable(false);
        categoryId.setVisible(false);
        form.addField(categoryId);

        //add user groups
        //build boolean fields
        List<VeloxBooleanFieldDefinition> listGroupsFields = new ArrayList<>();
        for (UserGroup userGroup : userGroupList) {
            VeloxBooleanFieldDefinition newGroup = new VeloxBooleanFieldDefinition();
            String groupName = groupToGroupName.get(userGroup);
            newGroup.setDisplayName(groupName);
            // The group name is both the column header and the row key, so it must match the keys
            // written in createPopUpTable and read in processMaps.
            newGroup.setDataFieldName(groupName);
            newGroup.setEditable(true);
            newGroup.setDefaultValue(false);
            newGroup.setRequired(false);
            listGroupsFields.add(newGroup);
        }
        // add all fields to form
        form.addFields(listGroupsFields);

        // build it
        form.completeForm("Form");

        return form.getTemporaryDataType();
    }

    // Builds the per-group function lists from the rows returned by the table
    private Map<UserGroup, List<UserGroupFunction>> processMaps(List<Map<String, Object>> maps) throws Exception {
        Map<UserGroup, List<UserGroupFunction>> groupToListFunctionMap = initializeGroupToFunctionMap();
        for (Map<String, Object> map : maps) {
            String classPath = (String) map.get(CLASS_PATH);
            // The hidden category column comes back with each row, so existing entries can be
            // matched by both ID and category.
            String categoryId = (String) map.get(CATEGORY_ID);
            // Get list of functions that already exist in groups for this row in complex grid
            List<UserGroupFunction> functionsWithThisPath = listUserGroupFuncitons.stream()
                    .filter(function -> function.getFunctionId().equals(classPath) &&
                            function.getCategoryId().equals(categoryId))
                    .collect(Collectors.toList());
            // for each function add to the correct user group
            for (UserGroup userGroup : userGroupList) {
                String groupName = groupToGroupName.get(userGroup);
                int groupId = userGroup.getGroupId();
                Boolean access =(Boolean) map.get(groupName);
                // A null cell means no choice was made for this group, so its entry is neither
                // created nor changed.
                if (access == null) {
                    continue;
                }
                UserGroupFunction userGroupFunction = functionsWithThisPath.stream()
                        .filter(func -> func.getGroupId() == groupId)
                        .findFirst()
                        .orElse(null);
                // if this function already exists then update its access
                if (userGroupFunction != null) {
                    // This updates the existing entry object in place before adding it to the
                    // group's new list.
                    userGroupFunction.setAccess(access);
                    groupToListFunctionMap.get(userGroup).add(userGroupFunction);
                } else {
                    // otherwise create a new function entry with the chosen access
                    UserGroupFunction func = new UserGroupFunction(groupId, categoryId, classPath, access);
                    groupToListFunctionMap.get(userGroup).add(func);
                }
            }
        }
        return groupToListFunctionMap;
    }

    // Helper method that initializes group to function lists map to just keys from userGroupList with empty lists as values
    private Map<UserGroup, List<UserGroupFunction>> initializeGroupToFunctionMap() {
        Map<UserGroup, List<UserGroupFunction>> groupToListFunctionMap = new HashMap<>();
        for (UserGroup userGroup : userGroupList) {
            groupToListFunctionMap.put(userGroup, new ArrayList<>());
        }
        return groupToListFunctionMap;
    }

    // Helper method that sorts list by category, then functiontype, then line1
    private void sortFunctions(List<Function> allFunctions) {
        allFunctions.sort(
                ((Comparator<Function>)(o1, o2) ->
                {
                    // A null key at any level compares as equal, and ordering then falls through
                    // to the next key.
                    if(o1.functionCategoryDisplay == null || o2.functionCategoryDisplay == null)
                    {
                        return 0;
                    }
                    return o1.functionCategoryDisplay.compareTo(o2.functionCategoryDisplay); })
                        .thenComparing((o1, o2) ->
                        {
                            if(o1.functionType == null || o2.functionType == null)
                            {
                                return 0;
                            }
                            return o1.functionType.compareTo(o2.functionType);
                        })
                        .thenComparing((o1, o2) ->
                        {
                            if(o1.line1 == null || o2.line1 == null)
                            {
                                return 0;
                            }
                            return o1.line1.compareTo(o2.line1);
                        }));
    }

    @Override
    public boolean shouldPromptForConfirmation() {
        // The tool runs without a confirmation prompt, because the table dialog itself can be
        // cancelled.
        return false;
    }

    // Class to define a function
    class Function {
        String line1;
        String line2;
        String functionType;
        String classPath;
        String functionCategoryDisplay;
        String functionCategoryId;
        Map<String, Boolean> groupToAccess;

        public Function() {}
    }
}
