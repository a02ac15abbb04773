// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.eln.experimententry;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The state an experiment entry and a template entry share: id, name, kind, data type, place on
 * its tab and the entry flags.
 */
public abstract class EnbEntry {

    public enum EnbEntryType {
        Attachment, Dashboard, Form, Plugin, Table, TempData, TemplateAttachment, TemplateDashboard, TemplateForm, TemplatePlugin, TemplateTable, TemplateText, Text
    }

    private final EnbEntryType enbEntryType;
    private final Long experimentEntryId;
    private String experimentEntryName;
    private String dataTypeName;
    private String description;
    private Long notebookExperimentTabId;
    private int order;
    private Integer columnOrder;
    private Integer columnSpan;
    private Integer entryHeight;
    private String entrySingletonId;
    private boolean collapsed;
    private boolean hidden;
    private boolean initializationRequired;
    private boolean removable = true;
    private boolean renamable = true;
    private boolean requiredEntry;
    private boolean staticView;
    private boolean requiresGrabberPlugin;
    private Set<Long> dependencySet = new LinkedHashSet<>();
    private List<Long> relatedEntryIdList = new ArrayList<>();

    protected EnbEntry(EnbEntryType enbEntryType, Long experimentEntryId, String experimentEntryName,
            String dataTypeName) {
        this.enbEntryType = enbEntryType;
        this.experimentEntryId = experimentEntryId;
        this.experimentEntryName = experimentEntryName;
        this.dataTypeName = dataTypeName;
    }

    public EnbEntryType getEnbEntryType() {
        return enbEntryType;
    }

    public Long getExperimentEntryId() {
        return experimentEntryId;
    }

    public String getExperimentEntryName() {
        return experimentEntryName;
    }

    public void setExperimentEntryName(String experimentEntryName) {
        this.experimentEntryName = experimentEntryName;
    }

    public String getDataTypeName() {
        return dataTypeName;
    }

    protected void setDataTypeName(String dataTypeName) {
        this.dataTypeName = dataTypeName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getNotebookExperimentTabId() {
        return notebookExperimentTabId;
    }

    public void setNotebookExperimentTabId(Long notebookExperimentTabId) {
        this.notebookExperimentTabId = notebookExperimentTabId;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public Integer getColumnOrder() {
        return columnOrder;
    }

    public void setColumnOrder(Integer columnOrder) {
        this.columnOrder = columnOrder;
    }

    public Integer getColumnSpan() {
        return columnSpan;
    }

    public void setColumnSpan(Integer columnSpan) {
        this.columnSpan = columnSpan;
    }

    public Integer getEntryHeight() {
        return entryHeight;
    }

    public void setEntryHeight(Integer entryHeight) {
        this.entryHeight = entryHeight;
    }

    public String getEntrySingletonId() {
        return entrySingletonId;
    }

    public void setEntrySingletonId(String entrySingletonId) {
        this.entrySingletonId = entrySingletonId;
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isInitializationRequired() {
        return initializationRequired;
    }

    public void setInitializationRequired(boolean initializationRequired) {
        this.initializationRequired = initializationRequired;
    }

    public boolean isRemovable() {
        return removable;
    }

    public void setRemovable(boolean removable) {
        this.removable = removable;
    }

    public boolean isRenamable() {
        return renamable;
    }

    public void setRenamable(boolean renamable) {
        this.renamable = renamable;
    }

    public boolean isRequiredEntry() {
        return requiredEntry;
    }

    public void setRequiredEntry(boolean requiredEntry) {
        this.requiredEntry = requiredEntry;
    }

    public boolean isStaticView() {
        return staticView;
    }

    public void setStaticView(boolean staticView) {
        this.staticView = staticView;
    }

    public boolean requiresGrabberPlugin() {
        return requiresGrabberPlugin;
    }

    public void setRequiresGrabberPlugin(boolean requiresGrabberPlugin) {
        this.requiresGrabberPlugin = requiresGrabberPlugin;
    }

    /** The ids of the entries this entry depends on (live set). */
    public Set<Long> getDependencySet() {
        return dependencySet;
    }

    protected void setDependencySet(Set<Long> dependencySet) {
        this.dependencySet = dependencySet == null ? new LinkedHashSet<>() : new LinkedHashSet<>(dependencySet);
    }

    /** The ids of the entries implicitly related to this entry (live list). */
    public List<Long> getRelatedEntryIdList() {
        return relatedEntryIdList;
    }

    public void setRelatedEntryIdList(List<Long> relatedEntryIdList) {
        this.relatedEntryIdList = relatedEntryIdList == null ? new ArrayList<>() : new ArrayList<>(relatedEntryIdList);
    }
}
