/*
 * Applies incoming layout-component change records to the components of a data type layout's tab
 * definitions. For each change it splits out a change type, an object name, an attribute map and
 * nested sub-changes, then deletes, edits or builds a component and writes it back to the tab
 * definition. New components are built from the "ComponentType" attribute, then every attribute is
 * mapped onto a typed setter, often through a cast to the class or interface that owns that
 * setting. Nested sub-changes are grouped by XML tag and handed to one of four helper processors
 * created in the constructor, all sharing one context. Unknown attributes, component types,
 * enum-like values and sub-change tags throw IllegalStateException, which ends the batch partway
 * through.
 */
package com.renlavex.synergy.process.datatype;

import com.google.common.collect.Multimap;
import com.renlavex.api.datatype.datatypelayout.AttachmentPreviewComponent;
import com.renlavex.api.datatype.datatypelayout.ClientPluginComponent;
import com.renlavex.api.datatype.datatypelayout.DashboardComponent;
import com.renlavex.api.datatype.datatypelayout.DataFormComponent;
import com.renlavex.api.datatype.datatypelayout.DataTypeCalendarComponent;
import com.renlavex.api.datatype.datatypelayout.DataTypeFeedComponent;
import com.renlavex.api.datatype.datatypelayout.DataTypeLayout;
import com.renlavex.api.datatype.datatypelayout.DataTypeLayoutComponent;
import com.renlavex.api.datatype.datatypelayout.DataTypeNewsFeedComponent;
import com.renlavex.api.datatype.datatypelayout.DataTypeTabDefinition;
import com.renlavex.api.datatype.datatypelayout.FilePreviewComponentBase;
import com.renlavex.api.datatype.datatypelayout.HierarchyViewComponent;
import com.renlavex.api.datatype.datatypelayout.ProcessViewComponent;
import com.renlavex.api.datatype.datatypelayout.RelatedNotebookExperimentsComponent;
import com.renlavex.api.datatype.datatypelayout.RelatedRecordLayoutComponent;
import com.renlavex.api.datatype.datatypelayout.SearchLayoutComponent;
import com.renlavex.api.datatype.datatypelayout.TabLayoutComponent;
import com.renlavex.api.datatype.datatypelayout.TabLayoutDefinition;
import com.renlavex.api.datatype.datatypelayout.TabbableLayoutComponent;
import com.renlavex.api.datatype.datatypelayout.TemporaryDataComponent;
import com.renlavex.api.layout.CalendarComponentBase;
import com.renlavex.api.layout.CalendarView;
import com.renlavex.api.layout.ComponentRelationType;
import com.renlavex.api.layout.DashboardComponentBase;
import com.renlavex.api.layout.DashboardViewRecordComponent;
import com.renlavex.api.layout.DisplayType;
import com.renlavex.api.layout.HasCustomReportName;
import com.renlavex.api.layout.HasDataFieldName;
import com.renlavex.api.layout.PluginComponentBase;
import com.renlavex.api.layout.TableLayoutComponent;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.synergy.pojo.change.SynergyChange;
import com.renlavex.synergy.process.FullChangeInfo;
import com.renlavex.synergy.process.SynergyChangeProcessor;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Inherits separateSubChangesAndAttributes, the typed attribute readers, getRelationType and
 * exemplarContext, all used below.
 */
public class DataTypeLayoutComponentProcessor extends SynergyChangeProcessor {

    /**
     * Receives nested "TabLayoutDefinition" sub-changes of a TabLayoutComponent; this processor is
     * passed in with each call.
     */
    private final TabLayoutDefinitionProcessor tabDefProcessor;
    /**
     * Receives "VELOX_CALENDAR_DATA_SOURCE" sub-changes for any calendar-based component.
     */
    private final VeloxCalendarDataSourceProcessor calendarDataSourceProcessor;
    /**
     * Receives "DataTypeNameList" sub-changes, but only for hierarchy view components.
     */
    private final DataTypeNameListProcessor dataTypeNameListProcessor;
    /**
     * Receives "FieldDefinitionPosition" sub-changes, which must belong to a data form component.
     */
    private final FieldDefinitionPositionProcessor fieldDefPosProcessor;

    /**
     * Builds the four helpers once with the same context, so every call to the apply methods
     * reuses them; declared to throw Throwable so any failure from the super or helper
     * constructors propagates unchanged.
     */
    public DataTypeLayoutComponentProcessor(final ExemplarContext exemplarContext) throws Throwable {
        super(exemplarContext);

        tabDefProcessor = new TabLayoutDefinitionProcessor(exemplarContext);
        calendarDataSourceProcessor = new VeloxCalendarDataSourceProcessor(exemplarContext);
        dataTypeNameListProcessor = new DataTypeNameListProcessor(exemplarContext);
        fieldDefPosProcessor = new FieldDefinitionPositionProcessor(exemplarContext);
    }

    /**
     * Applies a batch of changes to a tab definition that holds a list of components, matched by
     * name. Changes run in the collection's iteration order; if one throws, those before it stay
     * applied and those after it are never reached.
     */
    public void applyLayoutComponentChangesToSystem(final DataTypeLayout layout, final DataTypeTabDefinition tabDef,
                                                    final Collection<SynergyChange> changes) throws Throwable {

        for (final SynergyChange change : changes) {
            // Splits the raw change into its change type, object name, flat attribute map and
            // sub-changes grouped by tag; every later step reads only this result.
            final FullChangeInfo fullChangeInfo = this.separateSubChangesAndAttributes(change);
            // A change type without a case here leaves the tab definition untouched.
            switch (fullChangeInfo.getChangeType()) {
                case DELETED:
                    // Only the object name is used; attributes and sub-changes of a deleted
                    // component are never read.
                    tabDef.removeComponent(fullChangeInfo.getObjectName());
                    break;
                case CHANGED: {
                    // Compares names ignoring case, so a change naming "Results" matches a
                    // component stored as "RESULTS"; if several names differ only in case, the
                    // first in list order wins.
                    final DataTypeLayoutComponent component = tabDef.getDataTypeLayoutComponentList().stream()
                            .filter(comp -> StringUtils.equalsIgnoreCase(comp.getComponentName(),
                                    fullChangeInfo.getObjectName()))
                            .findFirst().orElse(null);
                    // Attributes are set before sub-changes are routed, so the helpers receive the
                    // component with its updated settings.
                    this.setAttributes(component, fullChangeInfo.getAttributes());
                    this.handleSubChanges(layout, component, fullChangeInfo.getSubChangesByType());
                    // Writes the edited component back to the tab definition once all edits are
                    // made.
                    tabDef.setLayoutComponent(component);
                    break;
                }
                case NEW: {
                    // Construction reads only the type and, for related records, the relation type
                    // and related data type; everything else is applied next.
                    final DataTypeLayoutComponent newComponent = this.createNewComponent(
                            fullChangeInfo.getObjectName(), fullChangeInfo.getAttributes());
                    // The full attribute map is applied again: setAttributes skips "ComponentName"
                    // and "ComponentType", which the builder already consumed, while the
                    // related-record values pass through their setters a second time.
                    this.setAttributes(newComponent, fullChangeInfo.getAttributes());
                    this.handleSubChanges(layout, newComponent, fullChangeInfo.getSubChangesByType());
                    // The new component is handed to the tab definition only after its attributes
                    // and sub-changes are complete.
                    tabDef.setLayoutComponent(newComponent);
                    break;
                }
            }
        }
    }

    /**
     * Variant for a TabLayoutDefinition, which holds a single layout component instead of a list;
     * it reuses the same build, attribute and sub-change steps but requires that component to be
     * tabbable.
     */
    public void applyLayoutComponentChangesToSystem(final DataTypeLayout layout, final TabLayoutDefinition tabDef,
                                                    final Collection<SynergyChange> changes) throws Throwable {

        for (final SynergyChange change : changes) {
            final FullChangeInfo fullChangeInfo = this.separateSubChangesAndAttributes(change);
            // As above, a change type without a case here has no effect.
            switch (fullChangeInfo.getChangeType()) {
                case DELETED:
                    // With only one component slot, a delete is rejected rather than clearing it,
                    // and the exception ends the batch.
                    throw new IllegalStateException(
                            "Can't remove a DataTypeLayoutComponent from a TabLayoutDefinition");
                case CHANGED: {
                    // The change's object name is not consulted: the definition's current
                    // component is edited whatever name the change carries, and the cast throws
                    // ClassCastException if it is not tabbable.
                    final TabbableLayoutComponent component = (TabbableLayoutComponent) tabDef.getLayoutComponent();
                    this.setAttributes(component, fullChangeInfo.getAttributes());
                    this.handleSubChanges(layout, component, fullChangeInfo.getSubChangesByType());
                    tabDef.setLayoutComponent(component);
                    break;
                }
                case NEW: {
                    // The cast comes right after construction, so a ComponentType that builds a
                    // non-tabbable component fails with ClassCastException before any attribute is
                    // set.
                    final TabbableLayoutComponent newComponent = (TabbableLayoutComponent) this.createNewComponent(
                            fullChangeInfo.getObjectName(), fullChangeInfo.getAttributes());
                    this.setAttributes(newComponent, fullChangeInfo.getAttributes());
                    this.handleSubChanges(layout, newComponent, fullChangeInfo.getSubChangesByType());
                    tabDef.setLayoutComponent(newComponent);
                    break;
                }
            }
        }
    }

    /**
     * Maps the "ComponentType" attribute to a concrete component builder, setting only the name,
     * plus relation data for related records, so setAttributes can fill in the rest. Type names
     * match exactly and with case, unlike most attribute values later, which are compared ignoring
     * case.
     */
    private DataTypeLayoutComponent createNewComponent(final String componentName, final Map<String, Object> attributes)
            throws Throwable {
        final DataTypeLayoutComponent component;
        // A string switch throws NullPointerException when given null, so this value must be
        // non-null for the switch below to run.
        final String componentType = this.getStringAttributeValue(attributes.get("ComponentType"));
        switch (componentType) {
            case "DataForm":
                component = DataFormComponent.builder().componentName(componentName)
                        .build();
                break;
            case "Tab":
                component = TabLayoutComponent.builder().componentName(componentName)
                        .build();
                break;
            case "Dashboard":
                component = DashboardComponent.builder().componentName(componentName)
                        .build();
                break;
            case "Search":
                component = SearchLayoutComponent.builder().componentName(componentName)
                        .build();
                break;
            case "NewsFeed":
                component = DataTypeNewsFeedComponent.builder().componentName(componentName)
                        .build();
                break;
            case "Feed":
                component = DataTypeFeedComponent.builder().componentName(componentName)
                        .build();
                break;
            case "RelatedNotebookExperiments":
                component = RelatedNotebookExperimentsComponent.builder().componentName(componentName)
                        .build();
                break;
            case "ProcessView":
                component = ProcessViewComponent.builder().componentName(componentName)
                        .build();
                break;
            case "Calendar":
                component = DataTypeCalendarComponent.builder().componentName(componentName)
                        .build();
                break;
            case "Hierarchy":
                component = HierarchyViewComponent.builder().componentName(componentName)
                        .build();
                break;
            case "ClientPlugin":
                component = ClientPluginComponent.builder().componentName(componentName)
                        .build();
                break;
            // Related-record components also take their relation type and related data type at
            // build time, read from "ComponentRelationType" and "RelatedDataTypeName".
            case "RelatedRecords": {
                // getRelationType turns the text into a ComponentRelationType; the same helper
                // serves "DashboardRelationType" and "ComponentRelationType" in setAttributes.
                final ComponentRelationType relationType = this.getRelationType(this.getStringAttributeValue(attributes.get("ComponentRelationType")));
                final String relatedDataTypeName = this.getStringAttributeValue(attributes.get("RelatedDataTypeName"));
                component = RelatedRecordLayoutComponent.builder().componentName(componentName)
                        .componentRelationType(relationType).relatedDataTypeName(relatedDataTypeName)
                        .build();
                break;
            }
            case "AttachmentPreview":
                component = AttachmentPreviewComponent.builder().componentName(componentName)
                        .build();
                break;
            case "TemporaryData":
                component = TemporaryDataComponent.builder().componentName(componentName)
                        .build();
                break;
            // Any other type, including a differently cased one such as "dataform", is rejected.
            default:
                throw new IllegalStateException("Unknown ComponentType '" + componentType
                        + "' for making a new DataTypeLayoutComponent");
        }

        return component;
    }

    /**
     * Applies each attribute through a switch on its exact, case-sensitive name. Settings shared
     * by all components use DataTypeLayoutComponent setters; the rest cast to the type that owns
     * the setting, so an attribute sent for the wrong kind of component throws ClassCastException.
     * A few attributes are accepted only at their default value, and any name not listed throws
     * IllegalStateException.
     */
    private void setAttributes(final DataTypeLayoutComponent component, final Map<String, Object> attributes)
            throws Throwable {
        // Each entry is handled on its own; the map's iteration order decides which attribute is
        // set first and, on failure, which ones were already set before the exception.
        for (final Map.Entry<String, Object> attributesEntrySet : attributes.entrySet()) {
            final String attributeName = attributesEntrySet.getKey();
            final Object value = attributesEntrySet.getValue();
            // Case labels mix styles, for example "DisplayName" and "ISHIDEPAGINGTOOLBAR", and
            // must match the incoming keys character for character.
            switch (attributeName) {
                case "DisplayName":
                    component.setDisplayName(this.getStringAttributeValue(value));
                    break;
                case "Description":
                    component.setDescription(this.getStringAttributeValue(value));
                    break;
                case "ParentTabName":
                    component.setParentTabName(this.getStringAttributeValue(value));
                    break;
                case "Order":
                    component.setOrder(this.getIntAttributeValue(value));
                    break;
                case "Column":
                    component.setColumn(this.getIntAttributeValue(value));
                    break;
                case "ColumnSpan":
                    component.setColumnSpan(this.getIntAttributeValue(value));
                    break;
                case "Height":
                    component.setHeight(this.getIntAttributeValue(value));
                    break;
                case "HideHeading":
                    component.setHideHeading(this.getBooleanAttributeValue(value));
                    break;
                case "IsHeaderIconVisible":
                    // The incoming flag is phrased positively but the component stores the
                    // opposite, so it is inverted: IsHeaderIconVisible true sets hideHeaderIcon
                    // false, and false sets it true.
                    component.setHideHeaderIcon(!this.getBooleanAttributeValue(value));
                    break;
                case "IsCollapsed":
                    component.setCollapsed(this.getBooleanAttributeValue(value));
                    break;
                case "ComponentTag":
                    component.setComponentTag(this.getStringAttributeValue(value));
                    break;
                case "IsActive":
                    component.setActive(this.getBooleanAttributeValue(value));
                    break;
                case "IsHideIfNoData":
                    component.setHideIfNoData(this.getBooleanAttributeValue(value));
                    break;
                // Goes through the HasCustomReportName interface, so any component implementing it
                // accepts the value.
                case "SearchCustomReportName":
                    ((HasCustomReportName) component).setCustomReportName(this.getStringAttributeValue(value));
                    break;
                // Text is matched ignoring case, so "table" and "TABLE" both give
                // DisplayType.Table; "FullLayoutCycler" is the one name that maps to a differently
                // named constant, IdvCycler, and null or any other text throws.
                case "DisplayType": {
                    final String displayType = this.getStringAttributeValue(value);
                    if (StringUtils.equalsIgnoreCase(displayType, "Table")) {
                        ((TableLayoutComponent) component).setDisplayType(DisplayType.Table);
                    } else if (StringUtils.equalsIgnoreCase(displayType, "FormCycler")) {
                        ((TableLayoutComponent) component).setDisplayType(DisplayType.FormCycler);
                    } else if (StringUtils.equalsIgnoreCase(displayType, "FullLayoutCycler")) {
                        ((TableLayoutComponent) component).setDisplayType(DisplayType.IdvCycler);
                    } else if (StringUtils.equalsIgnoreCase(displayType, "Tile")) {
                        ((TableLayoutComponent) component).setDisplayType(DisplayType.Tile);
                    } else if (StringUtils.equalsIgnoreCase(displayType, "AttachmentCycler")) {
                        ((TableLayoutComponent) component).setDisplayType(DisplayType.AttachmentCycler);
                    } else if (StringUtils.equalsIgnoreCase(displayType, "Kanban")) {
                        ((TableLayoutComponent) component).setDisplayType(DisplayType.Kanban);
                    } else if (StringUtils.equalsIgnoreCase(displayType, "Calendar")) {
                        ((TableLayoutComponent) component).setDisplayType(DisplayType.Calendar);
                    } else {
                        // String concatenation puts the rejected text in the message, or "null"
                        // when none was given.
                        throw new IllegalStateException("Unknown DisplayType '" + displayType
                                + "' on a DataTypeLayoutComponent");
                    }
                    break;
                }
                // This key and the four after it are table layout settings and all cast to
                // TableLayoutComponent.
                case "DefaultDashboardGuid":
                    ((TableLayoutComponent) component).setDefaultDashboardGuid(this.getStringAttributeValue(value));
                    break;
                case "HideFieldLabels":
                    ((TableLayoutComponent) component).setHideFieldLabels(this.getBooleanAttributeValue(value));
                    break;
                case "ISDISABLESEARCHCHANGINGMENU":
                    ((TableLayoutComponent) component).setDisableSearchChangingMenu(this.getBooleanAttributeValue(value));
                    break;
                // The value is split on every comma without trimming, so "Copy,Delete" gives
                // ["Copy", "Delete"] while "Copy, Delete" keeps the leading space in " Delete";
                // Arrays.asList returns a fixed-size list backed by the split array.
                case "TOOLBARGROUPFUNCTIONBLACKLIST":
                    ((TableLayoutComponent) component).setToolbarGroupFunctionBlackList(Arrays.asList(this.getNonNullStringAttributeValue(value).split(",")));
                    break;
                case "ISHIDEPAGINGTOOLBAR":
                    ((TableLayoutComponent) component).setHidePagingToolbar(this.getBooleanAttributeValue(value));
                    break;
                // Casts to DashboardViewRecordComponent, a different type from the table settings
                // above.
                case "DEFAULTDASHBOARDSIZE":
                    ((DashboardViewRecordComponent) component).setDefaultDashboardSize(this.getIntAttributeValue(value));
                    break;
                // These three dashboard keys go through DashboardComponentBase, while
                // "DashboardDataTypeName" below needs the narrower DashboardComponent.
                case "DashboardCustomReportName":
                    ((DashboardComponentBase) component).setCustomReportName(this.getStringAttributeValue(value));
                    break;
                case "DashboardDefinitionGuid":
                    ((DashboardComponentBase) component).setDashboardDefinitionGuid(this.getStringAttributeValue(value));
                    break;
                case "IsShowChartTitleInHeader":
                    ((DashboardComponentBase) component).setShowChartTitleInHeader(this.getBooleanAttributeValue(value));
                    break;
                case "DashboardDataTypeName":
                    ((DashboardComponent) component).setDashboardDataTypeName(this.getStringAttributeValue(value));
                    break;
                // Unlike the other keys, a null value is skipped here instead of converted, so the
                // stored relation type is left as it was.
                case "DashboardRelationType":
                    if (value != null) {
                        ((DashboardComponent) component).setDashboardRelationType(this.getRelationType(this.getStringAttributeValue(value)));
                    }
                    break;
                // Read as a long, unlike the int-valued layout sizes above.
                case "CalendarViewStartTime":
                    ((CalendarComponentBase) component).setCalendarDefaultStartTime(this.getLongAttributeValue(value));
                    break;
                // Matched ignoring case against five views, so "week" selects CalendarView.WEEK;
                // null or any other text throws.
                case "CalendarViewType": {
                    final String calView = this.getStringAttributeValue(value);
                    if (StringUtils.equalsIgnoreCase(calView, "MONTH")) {
                        ((CalendarComponentBase) component).setCalendarView(CalendarView.MONTH);
                    } else if (StringUtils.equalsIgnoreCase(calView, "WEEK")) {
                        ((CalendarComponentBase) component).setCalendarView(CalendarView.WEEK);
                    } else if (StringUtils.equalsIgnoreCase(calView, "DAY")) {
                        ((CalendarComponentBase) component).setCalendarView(CalendarView.DAY);
                    } else if (StringUtils.equalsIgnoreCase(calView, "LIST_DAY")) {
                        ((CalendarComponentBase) component).setCalendarView(CalendarView.LIST_DAY);
                    } else if (StringUtils.equalsIgnoreCase(calView, "LIST_WEEK")) {
                        ((CalendarComponentBase) component).setCalendarView(CalendarView.LIST_WEEK);
                    } else {
                        throw new IllegalStateException("Unknown CalendarViewType '" + calView
                                + "' on a DataTypeLayoutComponent");
                    }
                    break;
                }
                case "PluginPath":
                    ((PluginComponentBase) component).setPluginPath(this.getStringAttributeValue(value));
                    break;
                case "IsShowIntegratedCalendarEvents":
                    ((CalendarComponentBase) component).setShowIntegratedCalendarEvents(this.getBooleanAttributeValue(value));
                    break;
                // Compared ignoring case, so "cover" selects COVER; the setter is reached through
                // AttachmentPreviewComponent although the enum is defined on
                // FilePreviewComponentBase.
                case "PreviewDisplayType": {
                    final String prevDispType = this.getStringAttributeValue(value);
                    if (StringUtils.equalsIgnoreCase(prevDispType, "CONTAIN")) {
                        ((AttachmentPreviewComponent) component)
                                .setPreviewDisplayType(FilePreviewComponentBase.PreviewDisplayType.CONTAIN);
                    } else if (StringUtils.equalsIgnoreCase(prevDispType, "COVER")) {
                        ((AttachmentPreviewComponent) component)
                                .setPreviewDisplayType(FilePreviewComponentBase.PreviewDisplayType.COVER);
                    } else if (StringUtils.equalsIgnoreCase(prevDispType, "INITIAL")) {
                        ((AttachmentPreviewComponent) component)
                                .setPreviewDisplayType(FilePreviewComponentBase.PreviewDisplayType.INITIAL);
                    } else {
                        throw new IllegalStateException("Unknown PreviewDisplayType '" + prevDispType
                                + "' on a DataTypeLayoutComponent");
                    }

                    break;
                }
                case "IsPluginBacked":
                    ((ProcessViewComponent) component).setPluginBacked(this.getBooleanAttributeValue(value));
                    break;
                case "IsShowKeyFieldsOnly":
                    ((RelatedRecordLayoutComponent) component)
                            .setShowKeyFieldsOnly(this.getBooleanAttributeValue(value));
                    break;
                // Unsupported attributes: only their default values are accepted
                case "CUSTOMFORMFIELDSTOSHOW":
                    // Null and the literal "[]" in any case are accepted and ignored; any other
                    // text, such as "[Name]", throws with the value in the message.
                    if (value != null && !StringUtils.equalsIgnoreCase(this.getStringAttributeValue(value), "[]")) {
                        throw new IllegalStateException("Not sure how to set '" + attributeName + "' value '"
                                + this.getStringAttributeValue(value) + "' on a DataTypeLayoutComponent");
                    }
                    break;
                // Only null is accepted; any value at all throws.
                case "ViewDataTypeName":
                    if (value != null) {
                        throw new IllegalStateException("Not sure how to set '" + attributeName + "' value '"
                                + this.getStringAttributeValue(value) + "' on a DataTypeLayoutComponent");
                    }
                    break;
                // Null and "NONE" in any case are accepted; any other placement throws.
                case "RECORDIMAGEPLACEMENT":
                    if (value != null && !StringUtils.equalsIgnoreCase(this.getStringAttributeValue(value), "NONE")) {
                        throw new IllegalStateException("Not sure how to set '" + attributeName + "' value '"
                                + this.getStringAttributeValue(value) + "' on a DataTypeLayoutComponent");
                    }
                    break;
                // The outcome depends on the runtime type: related-record components store the
                // relation, search and news feed components accept only a null value, and every
                // other type throws.
                case "ComponentRelationType": {
                    final String relationType = this.getStringAttributeValue(value);
                    if (component instanceof RelatedRecordLayoutComponent) {
                        final ComponentRelationType relType = this.getRelationType(relationType);
                        ((RelatedRecordLayoutComponent) component).setRelationType(relType);
                    } else if (component instanceof SearchLayoutComponent
                            || component instanceof DataTypeNewsFeedComponent) {
                        // Tests the converted text, so a search or news feed component fails on
                        // any non-null relation.
                        if (relationType != null) {
                            throw this.unknownComponentType(attributeName, component);
                        }
                    } else {
                        throw this.unknownComponentType(attributeName, component);
                    }
                    break;
                }
                // Components implementing HasDataFieldName take the value, related-record
                // components tolerate it only when null, and other types throw.
                case "DataFieldName":
                    if (component instanceof HasDataFieldName) {
                        ((HasDataFieldName) component).setDataFieldName(this.getStringAttributeValue(value));
                    } else if (component instanceof RelatedRecordLayoutComponent) {
                        // Unlike the relation type case above, this tests the raw value rather
                        // than its converted text.
                        if (value != null) {
                            throw new IllegalStateException(
                                    "Not sure how to set '" + attributeName + "' on a RelatedRecordLayoutComponent");
                        }
                    } else {
                        throw this.unknownComponentType(attributeName, component);
                    }
                    break;
                // Three separate types each have their own hideToolbar setter, so the instanceof
                // chain picks one: search first, then related records, then any calendar
                // component.
                case "HideToolbar":
                    if (component instanceof SearchLayoutComponent) {
                        ((SearchLayoutComponent) component).setHideToolbar(this.getBooleanAttributeValue(value));
                    } else if (component instanceof RelatedRecordLayoutComponent) {
                        ((RelatedRecordLayoutComponent) component).setHideToolbar(this.getBooleanAttributeValue(value));
                    } else if (component instanceof CalendarComponentBase) {
                        ((CalendarComponentBase) component).setHideToolbar(this.getBooleanAttributeValue(value));
                    } else {
                        throw this.unknownComponentType(attributeName, component);
                    }
                    break;
                // One key sets the related data type on related-record components and the data
                // type name on news feed components.
                case "RelatedDataTypeName":
                    if (component instanceof RelatedRecordLayoutComponent) {
                        ((RelatedRecordLayoutComponent) component)
                                .setRelatedDataTypeName(this.getStringAttributeValue(value));
                    } else if (component instanceof DataTypeNewsFeedComponent) {
                        ((DataTypeNewsFeedComponent) component).setDataTypeName(this.getStringAttributeValue(value));
                    } else {
                        throw this.unknownComponentType(attributeName, component);
                    }
                    break;
                // Name and type are fixed at construction, so they are ignored here instead of
                // reaching the default and throwing; a CHANGED change carrying a different type
                // does not rebuild the component.
                case "ComponentName":
                case "ComponentType":
                    break;
                default:
                    throw new IllegalStateException("Unknown attribute '" + attributeName
                            + "' to set on a DataTypeLayoutComponent");
            }

        }
    }

    /**
     * Builds but does not throw the exception; callers throw it, so each branch ends in a throw
     * statement. The message carries the component's simple class name, for example
     * "RelatedRecordLayoutComponent".
     */
    private IllegalStateException unknownComponentType(final String attributeName,
                                                       final DataTypeLayoutComponent component) {
        return new IllegalStateException("Unknown component type to set '" + attributeName
                + "' attribute on. Component Type: " + component.getClass().getSimpleName());
    }

    /**
     * Routes each group of nested changes, keyed by XML tag, to the helper for that tag, casting
     * the component to the type the helper expects. A cast that does not fit throws
     * ClassCastException, and an unrecognized tag throws IllegalStateException.
     */
    private void handleSubChanges(final DataTypeLayout layout, final DataTypeLayoutComponent component,
                                  final Multimap<String, SynergyChange> subChangesByType) throws Throwable {
        // keySet holds each distinct tag once, so a tag with several sub-changes is dispatched
        // once with its full collection from get.
        for (final String xmlTag : subChangesByType.keySet()) {
            switch (xmlTag) {
                case "TabLayoutDefinition":
                    // Passes this processor in along with the layout and the tab component.
                    this.tabDefProcessor.applyTabDefinitionChangesToSystem(this, layout,
                            (TabLayoutComponent) component, subChangesByType.get(xmlTag));
                    break;
                // Field positions apply only to data forms; any other component kind fails on the
                // cast.
                case "FieldDefinitionPosition":
                    this.fieldDefPosProcessor.applyChangesToSystem(layout, (DataFormComponent) component,
                            subChangesByType.get(xmlTag));
                    break;
                // Any component extending CalendarComponentBase is accepted here.
                case "VELOX_CALENDAR_DATA_SOURCE":
                    this.calendarDataSourceProcessor.applyCalendarDataSourceToSystem(
                            (CalendarComponentBase) component, subChangesByType.get(xmlTag));
                    break;
                // Unlike the other tags, a mismatched component here is logged and skipped instead
                // of failing the change.
                case "DataTypeNameList": {
                    final HierarchyViewComponent hierarchyViewComponent =
                            this.convertComponentToHierarchyViewComponent(component);
                    if (hierarchyViewComponent != null) {
                        this.dataTypeNameListProcessor.applyDataTypeNameListChangeToSystem(hierarchyViewComponent,
                                subChangesByType.get(xmlTag));
                    }
                    break;
                }
                default:
                    throw new IllegalStateException(
                            "Unknown sub type of DataTypeLayoutComponent: '" + xmlTag + "'");
            }
        }
    }

    /**
     * Returns the component as a HierarchyViewComponent, or null when it is null or of another
     * type, so the caller can skip the name list change.
     */
    private HierarchyViewComponent convertComponentToHierarchyViewComponent(
            final DataTypeLayoutComponent component) {
        // A null component returns null quietly, without the info log below.
        if (component == null) return null;

        if (component instanceof HierarchyViewComponent) {
            return (HierarchyViewComponent) component;
        } else {
            // Logs at info level using the component's toString, then returns null so routing
            // continues with the next tag.
            this.exemplarContext.getLogger().info("Component '" + component
                    + "' is not of type HierarchyViewComponent, which isn't supported when applying a data type name list change. Skipping.");
            return null;
        }
    }
}
