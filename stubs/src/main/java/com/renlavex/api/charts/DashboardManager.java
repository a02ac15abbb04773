// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.charts;

import com.renlavex.api.user.User;

import java.util.List;
import java.util.Set;

public interface DashboardManager {
    List<DashboardDefinition> getDashboards(Set<DashboardScope> scopes, User user);

    void storeDashboardDefinition(DashboardDefinition dashboardDefinition, User user);

    void deleteDashboardDefinition(String dashboardGuid, User user);
}
