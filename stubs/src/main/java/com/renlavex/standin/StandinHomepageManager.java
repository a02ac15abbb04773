// Part of the stand-in for the LIMS host: the homepage layouts of the in-memory system.
package com.renlavex.standin;

import com.renlavex.api.homepage.HomepageManager;
import com.renlavex.api.homepage.layout.HomepageLayout;
import com.renlavex.api.user.User;

import java.util.ArrayList;
import java.util.List;

/** The system's homepage layouts, found and deleted by layout name. */
class StandinHomepageManager implements HomepageManager {
    private final StandinDataDesign design;

    StandinHomepageManager(StandinSystem system) {
        this.design = system.design;
    }

    @Override
    public List<HomepageLayout> getHomepageLayoutList(User user) {
        return new ArrayList<>(design.homepageLayouts);
    }

    @Override
    public HomepageLayout getHomepageLayout(String layoutName, User user) {
        return design.homepageLayouts.stream().filter(layout -> layout.getLayoutName().equals(layoutName)).findFirst().orElse(null);
    }

    @Override
    public void deleteHomepageLayout(String layoutName, User user) {
        design.homepageLayouts.removeIf(layout -> layout.getLayoutName().equals(layoutName));
    }
}
