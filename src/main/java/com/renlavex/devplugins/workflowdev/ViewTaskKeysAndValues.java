/*
 * Shows the options of a user-chosen task as editable key/value rows and replaces the task's
 * options with what the user leaves in the table. run reads the options into row maps under two
 * internal column keys and sorts them by key. It pads the column headers from the longest key and
 * value, appends ten blank rows for new entries, and opens a table dialog. The returned rows are
 * rebuilt into a map, which is set on the task and committed.
 */
package com.renlavex.devplugins.workflowdev;

import com.renlavex.api.datafielddefinition.DataFieldDefinitions;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.util.ServerException;
import com.renlavex.api.workflow.ActiveTask;
import com.renlavex.devplugins.staticstrings.DevToolsStaticStrings;
import com.renlavex.devplugins.utils.DevToolsUtils;
import com.renlavex.sapioutils.server.plugin.DefaultGenericPlugin;
import com.renlavex.sapioutils.shared.enums.PluginOrder;
import com.renlavex.sapioutils.shared.managers.DataRecordUtilManager;
import com.renlavex.sapioutils.shared.managers.TaskUtilManager;
import com.renlavex.sapioutils.shared.utilities.FormBuilder;
import com.renlavex.sapioutils.shared.utilities.ResourceLoader;
import com.renlavex.sapioutils.shared.utilities.comparator.NumberAwareStringComparator;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ViewTaskKeysAndValues extends DefaultGenericPlugin{
    
    DataRecordUtilManager drum = null;
    TaskUtilManager tum = null;
    
    boolean pluginResult = true;
    
    public ViewTaskKeysAndValues(){
    
        this.setTaskToolbar(true);
        this.setLine1Text("View / Edit");
        this.setLine2Text("Task Options");
        this.setOrder(PluginOrder.MIDDLE.getOrder());
        this.setUserGroupList(DevToolsStaticStrings.GROUP_ARRAY);
        this.setIcon( ResourceLoader.getIcon(this.getClass(), "com/renlavex/devplugins/resources/toolkit_24.gif") );
        this.setOrder(PluginOrder.LAST.getOrder() + 21);
    
    }
    
    @Override
    protected PluginResult run() throws RemoteException, ServerException {
        
        drum = new DataRecordUtilManager(managerContext);
        tum = new TaskUtilManager(managerContext);
    
        ActiveTask selectedTask = new DevToolsUtils(managerContext).getTaskSelectionFromUser("Select a Task!");
        if (selectedTask == null) { return new PluginResult(); }
        
        Map<String, String> taskOptions = selectedTask.getTask().getTaskOptions();
        List<Map<String, Object>> valuesToDisplay = new ArrayList<>();
        
        // Internal column keys tying the row maps to the two form field definitions; the user sees
        // the display names below instead.
        final String taskKey = "tASKkeyYYY";
        final String taskValue = "oPPPPtionVVVAalllllue";
        
        String taskKey_DisplayName = "Task Option Key";
        String taskValue_DisplayName = "Task Option Value";
        // Starting the maxima at the header lengths keeps the later padding differences at zero or
        // above.
        int longestKey = taskKey_DisplayName.length();
        int longestValue = taskValue_DisplayName.length();
        
        for (String taskOptionKey : taskOptions.keySet()) {
            
            Map<String, Object> values = new HashMap<>();
            valuesToDisplay.add(values);
            
            String taskOptionValue = taskOptions.get(taskOptionKey);
            
            values.put(taskKey, taskOptionKey);
            values.put(taskValue, taskOptionValue);
            
            if (longestKey < taskOptionKey.length()) { longestKey = taskOptionKey.length(); }
            // Blank or null values are not measured, which also avoids calling length on a null
            // value.
            if ( StringUtils.isNotBlank(taskOptionValue) && (longestValue < taskOptionValue.length())) {
                longestValue = taskOptionValue.length();
            }
        }
        
        // Sorting happens before the blank rows are added, so existing options appear in key order
        // and the blank rows stay at the bottom.
        if (!valuesToDisplay.isEmpty()){
    
            // Sort it, for easier readability
            Collections.sort(valuesToDisplay, new Comparator<Map<String, Object>>() {
                @Override
                public int compare(Map<String, Object> o1, Map<String, Object> o2) {
    
                    return new NumberAwareStringComparator().compare( (String)o1.get(taskKey), (String)o2.get(taskKey) );
            
                }
            });
            
        }
        
        // Pads each header by 80% of its gap, rounding up. A 25-character longest key against the
        // 15-character "Task Option Key" gives diff 10 and 8 spaces (i < 8.0). With no longer key,
        // diff is 0 and no spaces are added.
        int diff = longestKey - taskKey_DisplayName.length();
        for (int i = 0; i < (diff * .8); i++) { taskKey_DisplayName+=" "; }
    
        diff = longestValue - taskValue_DisplayName.length();
        for (int i = 0; i < (diff * .8); i++) { taskValue_DisplayName+=" "; }
        
        // Empty maps to allow for more entries on the table
        
        for (int j = 0; j < 10; j++ ) { valuesToDisplay.add(new HashMap<>()); }
        
        // Display
        FormBuilder formBuilder = new FormBuilder(managerContext);
        // Both columns are stored under the same keys as the row values, so each column shows its
        // entry.
        Map<String, FormBuilder.FieldDefinitionValues> fieldDefs = new HashMap<>();
    
        fieldDefs.put(taskKey, formBuilder.getFieldDefinitionValues(null, true, false, true, "String", 0, 0, 2, taskKey_DisplayName, null));
        fieldDefs.put(taskValue, formBuilder.getFieldDefinitionValues(null, true, false, true, "String", 2, 1, 2, taskValue_DisplayName, null));

        formBuilder.addFieldDefinitions(fieldDefs, "Task Options");
        DataFieldDefinitions definitions = formBuilder.getDataFieldDefinitions();
        
        List<Map<String, Object>> valuesFromUser = clientCallback.showTableEntryDialog(
            "Task Options",
            "Following is a list of task options from the previously selected task. Feel free to change them, " +
                " and the changes will be reflected in real time.",
            definitions,
            valuesToDisplay
        );
        // A null or empty result returns without touching the task's options.
        if (valuesFromUser == null || valuesFromUser.isEmpty()) { return new PluginResult(); }
        
        // The new option map is built only from the returned rows. Rows with a blank key are
        // dropped, so clearing a key removes that option, and a blank value is stored as null. If
        // two rows share a key, the later row wins.
        Map<String, String> taskOptionsToSet = new HashMap<>();
        
        for (Map<String, Object> valueMap : valuesFromUser) {
            
            String taskKeyFieldValue = (String)valueMap.get(taskKey);
            String taskOptionFieldValue = (String)valueMap.get(taskValue);
            
            if (StringUtils.isNotBlank(taskKeyFieldValue))
            { taskOptionsToSet.put( taskKeyFieldValue,
                StringUtils.isNotBlank(taskOptionFieldValue) ? taskOptionFieldValue : null ); }
        }
    
        // The map set holds only what the dialog returned; commitChanges then saves it for the
        // user.
        selectedTask.getTask().setTaskOptions(taskOptionsToSet);
        selectedTask.getTask().commitChanges(user);
        
        return new PluginResult(pluginResult);
        
        
    }
}
