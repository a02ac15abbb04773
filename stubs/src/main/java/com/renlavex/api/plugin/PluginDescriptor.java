// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.plugin;

import java.util.ArrayList;
import java.util.List;

/**
 * A plug-in registered with the server and where it is offered. A null user group list means all groups.
 */
public abstract class PluginDescriptor {
    private String className;
    private String line1Text;
    private String line2Text;
    private int order;
    private String[] userGroupList;
    private List<String> formDataTypeNameList = new ArrayList<>();
    private List<String> tableDataTypeNameList = new ArrayList<>();
    private List<String> reportDataTypeNameList = new ArrayList<>();
    private boolean actionMenu;
    private boolean formToolbar;
    private boolean tableToolbar;
    private boolean reportToolbar;
    private boolean workflowOnlyAction;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getLine1Text() {
        return line1Text;
    }

    public void setLine1Text(String line1Text) {
        this.line1Text = line1Text;
    }

    public String getLine2Text() {
        return line2Text;
    }

    public void setLine2Text(String line2Text) {
        this.line2Text = line2Text;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String[] getUserGroupList() {
        return userGroupList;
    }

    public void setUserGroupList(String[] userGroupList) {
        this.userGroupList = userGroupList;
    }

    public List<String> getFormDataTypeNameList() {
        return formDataTypeNameList;
    }

    public void setFormDataTypeNameList(List<String> formDataTypeNameList) {
        this.formDataTypeNameList = formDataTypeNameList;
    }

    public List<String> getTableDataTypeNameList() {
        return tableDataTypeNameList;
    }

    public void setTableDataTypeNameList(List<String> tableDataTypeNameList) {
        this.tableDataTypeNameList = tableDataTypeNameList;
    }

    public List<String> getReportDataTypeNameList() {
        return reportDataTypeNameList;
    }

    public void setReportDataTypeNameList(List<String> reportDataTypeNameList) {
        this.reportDataTypeNameList = reportDataTypeNameList;
    }

    public boolean isActionMenu() {
        return actionMenu;
    }

    public void setActionMenu(boolean actionMenu) {
        this.actionMenu = actionMenu;
    }

    public boolean isFormToolbar() {
        return formToolbar;
    }

    public void setFormToolbar(boolean formToolbar) {
        this.formToolbar = formToolbar;
    }

    public boolean isTableToolbar() {
        return tableToolbar;
    }

    public void setTableToolbar(boolean tableToolbar) {
        this.tableToolbar = tableToolbar;
    }

    public boolean isReportToolbar() {
        return reportToolbar;
    }

    public void setReportToolbar(boolean reportToolbar) {
        this.reportToolbar = reportToolbar;
    }

    public boolean isWorkflowOnlyAction() {
        return workflowOnlyAction;
    }

    public void setWorkflowOnlyAction(boolean workflowOnlyAction) {
        this.workflowOnlyAction = workflowOnlyAction;
    }
}
