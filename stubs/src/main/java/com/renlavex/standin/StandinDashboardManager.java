// Part of the stand-in for the LIMS host: the dashboards of the in-memory system.
package com.renlavex.standin;

import com.renlavex.api.charts.DashboardDefinition;
import com.renlavex.api.charts.DashboardManager;
import com.renlavex.api.charts.DashboardScope;
import com.renlavex.api.user.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** The system's dashboards by GUID: listed by scope, stored (replacing the one of that GUID) and deleted. */
class StandinDashboardManager implements DashboardManager {
    private final StandinConfigParts parts;

    StandinDashboardManager(StandinSystem system) {
        this.parts = system.configParts;
    }

    @Override
    public List<DashboardDefinition> getDashboards(Set<DashboardScope> scopes, User user) {
        List<DashboardDefinition> dashboards = new ArrayList<>(parts.dashboards.values());
        dashboards.removeIf(dashboard -> !scopes.contains(dashboard.getDashboardScope()));
        return dashboards;
    }

    @Override
    public void storeDashboardDefinition(DashboardDefinition dashboardDefinition, User user) {
        parts.dashboards.put(dashboardDefinition.getDashboardGuid(), dashboardDefinition);
    }

    @Override
    public void deleteDashboardDefinition(String dashboardGuid, User user) {
        parts.dashboards.remove(dashboardGuid);
    }
}
