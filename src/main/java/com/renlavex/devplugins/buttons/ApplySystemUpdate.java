/*
 * An admin action-menu plugin that makes several configuration changes in one run across field
 * sets, ENB and global data types and fields, ELN templates and dashboards. run() reads the
 * license mode and fetches the dashboard and ENB field managers into instance fields, so it must
 * do this before any helper reads them. It also collects the existing pick list names and chooses
 * a fallback list. Each helper then loads definitions, changes only those that differ from the
 * target state, and logs each change as a warning. Data type, field set, dashboard and template
 * edits are each written back through their own manager's store call. updateFields is shared by
 * the ENB and global passes: it decides what each field needs and returns only the changed ones.
 */
package com.renlavex.devplugins.buttons;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.renlavex.api.charts.ChartDefinition;
import com.renlavex.api.charts.DashboardDefinition;
import com.renlavex.api.charts.DashboardManager;
import com.renlavex.api.charts.DashboardScope;
import com.renlavex.api.datafielddefinition.EnbFieldSet;
import com.renlavex.api.datafielddefinition.EnbFieldSetInfo;
import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.datatype.datatypelayout.DataTypeLayout;
import com.renlavex.api.datatype.fielddefinition.VeloxDoubleFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxPickListFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxSelectionFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxSideLinkFieldDefinition;
import com.renlavex.api.eln.experimententry.TemplateEntry;
import com.renlavex.api.eln.experimententry.TemplateFormEntry;
import com.renlavex.api.eln.experimententry.TemplateTableEntry;
import com.renlavex.api.eln.notebookexperiment.NotebookExperimentTab;
import com.renlavex.api.eln.notebookexperiment.TemplateExperiment;
import com.renlavex.api.eln.notebookexperiment.TemplateExperimentInfo;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.plugin.invocation.ActionMenuPlugin;
import com.renlavex.api.plugin.invocation.context.ActionMenuContext;
import com.renlavex.api.plugin.invocation.context.OnActionMenuContext;
import com.renlavex.api.servermanager.EnbPredefinedFieldManager;
import com.renlavex.api.servermanager.PickListConfig;
import com.renlavex.api.system.SystemPrivilege;
import com.renlavex.api.util.ServerException;
import com.renlavex.gwt.client.base.data.datafield.VeloxDoubleField;
import com.renlavex.sapio.commons.collection.iterable.IterableUtil;
import com.renlavex.sapio.commons.exemplar.plugin.veloxplugin.ExemplarVeloxServerPlugin;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Runs through the inherited plugin base, which supplies user, dataMgmtServer, dtMan and
 * experimentManager to the methods below.
 */
public class ApplySystemUpdate extends ExemplarVeloxServerPlugin<ActionMenuContext>
        implements ActionMenuPlugin {

    /**
     * The limits for double fields form a range symmetric around zero; updateFields pulls any
     * field bound that falls outside it back to the nearest limit.
     */
    private static final double ORACLE_MAX = VeloxDoubleField.ORACLE_APPROX_MAX_NUMBER;
    private static final double ORACLE_MIN = -1 * VeloxDoubleField.ORACLE_APPROX_MAX_NUMBER;

    /**
     * Non-ENB data types whose knowledge-graph flag is set to true; every other non-ENB type is
     * set to false. Names are matched exactly, including case, by Set.contains.
     */
    private static final Set<String> DATA_TYPES_TO_SHOW_IN_GRAPH = new HashSet<>();
    /**
     * Maps a data type name to the side-link field names that stay visible in the knowledge graph.
     * For example, on Sample the StudySubject side link is shown and any other side link is
     * hidden. A type with no key gets an empty collection from Guava's HashMultimap.get, so all of
     * its side links are hidden.
     */
    private static final Multimap<String, String> DATA_FIELDS_TO_SHOW_IN_GRAPH = HashMultimap.create();
    static {
        DATA_TYPES_TO_SHOW_IN_GRAPH.add("QCDatum");
        DATA_TYPES_TO_SHOW_IN_GRAPH.add("VeloxLocation");
        DATA_TYPES_TO_SHOW_IN_GRAPH.add("Plate");
        DATA_TYPES_TO_SHOW_IN_GRAPH.add("Project");
        DATA_TYPES_TO_SHOW_IN_GRAPH.add("Request");
        DATA_TYPES_TO_SHOW_IN_GRAPH.add("Sample");
        DATA_TYPES_TO_SHOW_IN_GRAPH.add("Study");
        DATA_TYPES_TO_SHOW_IN_GRAPH.add("VeloxDepartment");
        DATA_TYPES_TO_SHOW_IN_GRAPH.add("Directory");
        DATA_TYPES_TO_SHOW_IN_GRAPH.add("NotebookDirectory");
        DATA_TYPES_TO_SHOW_IN_GRAPH.add("SBA_MasterAssay");
        DATA_TYPES_TO_SHOW_IN_GRAPH.add("SBA_AssayResultData");
        DATA_TYPES_TO_SHOW_IN_GRAPH.add("SBA_MasterAssayRun");
        DATA_TYPES_TO_SHOW_IN_GRAPH.add("SBA_AssaySample");
        DATA_TYPES_TO_SHOW_IN_GRAPH.add("StudySubject");
        DATA_TYPES_TO_SHOW_IN_GRAPH.add("StudyTaskObservation");
        DATA_TYPES_TO_SHOW_IN_GRAPH.add("Subject");
        DATA_TYPES_TO_SHOW_IN_GRAPH.add("AnalyticsWizardChartData");
        DATA_TYPES_TO_SHOW_IN_GRAPH.add("AnalyticsWizardRun");
        DATA_TYPES_TO_SHOW_IN_GRAPH.add("AnalyticsWizardSavedSetting");
        DATA_TYPES_TO_SHOW_IN_GRAPH.add("AnalyticsWizardTopLevelResult");
        DATA_TYPES_TO_SHOW_IN_GRAPH.add("FCSFile");
        DATA_TYPES_TO_SHOW_IN_GRAPH.add("FCSStatistic");
        DATA_TYPES_TO_SHOW_IN_GRAPH.add("FlowCompMatrixApplication");
        DATA_TYPES_TO_SHOW_IN_GRAPH.add("FlowCytometryChannelInfo");
        DATA_TYPES_TO_SHOW_IN_GRAPH.add("FlowDensityGate");
        DATA_TYPES_TO_SHOW_IN_GRAPH.add("FlowManualGate");
        DATA_TYPES_TO_SHOW_IN_GRAPH.add("FlowAIRunResult");
        DATA_TYPES_TO_SHOW_IN_GRAPH.add("FlowClustCluster");
        DATA_TYPES_TO_SHOW_IN_GRAPH.add("FlowJoWorkspaceFile");
        DATA_TYPES_TO_SHOW_IN_GRAPH.add("FlowJoWorkspaceGroup");
        DATA_TYPES_TO_SHOW_IN_GRAPH.add("FlowJoWorkspaceRoot");

        DATA_FIELDS_TO_SHOW_IN_GRAPH.put("Sample", "StudySubject");
        DATA_FIELDS_TO_SHOW_IN_GRAPH.put("Sample", "SamplingSchedule");
        DATA_FIELDS_TO_SHOW_IN_GRAPH.put("StudySubject", "Subject");
        DATA_FIELDS_TO_SHOW_IN_GRAPH.put("StudySubject", "StudyGroup");
    }

    /**
     * These three are set at the start of run() and read by the helpers, so a helper called before
     * run() would see false or null.
     */
    private boolean saas = false;
    private DashboardManager chartMan;
    private EnbPredefinedFieldManager fieldMan;

    @Override
    public String getLine1Text() {
        return "Apply Dev Tool System";
    }

    @Override
    public String getLine2Text() {
        return "Update For Baseline";
    }

    @Override
    public byte[] getIcon() {
        return null;
    }

    @Override
    public Set<String> getUserGroupWhitelist() {
        // The menu entry is offered only to this one user group, and onActionMenu adds privilege
        // checks on top.
        return new HashSet<>(Arrays.asList("Sapio Admin"));
    }

    @Override
    public boolean onActionMenu(OnActionMenuContext ctx) throws Throwable {
        // The user needs all four privileges; missing any one of them hides the action.
        boolean hasAccess = user.hasSystemPrivilege(SystemPrivilege.SYSADMIN)
                && user.hasSystemPrivilege(SystemPrivilege.PICKLISTMGMT)
                && user.hasSystemPrivilege(SystemPrivilege.PROPERTYMGMT)
                && user.hasSystemPrivilege(SystemPrivilege.ENOTEBOOKADMIN);
        if (!hasAccess) return false;

        // On a SaaS license only a SaaS admin passes. On other licenses the privilege check alone
        // decides.
        return !dataMgmtServer.getAppLicenseInfo(user).isSaas() || user.isSaasAdmin();
    }

    @Override
    protected PluginResult run(ActionMenuContext ctx) throws Throwable {
        // The saas flag drives the extra restriction steps in restrictGlobalDataTypesAndFields and
        // updateFields.
        saas = dataMgmtServer.getAppLicenseInfo(user).isSaas();
        chartMan = dataMgmtServer.getDashboardManager(user);
        fieldMan = dataMgmtServer.getEnbPredefinedFieldManager(user);

        // Pick List Validation
        Set<String> pickLists = dataMgmtServer.getPickListManager(user).getPickListConfigList().stream()
                .map((PickListConfig list) -> list.getPickListName()).collect(Collectors.toSet());
        // Field pick lists that point at a list not in this set are switched to defaultList.
        // Accept/Reject is preferred when it exists.
        String defaultList = "Accept/Reject";
        if (! pickLists.contains(defaultList)) {
            // HashSet iteration order is unspecified, so if Accept/Reject is absent, the fallback
            // can be any existing list.
            defaultList = IterableUtil.getFirstOrNull(pickLists);
        }

        // Field Set Updates
        updateFieldSets();
        // ENB Types and Fields Updates
        restrictEnbDataFieldsAndSets(pickLists, defaultList);
        // General Data Types and Fields Updates
        restrictGlobalDataTypesAndFields(pickLists, defaultList);
        // ELN Template Updates
        updateElnTemplates();
        // Update Charts
        updateCharts();

        // Reached only if every step finished without an exception. Any failure stops the run part
        // way, and the changes already stored stay in place.
        displayInfo("Done!");
        return new PluginResult(true);
    }

    private void updateCharts() throws RemoteException, ServerException {
        displayInfo("Running: updateCharts");
        // Reads dashboards of every scope, not only the user's own.
        List<DashboardDefinition> dashboards = chartMan.getDashboards(
                EnumSet.allOf(DashboardScope.class), user);
        for (DashboardDefinition dashboard : dashboards) {
            // The chart list is copied, the flag is changed on each chart, and the copy is written
            // back with setChartDefinitionList before storing.
            List<ChartDefinition<?>> charts = new ArrayList<>(dashboard.getChartDefinitionList());
            boolean saveDashboard = false;
            for (ChartDefinition<?> chart : charts) {
                // Charts that already skip data record updates are left as they are, so running
                // again changes nothing.
                if (chart.isSkipDataRecordUpdates()) continue;
                String name = dashboard.getDisplayName() + " (" + chart.getDisplayName() + ")";
                displayWarning("----- " + name + ": SkipDataRecordUpdates = true");
                chart.setSkipDataRecordUpdates(true);
                saveDashboard = true;
            }
            // A dashboard is stored only when at least one of its charts changed.
            if (saveDashboard) {
                dashboard.setChartDefinitionList(charts);
                chartMan.storeDashboardDefinition(dashboard, user);
            }
        }
        displayInfo("Finished: updateCharts");
    }

    private void updateFieldSets() throws RemoteException, ServerException {
        displayInfo("Running: updateFieldSets");
        // Works from the info list and fetches the full field set by id only when it needs a
        // change.
        for (EnbFieldSetInfo fieldSetInfo : fieldMan.getEnbFieldSetInfoList(user)) {
            String name = fieldSetInfo.getFieldSetDisplayName() + " (" + fieldSetInfo.getFieldSetName() + ")";
            Boolean elnAdminOnly = fieldSetInfo.getIsElnAdminOnly();
            // A null flag counts as not admin-only, so such field sets are also switched to true.
            if (!Boolean.TRUE.equals(elnAdminOnly)) {
                displayWarning("----- " + name + ": ElnAdminOnly = true");
                EnbFieldSet fieldSet = fieldMan.getEnbFieldSet(fieldSetInfo.getFieldSetId(), user);
                fieldSet.setElnAdminOnly(true, user);
                fieldMan.storeEnbFieldSet(fieldSet, user);
            }
        }
        displayInfo("Finished: updateFieldSets");
    }

    private void updateElnTemplates() throws Throwable {
        displayInfo("Running: updateElnTemplates");
        // Each template is loaded in full, changed, and stored once at the end of its loop pass.
        // The options, entries and ENB type definitions are also set on it along the way.
        for (TemplateExperimentInfo templateInfo : experimentManager.getTemplateExperimentInfoList(user)) {
            TemplateExperiment template = experimentManager.getTemplateExperiment(
                    templateInfo.getTemplateId(), user);
            displayInfo("----- Processing: " + template.getDisplayName() + " (" + template.getTemplateName() + ")");
            List<NotebookExperimentTab> tabs = template.getNotebookExperimentTabList(user);
            // Maps tab id to its column count, using 4 when the tab has no value. Entries with a
            // column span are set to match it.
            Map<Long, Integer> tabIdToMaxCols = new HashMap<>();
            for (NotebookExperimentTab tab : tabs) {
                tabIdToMaxCols.put(tab.getNotebookExperimentTabId(),
                        tab.getMaxColumns() == null ? 4 : tab.getMaxColumns());
            }

            // Options
            Map<String, String> options = template.getTemplateExperimentOptionMap(user);
            // These two option keys are set to empty strings on every template, and any existing
            // value is overwritten.
            options.put("SEND USER TO HOMEPAGE ON COMPLETION", "");
            options.put("SEND USER TO HOMEPAGE ON CANCEL", "");
            // The template name is matched against these four names ignoring case; only those
            // templates also get the hide-complete-button option.
            if (StringUtils.equalsAnyIgnoreCase(template.getTemplateName(), "ELN Sample Receiving",
                    "Register/Update Instrument(s) Template", "ELN Sample Registration",
                    "ELN Request Creation")) {
                options.put("HIDE COMPLETE WORKFLOW BUTTON", "");
            }
            template.setTemplateExperimentOptionMap(options, user);

            for (TemplateEntry entry : template.getTemplateEntryList()) {
                boolean saveEntry = false;
                // Entries with no column span are left alone. An entry whose tab is not in the map
                // has its span cleared. Otherwise the span is set to the tab's count, so a span of
                // 2 on a 4-column tab becomes 4.
                if (entry.getColumnSpan() != null) {
                    Integer maxCols = tabIdToMaxCols.get(entry.getNotebookExperimentTabId());
                    if (maxCols == null) {
                        entry.setColumnSpan(null);
                        saveEntry = true;
                    } else if (entry.getColumnSpan() != maxCols) {
                        entry.setColumnSpan(maxCols);
                        saveEntry = true;
                    }
                }
                // Entries other than form and table entries get only the column-span change.
                if (!(entry instanceof TemplateFormEntry) && !(entry instanceof TemplateTableEntry)) {
                    if (saveEntry) template.setTemplateEntry(entry, user);
                    continue;
                }
                // Only form and table entries on types whose names start with these prefixes go on
                // to the field changes; all others stop here.
                if (!StringUtils.startsWithAny(entry.getDataTypeName(), "ELNExperiment_",
                        "ELNExperimentDetail_", "ELNSampleDetail_")) {
                    if (saveEntry) template.setTemplateEntry(entry, user);
                    continue;
                }
                // ENB Fields
                DataTypeDefinition dataTypeDef = template.getEditableEnbDataTypeDefinition(entry, user);
                // These are the field definitions of the template's editable copy of the ENB type.
                Collection<VeloxFieldDefinition<?>> fields = dataTypeDef.getVeloxFieldDefinitionMap(user).values();

                List<VeloxFieldDefinition<?>> fieldsToUpdate = new ArrayList<>();
                // Detail types (ELNExperimentDetail_ and ELNSampleDetail_) take the predefined
                // definition of each matching non-system field. ELNExperiment_ types go on to the
                // visibility pass below.
                if (!StringUtils.startsWith(entry.getDataTypeName(), "ELNExperiment_")) {
                    for (VeloxFieldDefinition<?> field : fields) {
                        // Looked up by the ENB type name and the field name. Fields with no
                        // predefined match, or whose match is a system field, are left out.
                        VeloxFieldDefinition<?> foundField = fieldMan.getEnbPredefinedFieldDefinition(
                                dataTypeDef.getEnbDataTypeName(), field.getDataFieldName(), user);
                        if (foundField != null && !foundField.isSystemField()) {
                            // Field contains ONLY updates expected
                            fieldsToUpdate.add(foundField);
                        }
                    }
                    if (!fieldsToUpdate.isEmpty()) {
                        // Only the collected definitions are passed to setVeloxFieldDefinitionList
                        // and stored. When none were found, nothing is stored for this entry.
                        dataTypeDef.setVeloxFieldDefinitionList(fieldsToUpdate, user);
                        template.storeEnbDataTypeDefinition(dataTypeDef, user);
                        saveEntry = true;
                    }
                    if (saveEntry) template.setTemplateEntry(entry, user);
                    continue;
                }
                // ELN Fields
                for (VeloxFieldDefinition<?> field : fields) {
                    // Every system field except DataTypeId (compared ignoring case) is made
                    // visible and collected. Non-system fields are not touched here.
                    if (field.isSystemField() && ! "DataTypeId".equalsIgnoreCase(field.getDataFieldName())) {
                        // ONLY change the visibility
                        field.setVisible(true);
                        fieldsToUpdate.add(field);
                    }
                }
                // ELN field visibility changes are stored the same way as the ENB field changes
                if (!fieldsToUpdate.isEmpty()) {
                    dataTypeDef.setVeloxFieldDefinitionList(fieldsToUpdate, user);
                    template.storeEnbDataTypeDefinition(dataTypeDef, user);
                    saveEntry = true;
                }
                if (saveEntry) template.setTemplateEntry(entry, user);
            }

            // Stored even when no entry or field changed, because the option map was set on every
            // template above.
            experimentManager.storeTemplateExperiment(template, user);
        }
        displayInfo("Finished: updateElnTemplates");
    }

    private void restrictEnbDataFieldsAndSets(Set<String> pickLists, String defaultList)
            throws RemoteException, ServerException {
        displayInfo("Running: restrictEnbDataFieldsAndSets");
        // These three ENB types are handled through the predefined-field manager; the global pass
        // below skips ENB types.
        for (String enbDataTypeName : Arrays.asList("ELNExperiment", "ELNExperimentDetail", "ELNSampleDetail")) {
            displayInfo("----- Processing: " + enbDataTypeName);
            // None of these three names is a key in the graph multimap, so updateFields hides
            // every side link on them.
            List<VeloxFieldDefinition<?>> fields = updateFields("--------",
                    fieldMan.getEnbPredefinedFieldsForType(enbDataTypeName, user),
                    pickLists, defaultList);
            // Only changed fields are sent to updateEnbPredefinedFieldList, and a type with no
            // changes is not written.
            if (!fields.isEmpty()) {
                fieldMan.updateEnbPredefinedFieldList(enbDataTypeName, fields, user);
            }
        }
        displayInfo("Finished: restrictEnbDataFieldsAndSets");
    }

    private void restrictGlobalDataTypesAndFields(Set<String> pickLists, String defaultList)
            throws RemoteException, ServerException {
        displayInfo("Running: restrictGlobalDataTypesAndFields");
        // A single flag covers all types, because the changes are kept on the definitions and
        // written together by one storeDataTypeDefinitions call at the end.
        boolean save = false;
        for (DataTypeDefinition dtDef : dtMan.getDataTypeDefinitionList()) {
            String dataTypeName = dtDef.getDataTypeName();
            String displayName = dtDef.getDisplayName(user) + " (" + dataTypeName + ")";
            // ENB types are always set to show in the knowledge graph. They then skip the SaaS
            // restriction, field and layout steps.
            if (dtDef.isEnbDataType()) {
                if (!dtDef.isShowInKnowledgeGraph(user)) {
                    displayWarning("----- " + displayName + ": ShowInKnowledgeGraph = true");
                    dtDef.setShowInKnowledgeGraph(true, user);
                    save = true;
                }
                displayInfo("----- Skipping ENB Type: " + displayName);
                continue;
            }
            // A type in the set is switched on and any other type is switched off. A type already
            // in the target state adds nothing to save.
            if (DATA_TYPES_TO_SHOW_IN_GRAPH.contains(dataTypeName)) {
                if (!dtDef.isShowInKnowledgeGraph(user)) {
                    displayWarning("----- " + displayName + ": ShowInKnowledgeGraph = true");
                    dtDef.setShowInKnowledgeGraph(true, user);
                    save = true;
                }
            } else {
                if (dtDef.isShowInKnowledgeGraph(user)) {
                    displayWarning("----- " + displayName + ": ShowInKnowledgeGraph = false");
                    dtDef.setShowInKnowledgeGraph(false, user);
                    save = true;
                }
            }

            // Under SaaS, Attachment is left unrestricted and made non-removable, and every other
            // non-ENB type is restricted.
            if (saas) {
                if ("Attachment".equalsIgnoreCase(dataTypeName)) {
                    if (dtDef.isRestricted(user)) {
                        displayWarning("----- " + displayName + ": Restricted = false");
                        dtDef.setRestricted(false, user);
                        save = true;
                    }
                    if (dtDef.isRemovable(user)) {
                        displayWarning("----- " + displayName + ": Removable = false");
                        dtDef.setRemovable(false, user);
                        save = true;
                    }
                } else if (! dtDef.isRestricted(user)) {
                    displayWarning("----- " + displayName + ": Restricted = true");
                    dtDef.setRestricted(true, user);
                    save = true;
                }
            }

            // Fields
            List<VeloxFieldDefinition<?>> fields = updateFields("------- " + displayName + ": ",
                    dtDef.getVeloxFieldDefinitionMap(user).values(), pickLists, defaultList);
            // updateFields returns only changed fields, so an empty list means this type's fields
            // need no update.
            if (!fields.isEmpty()) {
                dtDef.setVeloxFieldDefinitionList(fields, user);
                save = true;
            }

            // Card Layouts
            if (saas) {
                // Under SaaS every layout is restricted. Each changed layout is set back on the
                // definition one at a time.
                for (DataTypeLayout layout : dtDef.getDataTypeLayoutList(user)) {
                    if (!layout.isRestricted()) {
                        displayWarning("----- " + displayName + ": Layout Restricted = " +
                                layout.getDisplayName() + " (" + layout.getLayoutName() + ")");
                        layout.setRestricted(true);
                        dtDef.setDataTypeLayout(layout, user);
                        save = true;
                    }
                }
            }
        }

        // If nothing changed on any type, nothing is stored.
        if (save) {
            dtMan.storeDataTypeDefinitions(user);
        }
        displayInfo("Finished: restrictGlobalDataTypesAndFields");
    }

    /**
     * The spaces argument is only a prefix for log lines. Returns the changed non-system fields,
     * in input order; unchanged and system fields are left out, so an empty list means nothing to
     * store.
     */
    private List<VeloxFieldDefinition<?>> updateFields(String spaces,
            Iterable<VeloxFieldDefinition<?>> inputFields,
            Set<String> pickLists, final String defaultList)
            throws RemoteException, ServerException {
        // Looked up once from the first field's data type name, on the assumption that every input
        // field belongs to that same type.
        Collection<String> fieldsToShowInGraph = null;

        List<VeloxFieldDefinition<?>> fields = new ArrayList<>();
        for (VeloxFieldDefinition<?> field : inputFields) {
            if (fieldsToShowInGraph == null) {
                fieldsToShowInGraph = DATA_FIELDS_TO_SHOW_IN_GRAPH.get(field.getDataTypeName());
            }

            String fieldDisplayName = field.getDisplayName() + " (" + field.getDataFieldName() + ")";
            // System fields are never restricted, relinked or clamped here.
            if (field.isSystemField()) {
                continue;
            }
            boolean saveField = false;
            // Under SaaS every non-system field is restricted, whatever its type.
            if (saas && ! field.isRestricted()) {
                displayWarning(spaces + fieldDisplayName + ": Restricted = true");
                field.setRestricted(true);
                saveField = true;
            }

            VeloxFieldDefinition.FieldType fieldType = field.getDataFieldType();
            if (VeloxFieldDefinition.FieldType.SIDE_LINK.equals(fieldType)) {
                VeloxSideLinkFieldDefinition sideLinkField = (VeloxSideLinkFieldDefinition) field;
                // A side link stays in the graph only if its field name is listed for the type.
                // Every other side link is removed from it.
                if (fieldsToShowInGraph.contains(sideLinkField.getDataFieldName())) {
                    if (! sideLinkField.isShowInKnowledgeGraph()) {
                        displayWarning(spaces + fieldDisplayName + ": ShowInKnowledgeGraph = true");
                        sideLinkField.setShowInKnowledgeGraph(true);
                        saveField = true;
                    }
                } else {
                    if (sideLinkField.isShowInKnowledgeGraph()) {
                        displayWarning(spaces + fieldDisplayName + ": ShowInKnowledgeGraph = false");
                        sideLinkField.setShowInKnowledgeGraph(false);
                        saveField = true;
                    }
                }
            } else if (VeloxFieldDefinition.FieldType.PICKLIST.equals(fieldType)) {
                VeloxPickListFieldDefinition listField = (VeloxPickListFieldDefinition) field;
                // Blank pick list names are left alone. A name missing from the existing lists is
                // replaced with defaultList, so a field pointing to a deleted list gets the
                // fallback.
                if (StringUtils.isNotBlank(listField.getPickListName()) &&
                        ! pickLists.contains(listField.getPickListName())) {
                    displayWarning(spaces + fieldDisplayName + ": PickListName = defaultList vs ["
                            + listField.getPickListName() + "]");
                    // Pick list fields use setPickListName, while selection fields below use
                    // setPickList.
                    listField.setPickListName(defaultList);
                    saveField = true;
                }
            } else if (VeloxFieldDefinition.FieldType.SELECTION.equals(fieldType)) {
                VeloxSelectionFieldDefinition listField = (VeloxSelectionFieldDefinition) field;
                // Uses the same check and fallback as the pick list branch, applied to selection
                // fields.
                if (StringUtils.isNotBlank(listField.getPickListName()) &&
                        ! pickLists.contains(listField.getPickListName())) {
                    displayWarning(spaces + fieldDisplayName + ": PickListName = defaultList vs ["
                            + listField.getPickListName() + "]");
                    listField.setPickList(defaultList);
                    saveField = true;
                }
            } else if (VeloxFieldDefinition.FieldType.DOUBLE.equals(fieldType)) {
                VeloxDoubleFieldDefinition doubleField = (VeloxDoubleFieldDefinition) field;
                Double minValue = doubleField.getMinValue();
                // A null bound means no limit and is left as it is. Only a bound below ORACLE_MIN
                // is raised to it.
                if (minValue != null && minValue < ORACLE_MIN) {
                    displayWarning(spaces + fieldDisplayName + ": MinValue = ORACLE_MIN vs [" + minValue + "]");
                    doubleField.setMinValue(ORACLE_MIN);
                    saveField = true;
                }
                Double maxValue = doubleField.getMaxValue();
                // Likewise, only a non-null maximum above ORACLE_MAX is lowered. A field can have
                // both bounds adjusted and is still added only once.
                if (maxValue != null && maxValue > ORACLE_MAX) {
                    displayWarning(spaces + fieldDisplayName + ": MaxValue = ORACLE_MAX vs [" + maxValue + "]");
                    doubleField.setMaxValue(ORACLE_MAX);
                    saveField = true;
                }
            }
            // A field changed in more than one way is still added to the result once.
            if (saveField) fields.add(field);
        }
        return fields;
    }
}
