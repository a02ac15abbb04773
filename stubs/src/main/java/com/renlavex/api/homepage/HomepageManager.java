// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.homepage;

import com.renlavex.api.homepage.layout.HomepageLayout;
import com.renlavex.api.user.User;

import java.util.List;

public interface HomepageManager {
    List<HomepageLayout> getHomepageLayoutList(User user);

    HomepageLayout getHomepageLayout(String layoutName, User user);

    void deleteHomepageLayout(String layoutName, User user);
}
