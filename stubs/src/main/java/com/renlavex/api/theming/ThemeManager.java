// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.theming;

import com.renlavex.api.user.User;

import java.util.List;

public interface ThemeManager {
    List<UserTheme> getUserThemeList(User user);

    List<SystemTheme> getSystemThemeList(User user);

    SystemTheme getSystemTheme(String themeName, User user);

    void deleteTheme(long themeId, User user);

    void deleteSystemTheme(String themeName, User user);
}
