// Part of the stand-in for the LIMS host: the system's chart dashboards.
package com.renlavex.standin;

import com.renlavex.api.charts.ChartDefinition;
import com.renlavex.api.charts.DashboardDefinition;
import com.renlavex.api.charts.DashboardManager;
import com.renlavex.api.charts.DashboardScope;
import com.renlavex.api.user.User;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/** The dashboards of the given scopes; a stored dashboard replaces the one of its guid. */
class StandinDashboardManager implements DashboardManager {
    private final StandinSystem system;

    StandinDashboardManager(StandinSystem system) {
        this.system = system;
    }

    @Override
    public List<DashboardDefinition> getDashboards(Set<DashboardScope> scopes, User user) {
        return system.configParts.dashboards.values().stream().filter(d -> scopes.contains(d.getDashboardScope()))
                .map(d -> {
                    DashboardDefinition copy = new DashboardDefinition(d.getDashboardGuid(), d.getDisplayName(), d.getDashboardScope());
                    copy.setChartDefinitionList(d.getChartDefinitionList().stream().map(chart -> {
                        ChartDefinition<Object> copied = new ChartDefinition<>(chart.getDisplayName());
                        copied.setSkipDataRecordUpdates(chart.isSkipDataRecordUpdates());
                        return (ChartDefinition<?>) copied;
                    }).collect(Collectors.toList()));
                    return copy;
                }).collect(Collectors.toList());
    }

    @Override
    public void storeDashboardDefinition(DashboardDefinition dashboardDefinition, User user) {
        system.configParts.dashboards.put(dashboardDefinition.getDashboardGuid(), dashboardDefinition);
    }

    @Override
    public void deleteDashboardDefinition(String dashboardGuid, User user) {
        system.configParts.dashboards.remove(dashboardGuid);
    }
}
