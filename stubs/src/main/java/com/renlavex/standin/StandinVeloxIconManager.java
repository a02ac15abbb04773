// Part of the stand-in for the LIMS host: the icons of the in-memory system.
package com.renlavex.standin;

import com.renlavex.api.icon.VeloxIconManager;
import com.renlavex.api.user.User;

/** The system's icons, deleted by icon id. */
class StandinVeloxIconManager implements VeloxIconManager {
    private final StandinConfigParts parts;

    StandinVeloxIconManager(StandinSystem system) {
        this.parts = system.configParts;
    }

    @Override
    public void deleteIcon(String iconId, User user) {
        parts.icons.remove(iconId);
    }
}
