/*
 * Applies incoming tab and template-entry changes to a notebook template. Entry changes are
 * grouped by the tab name they carry. Each tab change is applied first, then the entry changes for
 * that tab; entry changes whose tab had no tab change run afterwards. Tab edits go through an
 * experiment made from the template and a template rebuilt from that experiment, so the template
 * reference is replaced after each tab change and the caller must use the returned one. Entry
 * edits are made on the template in two passes, attributes first and sub-changes second, with the
 * sub-change kinds handed to the option and list helper processors.
 */
package com.renlavex.synergy.process.template;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.renlavex.api.datatype.fielddefinition.SortDirection;
import com.renlavex.api.datatype.pojo.TableColumn;
import com.renlavex.api.eln.experimententry.TemplateAttachmentEntry;
import com.renlavex.api.eln.experimententry.TemplateDashboardEntry;
import com.renlavex.api.eln.experimententry.TemplateEntry;
import com.renlavex.api.eln.experimententry.TemplateFormEntry;
import com.renlavex.api.eln.experimententry.TemplatePluginEntry;
import com.renlavex.api.eln.experimententry.TemplateTableEntry;
import com.renlavex.api.eln.experimententry.TemplateTextEntry;
import com.renlavex.api.eln.notebookexperiment.NotebookExperiment;
import com.renlavex.api.eln.notebookexperiment.NotebookExperimentTab;
import com.renlavex.api.eln.notebookexperiment.TemplateExperiment;
import com.renlavex.api.report.CustomReport;
import com.renlavex.api.report.ReportColumn;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.sapio.commons.exemplar.report.CustomReportUtil;
import com.renlavex.synergy.pojo.change.ChangeType;
import com.renlavex.synergy.pojo.change.SynergyChange;
import com.renlavex.synergy.process.FullChangeInfo;
import com.renlavex.synergy.process.SynergyChangeProcessor;
import com.renlavex.synergy.process.eln.EnbDataTypeDefinitionProcessor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

public class TemplateEntryAndTabProcessor extends SynergyChangeProcessor
{
    /**
     * Applies "TemplateEntryOption" sub-changes for an entry; built once in the constructor with
     * the same context as this processor.
     */
    private final TemplateEntryOptionProcessor templateEntryOptionProcessor;
    /**
     * Applies the list-style sub-changes of an entry (related and dependent entry IDs, form names,
     * field set IDs, field maps).
     */
    private final TemplateEntryListProcessor templateEntryListProcessor;

    /**
     * Both helper processors share the context passed here, so they act for the same user and
     * managers as this processor.
     */
    public TemplateEntryAndTabProcessor(ExemplarContext exemplarContext) throws Throwable
    {
        super(exemplarContext);

        templateEntryOptionProcessor = new TemplateEntryOptionProcessor(exemplarContext);
        templateEntryListProcessor = new TemplateEntryListProcessor(exemplarContext);
    }

    /**
     * Returns the updated template, which can be a different object from the one passed in,
     * because every tab change rebuilds it. fieldSetNameToFieldSetID is only passed through to the
     * field-set sub-change handling. Entry changes must each carry a "NotebookExperimentTabId"
     * attribute holding the tab's name, not a numeric ID, since that value is matched against tab
     * change object names.
     */
    public TemplateExperiment applyTemplateTabAndEntryChangesToSystem(Map<String,Long> fieldSetNameToFieldSetID,
                                                                      TemplateExperiment template,
                                                                      Collection<SynergyChange> tabChanges,
                                                                      Collection<SynergyChange> entryChanges) throws Throwable
    {
        // Every entry change is split into its own attributes and its nested sub-changes before
        // grouping, so the later passes only read FullChangeInfo.
        List<FullChangeInfo> entryChangeInfos = entryChanges.stream()
                                                            .map(this::separateSubChangesAndAttributes)
                                                            .collect(Collectors.toList());
        // The grouping key is the tab name from the entry's attributes. An entry without that
        // attribute is grouped under a null key, which HashMultimap accepts. Values within a key
        // come back in no fixed order.
        Multimap<String,FullChangeInfo> entryChangesByTab = HashMultimap.create();
        entryChangeInfos.forEach(changeInfo -> entryChangesByTab.put((String) changeInfo.getAttributes()
                                                                                        .get("NotebookExperimentTabId"),
                                                                     changeInfo));

        for(SynergyChange change : tabChanges)
        {
            FullChangeInfo fullChangeInfo = separateSubChangesAndAttributes(change);

            // removeAll both returns this tab's entry changes and drops them from the multimap.
            // This keeps them from being applied a second time by the loop after this one, which
            // only sees the groups left over.
            Collection<FullChangeInfo> tabEntryInfos = entryChangesByTab.removeAll(fullChangeInfo.getObjectName());

            // A tab change must be flat: any nested change under a tab aborts the whole run before
            // the tab is touched.
            if(!fullChangeInfo.getSubChangesByType().isEmpty())
                throw new IllegalStateException("Found sub changes under a " +
                                                "NotebookExperimentTab - not expecting any");

            switch(fullChangeInfo.getChangeType())
            {
                case NEW:
                    // The template is replaced before the entries are handled, so new entries can
                    // be placed on the tab that was just added.
                    template = addNewExperimentTab(template, fullChangeInfo);

                    // Runs with the rebuilt template, so setEntryAttributes can resolve this tab's
                    // new name to its ID.
                    handleTemplateEntryChanges(fieldSetNameToFieldSetID, 
                                               template, tabEntryInfos);
                    break;
                case CHANGED:
                    // Attributes are applied first, so a rename is visible when the entry changes
                    // resolve tab names to IDs.
                    template = makeExperimentTabChanges(template, fullChangeInfo);

                    handleTemplateEntryChanges(fieldSetNameToFieldSetID, 
                                               template,
                                               tabEntryInfos);
                    break;
                case DELETED:
                    // Entry changes for a deleted tab are not applied one by one. They are only
                    // checked here, and any entry change that is not itself a deletion aborts the
                    // run with an exception.
                    template = removeExperimentTab(template, fullChangeInfo);

                    tabEntryInfos.forEach((info) -> {
                        if(info.getChangeType() != ChangeType.DELETED)
                        {
                            throw new IllegalStateException("Found a TemplateEntry change with change type " +
                                                            "'" + info.getChangeType() + "' that is for a tab " +
                                                            "that was deleted");
                        }
                    });

                    break;
            }
        }

        // Whatever is still in the multimap belongs to tabs that had no tab change of their own,
        // for example entries moved between existing tabs. Each group is applied to the template
        // as it stands after all tab changes.
        for(String tabName : entryChangesByTab.keySet())
        {
            Collection<FullChangeInfo> tabEntryInfos = entryChangesByTab.get(tabName);
            handleTemplateEntryChanges(fieldSetNameToFieldSetID, 
                                       template, tabEntryInfos);
        }

        return template;
    }

    /**
     * Adds a tab by creating a temporary experiment from the template, adding the tab there with
     * an empty entry list, and rebuilding the template from that experiment. The tab's name comes
     * from the change's object name; setTabAttributes can then overwrite it from the attributes.
     */
    private TemplateExperiment addNewExperimentTab(TemplateExperiment template, 
                                             FullChangeInfo fullChangeInfo) throws Throwable
    {
        NotebookExperiment experiment = createTempExperimentFromTemplate(template);

        NotebookExperimentTab tab = experiment.addNotebookExperimentTab(fullChangeInfo.getObjectName(),
                                                                        new ArrayList<>(),
                                                                        user);

        // Order, column limit and name are set on the tab object, and then the tab is saved back
        // to the experiment. Without the set call the attribute values would not be part of the
        // rebuilt template.
        setTabAttributes(tab, fullChangeInfo.getAttributes());
        experiment.setNotebookExperimentTab(tab, user);

        template = recreateTemplateFromExperimentCreatedFromTemplate(template, experiment);

        return template;
    }

    /**
     * Tab names are compared ignoring case. The loop has no break, so every tab whose name matches
     * gets the same attributes. If no tab matches, the template is still rebuilt with no tab
     * changed.
     */
    private TemplateExperiment makeExperimentTabChanges(TemplateExperiment template, 
                                                  FullChangeInfo fullChangeInfo) throws Throwable
    {
        NotebookExperiment experiment = createTempExperimentFromTemplate(template);

        for(NotebookExperimentTab tab : experiment.getNotebookExperimentTabList(user))
        {
            if(StringUtils.equalsIgnoreCase(tab.getNotebookExperimentTabName(), fullChangeInfo.getObjectName()))
            {
                setTabAttributes(tab, fullChangeInfo.getAttributes());
                experiment.setNotebookExperimentTab(tab, user);
            }
        }

        template = recreateTemplateFromExperimentCreatedFromTemplate(template, experiment);

        return template;
    }

    /**
     * Only the first tab whose name matches, ignoring case, is removed. If none matches, the
     * template is rebuilt unchanged.
     */
    private TemplateExperiment removeExperimentTab(TemplateExperiment template,
                                             FullChangeInfo fullChangeInfo) throws Throwable
    {
        NotebookExperiment experiment = createTempExperimentFromTemplate(template);

        for(NotebookExperimentTab tab : experiment.getNotebookExperimentTabList(user))
        {
            if(StringUtils.equalsIgnoreCase(tab.getNotebookExperimentTabName(), fullChangeInfo.getObjectName()))
            {
                experiment.removeNotebookExperimentTab(tab, user);
                break;
            }
        }

        template = recreateTemplateFromExperimentCreatedFromTemplate(template, experiment);

        return template;
    }

    /**
     * Only the name, order and column-limit attributes are applied. Any key other than these and
     * the two ignored ID keys throws, which stops the whole change set. Order and column values go
     * through getIntAttributeValue, so they must be convertible to int.
     */
    private void setTabAttributes(NotebookExperimentTab tab, Map<String,Object> attributes)
    {
        for(Map.Entry<String, Object> attributesEntrySet : attributes.entrySet())
        {
            String attributeName = attributesEntrySet.getKey();
            // Reads the value by key from the map rather than from the entry, which gives the same
            // value because the key came from that map.
            Object value = attributes.get(attributeName);

            switch(attributeName)
            {
                case "NotebookExperimentTabName":
                    tab.setNotebookExperimentTabName(getStringAttributeValue(value));
                    break;
                case "TabOrder":
                    tab.setTabOrder(getIntAttributeValue(value));
                    break;
                case "MaxColumns":
                    tab.setMaxColumns(getIntAttributeValue(value));
                    break;
                // The experiment and tab IDs belong to the source system and are not copied onto
                // the target tab.
                case "NotebookExperimentId": // Ignored
                case "NotebookExperimentTabId":
                    break;
                default:
                    throw new IllegalStateException("Unknown attribute '" + attributeName + "' to set on " +
                                                    "NotebookExperimentTab");
            }
        }
    }

    /**
     * Runs in two passes. The first creates, updates or removes entries and saves each one. The
     * second applies nested sub-changes only after every entry in the group exists, because
     * handleEntrySubChanges builds its entry-name-to-ID map from the template's entry list at that
     * moment, so related and dependent entry references to a sibling created in the same group can
     * be resolved.
     */
    private void handleTemplateEntryChanges(Map<String,Long> fieldSetNameToFieldSetID, 
                                            TemplateExperiment template,
                                            Collection<FullChangeInfo> fullChangeInfos) throws Throwable
    {
        List<Pair<FullChangeInfo,TemplateEntry>> subChangesLater = new ArrayList<>();

        for(FullChangeInfo fullChangeInfo : fullChangeInfos)
        {
            switch(fullChangeInfo.getChangeType())
            {
                case NEW:
                    // New entries get their type, order and data type from createNewEntry, and
                    // setEntryAttributes then applies the rest, including EntryOrder again.
                    TemplateEntry  newEntry = createNewEntry(template, fullChangeInfo);
                    setEntryAttributes(template, newEntry, fullChangeInfo.getAttributes());

                    // Both new and changed entries are queued for their sub-changes; deleted
                    // entries are not queued, since they have nothing left to update.
                    subChangesLater.add(Pair.of(fullChangeInfo, newEntry));

                    // The entry is saved now so that it appears in the template's entry list
                    // before the second pass reads that list.
                    template.setTemplateEntry(newEntry, user);
                    break;
                case CHANGED:
                    // Changed and deleted entries are looked up by name ignoring case, and a
                    // missing name throws, so a change for an entry that does not exist aborts the
                    // run.
                    TemplateEntry entry = findTemplateEntryOnTemplate(template, fullChangeInfo.getObjectName());
                    setEntryAttributes(template, entry, fullChangeInfo.getAttributes());

                    subChangesLater.add(Pair.of(fullChangeInfo, entry));

                    template.setTemplateEntry(entry, user);
                    break;
                case DELETED:
                    template.removeTemplateEntry(findTemplateEntryOnTemplate(template,
                                                                             fullChangeInfo.getObjectName()),
                                                 user);

                    break;
            }
        }

        for(Pair<FullChangeInfo,TemplateEntry> subChangeLater : subChangesLater)
        {
            FullChangeInfo fullChangeInfo = subChangeLater.getLeft();
            TemplateEntry entry = subChangeLater.getRight();

            // The entry is saved again after its sub-changes, because the helper processors change
            // the entry object and do not save it through this method.
            handleEntrySubChanges(fieldSetNameToFieldSetID, template, entry, fullChangeInfo.getSubChangesByType());

            template.setTemplateEntry(entry, user);
        }
    }

    /**
     * Returns the first entry whose name matches ignoring case, so two entries differing only in
     * case cannot be told apart. The lookup never returns null; a missing entry throws with the
     * entry and template names.
     */
    private TemplateEntry findTemplateEntryOnTemplate(TemplateExperiment template, String entryName) throws Throwable
    {
        for(TemplateEntry entry : template.getTemplateEntryList())
        {
            if(StringUtils.equalsIgnoreCase(entry.getExperimentEntryName(), entryName))
            {
                return entry;
            }
        }

        throw new IllegalStateException("Failed to find an entry named '" + entryName + "' on the " +
                                        "template '" + template.getTemplateName() + "'");
    }

    /**
     * Creates an entry of the kind named by the EntryType attribute, using the EntryOrder and
     * DataTypeName attributes. A data type name starting with "ELNExperiment" also covers the
     * "ELNExperimentDetail" prefix, since startsWithAny tests prefixes.
     */
    private TemplateEntry createNewEntry(TemplateExperiment template, FullChangeInfo fullChangeInfo) throws Throwable
    {
        String entryName = fullChangeInfo.getObjectName();
        Map<String, Object> attributes = fullChangeInfo.getAttributes();

        String type = getStringAttributeValue(attributes.get("EntryType"));
        int order = getIntAttributeValue(attributes.get("EntryOrder"));
        String dataTypeName = getStringAttributeValue(attributes.get("DataTypeName"));

        // Entry-specific ELN data types are resolved to the data type generated for this template entry
        if(StringUtils.startsWithAny(dataTypeName, "ELNExperiment", "ELNExperimentDetail", "ELNSampleDetail"))
        {
            // First tries the in-memory map filled by EnbDataTypeDefinitionProcessor, keyed by
            // template name and entry name joined with ":::", for example "Assay:::Results". This
            // finds data types defined earlier in the same run.
            dataTypeName = EnbDataTypeDefinitionProcessor.entryInfoToDataTypeName.get(template.getTemplateName() + ":::" + entryName);

            // Falls back to a report on EnbDataTypeDefinition rows whose DisplayName matches the
            // same joined key. If the report returns no rows, dataTypeName stays blank and that
            // value is passed on to the add call.
            if(StringUtils.isBlank(dataTypeName))
            {
                CustomReport report = new CustomReport();
                ReportColumn dataTypeNameCol = report.addColumn("EnbDataTypeDefinition","DataTypeName");
                ReportColumn dataTypeIDCol = report.addColumn("EnbDataTypeDefinition","DataTypeId");
                report.addTerm("EnbDataTypeDefinition","DisplayName",2,template.getTemplateName() + ":::" + entryName);
                List<Map<ReportColumn, Object>> results = CustomReportUtil.getResultReportColumnListView(reportMan.runCustomReport(report, user));

                if(results.size() == 1)
                {
                    dataTypeName = (String) results.get(0).get(dataTypeNameCol);
                }
                else if(results.size() > 1)
                {
                    // When several definitions share the display name, the one with the largest
                    // DataTypeId wins. For example, rows with IDs 5 and 9 give the name from the
                    // row with ID 9. The list is known to be non-empty here, so orElse(null) is
                    // never reached.
                    dataTypeName = (String) results.stream()                        // All Results (Maps)
                                                   .max(Comparator.comparing(map -> (Long) map.get(dataTypeIDCol))) // Get Max
                                                   .orElse(null)                    // Get result
                                                   .get(dataTypeNameCol);           // Get value from that map
                }
            }
        }

        // Each known type maps to its own add method on the template. The text entry is created
        // without a data type name. Any other type string throws.
        switch (type)
        {
            case "TemplateForm":
                return template.addTemplateFormEntry(entryName, order, dataTypeName, user);
            case "TemplateTable":
                return template.addTemplateTableEntry(entryName, order, dataTypeName, user);
            case "TemplatePlugin":
                return template.addTemplatePluginEntry(entryName, order, dataTypeName, user);
            case "TemplateAttachment":
                return template.addTemplateAttachmentEntry(entryName, order, dataTypeName, user);
            case "TemplateText":
                return template.addTemplateTextEntry(entryName, order, user);
            case "TemplateDashboard":
                return template.addTemplateDashboardEntry(entryName, order, dataTypeName, user);
            default:
                throw new IllegalStateException("Unknown template entry type: '" + type + "'");
        }
    }

    /**
     * The tab-name-to-ID map is built from the template's current tabs, so tabs added or renamed
     * earlier in this run are found by their new names. Any attribute key not listed below throws,
     * so a new attribute must get a case here before it can be synced.
     */
    private void setEntryAttributes(TemplateExperiment template, TemplateEntry entry, Map<String,Object> attributes) throws Throwable
    {
        Map<String,Long> tabNameToTabID = new HashMap<>();
        for(NotebookExperimentTab tab : template.getNotebookExperimentTabList(user))
        {
            tabNameToTabID.put(tab.getNotebookExperimentTabName(), tab.getNotebookExperimentTabId());
        }

        for(Map.Entry<String, Object> attributesEntrySet : attributes.entrySet())
        {
            String attributeName = attributesEntrySet.getKey();
            Object value = attributes.get(attributeName);

            switch(attributeName)
            {
                case "EntryOrder":
                    entry.setOrder(getIntAttributeValue(value));
                    break;
                case "TemplateEntryDescription":
                    entry.setDescription(getStringAttributeValue(value));
                    break;
                case "RequiresGrabberPlugin":
                    entry.setRequiresGrabberPlugin(getBooleanAttributeValue(value));
                    break;
                case "IsInitializationRequired":
                    entry.setInitializationRequired(getBooleanAttributeValue(value));
                    break;
                case "EntrySingletonId":
                    entry.setEntrySingletonId(getStringAttributeValue(value));
                    break;
                case "IsRemovable":
                    entry.setRemovable(getBooleanAttributeValue(value));
                    break;
                case "IsRenamable":
                    entry.setRenamable(getBooleanAttributeValue(value));
                    break;
                case "IsCollapsed":
                    entry.setCollapsed(getBooleanAttributeValue(value));
                    break;
                case "IsStaticView":
                    entry.setStaticView(getBooleanAttributeValue(value));
                    break;
                case "IsHidden":
                    entry.setHidden(getBooleanAttributeValue(value));
                    break;
                case "EntryInitText":
                    entry.setEntryInitializationText(getStringAttributeValue(value));
                    break;
                case "EntryHeight":
                     entry.setEntryHeight(getIntAttributeValue(value));
                     break;
                case "ColumnOrder":
                    entry.setColumnOrder(getIntAttributeValue(value));
                    break;
                case "ColumnSpan":
                    entry.setColumnSpan(getIntAttributeValue(value));
                    break;
                case "NotebookExperimentTabId":
                    String tabName = getStringAttributeValue(value);
                    // The attribute holds the tab's name, which is turned into the target system's
                    // tab ID. A name with no tab on the template sets a null ID.
                    Long tabID = tabNameToTabID.get(tabName);
                    entry.setNotebookExperimentTabId(tabID);
                    break;
                case "TemplateEntryName":
                    entry.setExperimentEntryName(getStringAttributeValue(value));
                    break;
                case "DefaultTextValue":
                    ((TemplateTextEntry) entry).setDefaultTextValue(getStringAttributeValue(value));
                    break;
                case "AttachmentDataType":
                    ((TemplateTableEntry) entry).setAttachmentDataType(getStringAttributeValue(value));
                    break;
                case "IsCreatedFromFileImport":
                    ((TemplateTableEntry) entry).setCreatedFromFileImport(getBooleanAttributeValue(value));
                    break;
                case "ShowKeyFields":
                    ((TemplateTableEntry) entry).setShowKeyFields(getBooleanAttributeValue(value));
                    break;
                case "TableColumnList":
                    String tableColumnListString = getStringAttributeValue(value);

                    // A blank value leaves the entry's existing columns unchanged rather than
                    // clearing them.
                    if(StringUtils.isNotBlank(tableColumnListString))
                    {
                        List<TableColumn> tableColumns = new ArrayList<>();
                        // The column list arrives as HTML-escaped JSON, where quotes appear as
                        // &quot;. For example,
                        // {&quot;dataFieldName&quot;:&quot;SampleId&quot;,&quot;sortDirection&quot;:&quot;Ascending&quot;}
                        // becomes column SampleId, sorted Ascending. A blank string leaves the
                        // existing column list untouched.
                        Pattern tableColumnPattern = Pattern.compile("\\{&quot;dataFieldName&quot;:&quot;(.*?)&quot;,&quot;sortDirection&quot;:&quot;(.*?)&quot;}");
                        Matcher matcher = tableColumnPattern.matcher(tableColumnListString);
                        // Each match adds one column, in the order it appears in the string. Text
                        // that does not fit the pattern is skipped without error.
                        while (matcher.find())
                        {
                            SortDirection sortDir;
                            String sortDirString = matcher.group(2);
                            // Sort directions are compared ignoring case, so "ascending" and
                            // "Ascending" both give SortDirection.Ascending. Any other value
                            // throws and stops the whole change set.
                            if(StringUtils.equalsIgnoreCase(sortDirString, "None"))
                            {
                                sortDir = SortDirection.None;
                            }
                            else if(StringUtils.equalsIgnoreCase(sortDirString, "Ascending"))
                            {
                                sortDir = SortDirection.Ascending;
                            }
                            else if(StringUtils.equalsIgnoreCase(sortDirString, "Descending"))
                            {
                                sortDir = SortDirection.Descending;
                            }
                            else
                            {
                                throw new IllegalStateException("Unknown SortDirection for '" + attributeName + "' " +
                                                                "in a Template Table Entry: '" + sortDirString + "'");
                            }

                            tableColumns.add(TableColumn.builder()
                                                        .dataFieldName(matcher.group(1))
                                                        .sortDirection(sortDir)
                                                        .build());
                        }

                        ((TemplateTableEntry) entry).setTableColumnList(tableColumns);
                    }
                    break;
                case "PluginName":
                    ((TemplatePluginEntry) entry).setPluginName(getStringAttributeValue(value));
                    break;
                case "UsingTemplateData":
                    ((TemplatePluginEntry) entry).setUsingTemplateData(getBooleanAttributeValue(value));
                    break;
                case "ProvidesTemplateData":
                    ((TemplatePluginEntry) entry).setProvidesTemplateData(getBooleanAttributeValue(value));
                    break;
                case "AttachmentName":
                    ((TemplateAttachmentEntry) entry).setAttachmentName(getStringAttributeValue(value));
                    break;
                case "StaticAttachmentChecksum":
                    ((TemplateAttachmentEntry) entry).setStaticAttachmentChecksum(getStringAttributeValue(value));
                    break;
                case "CopyBytesToTemplate":
                    ((TemplateAttachmentEntry) entry).setCopyAttachmentBytesToTemplate(getBooleanAttributeValue(value));
                    break;
                case "DashboardGuid":
                    ((TemplateDashboardEntry) entry).setDashboardGuid(getStringAttributeValue(value));
                    break;
                case "DataTypeLayoutName":
                    // Form and table entries each have their own setter for this attribute, so the
                    // type is checked before casting. Any other entry type gets the exception
                    // built by unknownTypeForAttribute.
                    if(entry instanceof TemplateFormEntry)
                    {
                        ((TemplateFormEntry) entry).setDataTypeLayoutName(getStringAttributeValue(value));
                    }
                    else if(entry instanceof TemplateTableEntry)
                    {
                        ((TemplateTableEntry) entry).setDataTypeLayoutName(getStringAttributeValue(value));
                    }
                    else
                    {
                        throw unknownTypeForAttribute(attributeName, entry);
                    }
                    break;
                case "EnbBaseDataType":
                    if(entry instanceof TemplateFormEntry)
                    {
                        ((TemplateFormEntry) entry).setEnbBaseDataType(getStringAttributeValue(value));
                    }
                    else if(entry instanceof TemplateTableEntry)
                    {
                        ((TemplateTableEntry) entry).setEnbBaseDataType(getStringAttributeValue(value));
                    }
                    else
                    {
                        throw unknownTypeForAttribute(attributeName, entry);
                    }
                    break;
                case "isExistingFieldRemovable":
                    if(entry instanceof TemplateFormEntry)
                    {
                        ((TemplateFormEntry) entry).setExistingFieldRemovable(getBooleanAttributeValue(value));
                    }
                    else if(entry instanceof TemplateTableEntry)
                    {
                        ((TemplateTableEntry) entry).setExistingFieldRemovable(getBooleanAttributeValue(value));
                    }
                    else
                    {
                        throw unknownTypeForAttribute(attributeName, entry);
                    }
                    break;
                case "isFieldAddable":
                    if(entry instanceof TemplateFormEntry)
                    {
                        ((TemplateFormEntry) entry).setFieldAddable(getBooleanAttributeValue(value));
                    }
                    else if(entry instanceof TemplateTableEntry)
                    {
                        ((TemplateTableEntry) entry).setFieldAddable(getBooleanAttributeValue(value));
                    }
                    else
                    {
                        throw unknownTypeForAttribute(attributeName, entry);
                    }
                    break;
                case "DataFieldNameList":
                    if(entry instanceof TemplateFormEntry)
                    {
                        String fieldNameListString = getStringAttributeValue(value);

                        if(StringUtils.isNotBlank(fieldNameListString))
                        {
                            // The field names are split on commas with no trimming. For example,
                            // "SampleId,Volume" gives ["SampleId", "Volume"], while "SampleId,
                            // Volume" keeps the leading space on " Volume". A blank value leaves
                            // the existing list unchanged.
                            List<String> fieldNameList = Arrays.stream(fieldNameListString.split(","))
                                                               .collect(Collectors.toList());

                            ((TemplateFormEntry) entry).setDataFieldNameList(fieldNameList);
                        }

                    }
                    else if(entry instanceof TemplateTableEntry)
                    {
                        // Ignored for table entries
                    }
                    else
                    {
                        throw unknownTypeForAttribute(attributeName, entry);
                    }
                    break;
                // DataTypeName and EntryType were already used by createNewEntry. The ID keys and
                // plugin GUID lists are not applied to the target entry.
                case "DataTypeName": // Handled Previously
                case "EntryType": // Handled Previously
                case "TemplateId": // Ignored
                case "TemplateEntryId": // Ignored
                case "ValidationPluginGuids":
                case "ToolbarPluginGuids":
                    break;
                default:
                    throw new IllegalStateException("Unknown attribute '" + attributeName +
                                                    "' to set on TemplateEntry");
            }
        }
    }

    /**
     * Sends each group of nested changes to a helper according to its XML tag. All changes under
     * one tag go to the helper in a single call. An unknown tag throws, after any tags handled
     * earlier in the loop have already been applied.
     */
    private void handleEntrySubChanges(Map<String,Long> fieldSetNameToFieldSetID, 
                                       TemplateExperiment template,
                                       TemplateEntry entry,
                                       Multimap<String, SynergyChange> subChanges) throws Throwable
    {
        // Built from the template's current entries, which include every entry created in the
        // first pass of handleTemplateEntryChanges. The related and dependent entry lists use it
        // to turn entry names into target IDs.
        Map<String,Long> entryNameToEntryID = new HashMap<>();
        for(TemplateEntry templateEntry : template.getTemplateEntryList())
        {
            entryNameToEntryID.put(templateEntry.getExperimentEntryName(), templateEntry.getExperimentEntryId());
        }

        for(String xmlTag : subChanges.keySet())
        {
            switch(xmlTag)
            {
                case "TemplateEntryOption":
                    templateEntryOptionProcessor.applyTemplateEntryOptionsToSystem(template, entry, subChanges.get(xmlTag));
                    break;
                case "RelatedEntryIdList":
                    templateEntryListProcessor.applyRelatedEntryIDListChangesToSystem(entryNameToEntryID, entry, subChanges.get(xmlTag));
                    break;
                case "DependentEntryIdList":
                    templateEntryListProcessor.applyDependentEntryIDChangesToSystem(entryNameToEntryID, entry, subChanges.get(xmlTag));
                    break;
                case "FormNameList":
                    // Form names and single field maps are cast to form entries, while
                    // FieldMapList below is cast to table entries, so these tags must only appear
                    // under entries of those kinds.
                    templateEntryListProcessor.applyFormNameChangesToSystem((TemplateFormEntry) entry, subChanges.get(xmlTag));
                    break;
                case "FieldSetIdList":
                    templateEntryListProcessor.applyFieldSetIDChangesToSystem(fieldSetNameToFieldSetID, 
                                                                              entry, 
                                                                              subChanges.get(xmlTag));
                    break;
                case "FieldMapList":
                    templateEntryListProcessor.applyFieldMapListChangesToSystem((TemplateTableEntry) entry, subChanges.get(xmlTag));
                    break;
                case "FieldMap":
                    templateEntryListProcessor.applyFieldMapChangesToSystem((TemplateFormEntry) entry, subChanges.get(xmlTag));
                    break;
                default:
                    throw new IllegalStateException("Unknown subType of TemplateEntry: '" + xmlTag + "'");
            }
        }
    }

    /**
     * Returns the exception rather than throwing it, so callers write "throw
     * unknownTypeForAttribute(...)" and the compiler sees that the branch ends. The message names
     * the attribute and the entry's class.
     */
    private IllegalStateException unknownTypeForAttribute(String attributeName, TemplateEntry entry)
    {
        return new IllegalStateException("Unknown type to set '" + attributeName + "' on, " +
                                         "type: '" + entry.getClass().getCanonicalName() + "'");
    }
}
