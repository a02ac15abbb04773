// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.workflow;

import com.renlavex.api.user.User;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A task of a workflow. Type 1 is an action task, type 2 a data-collection task; display type 1
 * shows the data as a table.
 */
public class Task {
    private final String taskName;
    private String fullName;
    private String shortDesc;
    private String longDesc;
    private int type;
    private int displayType;
    private String dataTypeName;
    private String inputDataTypeName;
    private Map<String, String> taskOptions = new LinkedHashMap<>();
    private final List<TaskDataForm> taskDataFormList = new ArrayList<>();

    public Task(String taskName) {
        this.taskName = taskName;
        this.fullName = taskName;
    }

    public String getTaskName() {
        return taskName;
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getDisplayType() {
        return displayType;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    /** The data type the task outputs. */
    public String getDataTypeName() {
        return dataTypeName;
    }

    public void setDataTypeName(String dataTypeName) {
        this.dataTypeName = dataTypeName;
    }

    public String getInputDataTypeName() {
        return inputDataTypeName;
    }

    public void setInputDataTypeName(String inputDataTypeName) {
        this.inputDataTypeName = inputDataTypeName;
    }

    public Map<String, String> getTaskOptions() {
        return taskOptions;
    }

    public void setTaskOptions(Map<String, String> taskOptions) {
        this.taskOptions = taskOptions == null ? null : new LinkedHashMap<>(taskOptions);
    }

    public List<TaskDataForm> getTaskDataFormList() {
        return taskDataFormList;
    }

    public void addTaskDataForm(String formDataTypeName, String formName, int order) {
        taskDataFormList.add(new TaskDataForm(formDataTypeName, formName, order));
    }

    public void removeAllTaskDataForms() {
        taskDataFormList.clear();
    }

    /** The stand-in hands out the workflow objects it keeps, so a change is kept as it is made. */
    public void commitChanges(User user) {
    }
}
