// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.layout;

import com.renlavex.api.datatype.datatypelayout.TabbableLayoutComponent;

import java.util.LinkedHashSet;
import java.util.Set;

public abstract class CalendarComponentBase extends TabbableLayoutComponent {
    private final Set<CalendarDataSourceBase> calendarDataSources = new LinkedHashSet<>();
    private CalendarView calendarView;
    private long calendarDefaultStartTime;
    private boolean hideToolbar;
    private boolean showIntegratedCalendarEvents;

    protected CalendarComponentBase(String componentName) {
        super(componentName);
    }

    public Set<CalendarDataSourceBase> getCalendarDataSources() {
        return new LinkedHashSet<>(calendarDataSources);
    }

    public void setCalendarDataSources(Set<CalendarDataSourceBase> calendarDataSources) {
        this.calendarDataSources.clear();
        if (calendarDataSources != null) {
            this.calendarDataSources.addAll(calendarDataSources);
        }
    }

    public void addCalendarDataSource(CalendarDataSourceBase calendarDataSource) {
        calendarDataSources.add(calendarDataSource);
    }

    public void setCalendarView(CalendarView calendarView) {
        this.calendarView = calendarView;
    }

    public void setCalendarDefaultStartTime(long calendarDefaultStartTime) {
        this.calendarDefaultStartTime = calendarDefaultStartTime;
    }

    public void setHideToolbar(boolean hideToolbar) {
        this.hideToolbar = hideToolbar;
    }

    public void setShowIntegratedCalendarEvents(boolean showIntegratedCalendarEvents) {
        this.showIntegratedCalendarEvents = showIntegratedCalendarEvents;
    }
}
