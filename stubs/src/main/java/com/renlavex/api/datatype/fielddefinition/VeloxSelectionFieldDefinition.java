// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.datatype.fielddefinition;

import com.renlavex.api.datatype.fielddefinition.interfaces.AutoSizableField;

/**
 * A selection list field. Its choices come from a pick list, a list mode (e.g. "[UserGroups]"), a
 * selection-list plug-in or a report.
 */
public class VeloxSelectionFieldDefinition extends VeloxManagedListFieldDefinition implements AutoSizableField {
    private String listMode;
    private boolean multiSelect;
    private boolean autoSort;
    private boolean autoSize;
    private String groupForUsers;
    private String plugin;
    private String report;

    public VeloxSelectionFieldDefinition() {
        super(FieldType.SELECTION);
    }

    public static VeloxSelectionFieldDefinitionBuilder builder() {
        return new VeloxSelectionFieldDefinitionBuilder();
    }

    /** The pick list the choices come from (the same as getPickListName()). */
    public String getPickList() {
        return getPickListName();
    }

    public void setPickList(String pickList) {
        setPickListName(pickList);
    }

    public String getListMode() {
        return listMode;
    }

    public void setListMode(String listMode) {
        this.listMode = listMode;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public boolean isAutoSort() {
        return autoSort;
    }

    public void setAutoSort(boolean autoSort) {
        this.autoSort = autoSort;
    }

    public boolean isAutoSize() {
        return autoSize;
    }

    @Override
    public void setAutoSize(boolean autoSize) {
        this.autoSize = autoSize;
    }

    public String getGroupForUsers() {
        return groupForUsers;
    }

    public void setGroupForUsers(String groupForUsers) {
        this.groupForUsers = groupForUsers;
    }

    public String getPlugin() {
        return plugin;
    }

    public void setPlugin(String plugin) {
        this.plugin = plugin;
    }

    public String getReport() {
        return report;
    }

    public void setReport(String report) {
        this.report = report;
    }

    public static class VeloxSelectionFieldDefinitionBuilder
            extends VeloxFieldDefinitionBuilder<VeloxSelectionFieldDefinition, VeloxSelectionFieldDefinitionBuilder> {
        public VeloxSelectionFieldDefinitionBuilder() {
            super(new VeloxSelectionFieldDefinition());
        }

        public VeloxSelectionFieldDefinitionBuilder listMode(String listMode) {
            def.setListMode(listMode);
            return this;
        }

        public VeloxSelectionFieldDefinitionBuilder multiSelect(boolean multiSelect) {
            def.setMultiSelect(multiSelect);
            return this;
        }

        public VeloxSelectionFieldDefinitionBuilder directEdit(boolean directEdit) {
            def.setDirectEdit(directEdit);
            return this;
        }

        public VeloxSelectionFieldDefinitionBuilder autoSort(boolean autoSort) {
            def.setAutoSort(autoSort);
            return this;
        }
    }
}
