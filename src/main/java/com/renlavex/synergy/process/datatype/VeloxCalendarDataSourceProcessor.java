/*
 * Applies change records to the set of calendar data sources on a calendar component. Each
 * record's object name has the form type:::reportName, so "REPORT:::Open Orders" names the report
 * source "Open Orders", and only the REPORT type is recognised. New sources are created empty and
 * filled from the attributes. Changed and deleted sources are found by type and case-insensitive
 * report name and taken out of the component's set, and the set is then written back with
 * setCalendarDataSources. Records may carry attributes only; nested sub-changes cause an
 * exception.
 */
package com.renlavex.synergy.process.datatype;

import com.renlavex.api.layout.CalendarComponentBase;
import com.renlavex.api.layout.CalendarDataSourceBase;
import com.renlavex.api.layout.CalendarDataSourceType;
import com.renlavex.api.layout.CalendarReportDataSource;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.synergy.pojo.change.SynergyChange;
import com.renlavex.synergy.process.FullChangeInfo;
import com.renlavex.synergy.process.SynergyChangeProcessor;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class VeloxCalendarDataSourceProcessor extends SynergyChangeProcessor {

    public VeloxCalendarDataSourceProcessor(ExemplarContext exemplarContext) throws Throwable {
        super(exemplarContext);
    }

    public void applyCalendarDataSourceToSystem(CalendarComponentBase calendarComponent,
                                                Collection<SynergyChange> synergyChanges) {
        for (SynergyChange change : synergyChanges) {

            String name = change.getChangedObjectName();
            // The name must contain ":::", otherwise splitName has one element and splitName[1]
            // throws; for "a:::b:::c" the report name is "b" and the rest is dropped.
            String[] splitName = name.split(":::");
            // The type is parsed before the switch, so an unknown type fails even for a deletion.
            CalendarDataSourceType type = getType(splitName[0]);
            String reportName = splitName[1];
            FullChangeInfo fullChangeInfo = separateSubChangesAndAttributes(change);
            if (!fullChangeInfo.getSubChangesByType().isEmpty()) {
                throw new IllegalStateException("There should be no subtypes under VeloxCalendarDataSource");
            }

            switch (change.getChangeType()) {
                case NEW: {
                    // A new source does not use the report name from the object name; its report
                    // name comes from the CUSTOM_REPORT_NAME attribute.
                    CalendarDataSourceBase newCalendarSource = createNewCalendarDataSource(type);
                    setAttributes(fullChangeInfo.getAttributes(), newCalendarSource);
                    calendarComponent.addCalendarDataSource(newCalendarSource);
                    break;
                }
                case CHANGED: {
                    Set<CalendarDataSourceBase> calendarSources = calendarComponent.getCalendarDataSources();
                    // The source is removed from the set before its fields change and added back
                    // afterwards, so the set never holds an element edited while inside it. This
                    // matters if its hash depends on those fields.
                    CalendarDataSourceBase calendarSource = findAndRemoveCalendarDataSource(calendarSources, type, reportName);
                    if (calendarSource == null) {
                        throw new IllegalStateException("No VeloxCalendarDataSource found for '" + name + "'");
                    }
                    setAttributes(fullChangeInfo.getAttributes(), calendarSource);
                    calendarSources.add(calendarSource);
                    // The edited set is passed back to the component because sources are updated
                    // through the whole-set setter rather than one by one.
                    calendarComponent.setCalendarDataSources(calendarSources);
                    break;
                }
                case DELETED: {
                    Set<CalendarDataSourceBase> curCalendarSources = calendarComponent.getCalendarDataSources();
                    // The returned source is not needed here; removing it from the set and writing
                    // the set back is the deletion.
                    findAndRemoveCalendarDataSource(curCalendarSources, type, reportName);
                    calendarComponent.setCalendarDataSources(curCalendarSources);
                    break;
                }
            }
        }
    }

    /**
     * @param typeString The type string in synergy
     * @return The type
     */
    private CalendarDataSourceType getType(String typeString) {
        if(StringUtils.equalsIgnoreCase(typeString, "REPORT"))
            return CalendarDataSourceType.REPORT;
        else
            throw new IllegalStateException("Unknown VeloxCalendarDataSourceType '" + typeString + "'");
    }

    /**
     * @param type The type of CalendarDataSource
     * @return A new instance of the type provided
     */
    private CalendarDataSourceBase createNewCalendarDataSource(CalendarDataSourceType type) {
        if (type == CalendarDataSourceType.REPORT)
            return new CalendarReportDataSource();
        else
            throw new IllegalStateException("Unknown Type of CalendarDatasource: " + type);
    }

    /**
     * Since we're using the setDataSources API, we need to find the data source that was edited by comparing the type
     * and name with the name in Synergy
     *
     * @param calendarDataSources The set of calendar data sources in velox
     * @param type The type (might be redundant since the name might be enough)
     * @param reportName We'll always use report name as the way to compare to the name in synergy
     * @return The calendar data source with the type and name provided
     */
    private CalendarDataSourceBase findAndRemoveCalendarDataSource(Set<CalendarDataSourceBase> calendarDataSources,
                                                                   CalendarDataSourceType type, String reportName) {
        // A match needs both the type and a case-insensitive report name, and findFirst keeps only
        // the first match; with no match the result is null.
        CalendarDataSourceBase calendarSource =
                calendarDataSources.stream().filter(source -> source.getDataSourceType() == type &&
                        StringUtils.equalsIgnoreCase(((CalendarReportDataSource)source).getReportName(), reportName)).
                        findFirst().orElse(null);
        // The removal changes the caller's set, which is how both CHANGED and DELETED take the
        // source out before the set is written back.
        calendarDataSources.remove(calendarSource);
        return calendarSource;
    }

    private void setAttributes(Map<String, Object> attributes, CalendarDataSourceBase calendarDataSource) {
        for (Map.Entry<String, Object> attributesEntrySet : attributes.entrySet()) {
            String attributeName = attributesEntrySet.getKey();
            Object value = attributes.get(attributeName);
            // Keys are the upper-case attribute names; any key not listed here throws, so a new
            // attribute must be added as a case before it can be applied.
            switch (attributeName) {
                case "DATA_SOURCE_TYPE":
                    break; //Skip with documentation: done when creating the object and isn't settable
                case "DATA_TYPE_NAME":
                    calendarDataSource.setDataTypeName(getStringAttributeValue(value));
                    break;
                case "DATA_FIELD_NAME":
                    calendarDataSource.setDataFieldName(getStringAttributeValue(value));
                    break;
                case "END_DATE_FIELD_NAME":
                    calendarDataSource.setEndDateFieldName(getStringAttributeValue(value));
                    break;
                case "CUSTOM_REPORT_NAME":
                    ((CalendarReportDataSource)calendarDataSource).setReportName(getStringAttributeValue(value));
                    break;
                case "RELATION_TYPE":
                    // A null relation type is skipped, which leaves the source's current query
                    // restriction in place rather than clearing it.
                    if(value != null) {
                        ((CalendarReportDataSource) calendarDataSource).setQueryRestriction(getRelationType(getStringAttributeValue(value)));
                    }
                    break;
                default:
                    throw new IllegalStateException("Unknown attribute on VeloxCalendarDataSource '" + attributeName + "'");
            }
        }
    }
    
}
