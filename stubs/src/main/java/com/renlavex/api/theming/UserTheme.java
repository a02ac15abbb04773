// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.theming;

import java.io.Serializable;
import java.util.Date;

public class UserTheme implements Serializable {
    private final long themeId;
    private final String themeName;
    private final String displayName;
    private final String description;
    private final boolean defaultTheme;
    private final String createdBy;
    private final Date dateCreated;

    public UserTheme(long themeId, String themeName, String displayName, String description, boolean defaultTheme,
            String createdBy, Date dateCreated) {
        this.themeId = themeId;
        this.themeName = themeName;
        this.displayName = displayName;
        this.description = description;
        this.defaultTheme = defaultTheme;
        this.createdBy = createdBy;
        this.dateCreated = dateCreated;
    }

    public long getThemeId() {
        return themeId;
    }

    public String getThemeName() {
        return themeName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDescription() {
        return description;
    }

    public boolean isDefaultTheme() {
        return defaultTheme;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public Date getDateCreated() {
        return dateCreated;
    }
}
