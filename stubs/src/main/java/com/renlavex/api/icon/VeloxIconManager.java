// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.icon;

import com.renlavex.api.user.User;

public interface VeloxIconManager {
    void deleteIcon(String iconId, User user);
}
