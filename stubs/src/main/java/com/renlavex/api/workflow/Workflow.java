// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.workflow;

import com.renlavex.api.user.User;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A workflow definition (one version): its tasks, options and which groups may use it.
 */
public class Workflow {
    private final String workflowName;
    private final long version;
    private String fullName;
    private String shortDesc;
    private String longDesc;
    private final Map<String, String> workflowOptions = new LinkedHashMap<>();
    private boolean allAccess;
    private List<Integer> groupIdList = new ArrayList<>();
    private final List<Task> taskList = new ArrayList<>();

    public Workflow(String workflowName, long version) {
        this.workflowName = workflowName;
        this.version = version;
        this.fullName = workflowName;
    }

    public String getWorkflowName() {
        return workflowName;
    }

    public long getVersion() {
        return version;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getShortDesc() {
        return shortDesc;
    }

    public void setShortDesc(String shortDesc) {
        this.shortDesc = shortDesc;
    }

    public String getLongDesc() {
        return longDesc;
    }

    public void setLongDesc(String longDesc) {
        this.longDesc = longDesc;
    }

    public Map<String, String> getWorkflowOptions() {
        return workflowOptions;
    }

    public boolean isAllAccess() {
        return allAccess;
    }

    public void setAllAccess(boolean allAccess) {
        this.allAccess = allAccess;
    }

    public List<Integer> getGroupIdList() {
        return groupIdList;
    }

    public void setGroupIdList(List<Integer> groupIdList) {
        this.groupIdList = groupIdList == null ? new ArrayList<>() : new ArrayList<>(groupIdList);
    }

    /** The tasks in workflow order (a live list). */
    public List<Task> getTaskList(User user) {
        return taskList;
    }

    /** The stand-in hands out the workflow objects it keeps, so a change is kept as it is made. */
    public void commitChanges(User user) {
    }
}
