// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.system;

import com.renlavex.api.synergy.SynergyData;
import com.renlavex.api.user.User;

import java.util.Map;

/**
 * Preferences and system-wide settings. As an int, the preference type is 0 user, 1 group,
 * 2 system, 3 workflow; the id names the user, group, system ("0") or active workflow.
 */
public interface SystemManager {

    Map<String, String> getPreferences(int prefType, String id);

    Map<String, String> getPreferences(VeloxPrefType prefType, String id, User user);

    void setPreferences(int prefType, String id, Map<String, String> preferences);

    void setPreferences(VeloxPrefType prefType, String id, Map<String, String> preferences, User user);

    void setPreference(VeloxPrefType prefType, String id, String key, String value, User user);

    void deletePreference(int prefType, String id, String key);

    void deletePreference(VeloxPrefType prefType, String id, String key, User user);

    String getSystemPref(String id, String key);

    void setSystemPref(String id, String key, String value);

    SynergyData createSynergyData(User user);
}
