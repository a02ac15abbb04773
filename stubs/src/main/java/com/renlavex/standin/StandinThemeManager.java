// Part of the stand-in for the LIMS host: the user and system themes of the in-memory system.
package com.renlavex.standin;

import com.renlavex.api.theming.SystemTheme;
import com.renlavex.api.theming.ThemeManager;
import com.renlavex.api.theming.UserTheme;
import com.renlavex.api.user.User;

import java.util.ArrayList;
import java.util.List;

/** The system's themes: user themes are deleted by id, system themes by name. */
class StandinThemeManager implements ThemeManager {
    private final StandinDataDesign design;

    StandinThemeManager(StandinSystem system) {
        this.design = system.design;
    }

    @Override
    public List<UserTheme> getUserThemeList(User user) {
        return new ArrayList<>(design.userThemes);
    }

    @Override
    public List<SystemTheme> getSystemThemeList(User user) {
        return new ArrayList<>(design.systemThemes);
    }

    @Override
    public SystemTheme getSystemTheme(String themeName, User user) {
        return design.systemThemes.stream().filter(theme -> theme.getThemeName().equals(themeName)).findFirst().orElse(null);
    }

    @Override
    public void deleteTheme(long themeId, User user) {
        design.userThemes.removeIf(theme -> theme.getThemeId() == themeId);
    }

    @Override
    public void deleteSystemTheme(String themeName, User user) {
        design.systemThemes.removeIf(theme -> theme.getThemeName().equals(themeName));
    }
}
