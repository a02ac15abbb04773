/*
 * Supplies the option lists for four selection data fields: shouldRun accepts only the four
 * field-name constants, and run dispatches on the same constants to one helper per field. Process,
 * project and request values come from getValuesFromRecords, which queries records of one data
 * type and reads one field from each. Workflow names come from the workflow manager instead and
 * pass through a set first, so duplicates are dropped. Every list is sorted with ObjectComparator,
 * so each value has to be a non-null String.
 */
package com.renlavex.devplugins.lists;

import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.workflow.WorkflowData;
import com.renlavex.sapioutils.server.plugin.DefaultGenericPlugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Populates selection data fields with sorted lists of process names, workflow names,
 * project ids and request ids.
 */
public class CreateSamplesForProcessLists extends DefaultGenericPlugin {

    /**
     * Constructor
     */
    public CreateSamplesForProcessLists() {
        setSelectionDataField(true);
    }

    /**
     * The names accepted here must match those tested in run one for one; a name accepted here but
     * missing there falls through to the plain success result.
     */
    @Override
    protected boolean shouldRun() throws Throwable {
        // For process names
        return "TEMP35LK4354WRE".equals(dataFieldName) 
                // For workflow names
                || "TEMP34543543U943J039R".equals(dataFieldName)
                // For Project Ids
                || "TEMP35K3IO9FJ933R23R".equals(dataFieldName)
                // For Request ids
                || "TEMP32OIF34930R9UR93J".equals(dataFieldName);
    }
    @Override
    protected PluginResult run() throws Throwable {
        // get list of process names
        if ("TEMP35LK4354WRE".equals(dataFieldName)) {
            return getProcessNames();
            // get list of workflow names
        } else if ("TEMP34543543U943J039R".equals(dataFieldName)){
            return getWorkflowNames();
        } else if ("TEMP35K3IO9FJ933R23R".equals(dataFieldName)) {
            return getProjectIds();
        } else if ("TEMP32OIF34930R9UR93J".equals(dataFieldName)) {
            return getRequestids();
        }
        // Reached only when dataFieldName matches none of the four constants; it returns success
        // with no value list.
        return new PluginResult(true);
    }

    private PluginResult getProcessNames() throws Throwable {
        List<DataRecord> processRecList = dataRecordManager.queryDataRecords("Process", null, user);
        List<Object> processNameList = dataRecordManager.getValueList(processRecList, "ProcessName", user);
        Collections.sort(processNameList,  new ObjectComparator());
        // The returned list is built by getValuesFromRecords for the Process type and ProcessName
        // field, which does its own query and sort.
        return new PluginResult(getValuesFromRecords("Process", "ProcessName"));

    }

    private PluginResult getWorkflowNames() throws Throwable {
        // A set drops duplicate names, e.g. two workflows both named A give one entry; it is
        // copied to a list afterwards because a set cannot be sorted.
        Set<Object> workflowNames = new HashSet<Object>();
        Collection<WorkflowData> wfDataList = dataMgmtServer.getWorkflowManager(user).getWorkflowDataList(user);
        for (WorkflowData wfData : wfDataList) {
            // get the workflow name
            workflowNames.add(wfData.getWorkflowName());
        }
        // list the results
        List<Object> workflowNameList = new ArrayList<Object>(workflowNames);
        // sort the list
        Collections.sort(workflowNameList,  new ObjectComparator());
        return (new PluginResult(workflowNameList));
    }

    private PluginResult getProjectIds() throws Throwable {
        return new PluginResult(getValuesFromRecords("Project", "ProjectId"));
    }

    private PluginResult getRequestids() throws Throwable {
        return new PluginResult (getValuesFromRecords("Request", "RequestId"));
    }


    private List<Object> getValuesFromRecords(String dataType, String fieldName) throws Throwable {
        // queryDataRecords is called with a null filter argument; getValueList then gives one
        // value of fieldName per returned record before the list is sorted in place.
        List<DataRecord> recList = dataRecordManager.queryDataRecords(dataType, null, user);
        List<Object> valList = dataRecordManager.getValueList(recList, fieldName, user);
        Collections.sort(valList, new ObjectComparator());
        return valList;
    }

    /**
     * Compares values as Strings in natural, case-sensitive order, e.g. "B" sorts before "a"; a
     * non-String value throws ClassCastException and a null first argument throws
     * NullPointerException.
     */
    private class ObjectComparator implements Comparator<Object>{

        @Override
        public int compare(Object o1, Object o2) {
            return ((String) o1).compareTo((String) o2);
        }

    }
}
