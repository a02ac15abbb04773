// Part of the stand-in for the LIMS host: preferences of the in-memory system.
package com.renlavex.standin;

import com.renlavex.api.synergy.SynergyData;
import com.renlavex.api.system.SystemManager;
import com.renlavex.api.system.VeloxPrefType;
import com.renlavex.api.user.User;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Preference tables: int codes 0 user, 1 group, 2 system, 3 workflow. A user table is the acting
 * user's own, whatever id is given. Tables are handed out as copies and replaced on set.
 */
class StandinSystemManager implements SystemManager {
    private static final String[] TYPES = { "User", "Group", "System", "Workflow" };
    private final StandinSystem system;
    private final User user;

    StandinSystemManager(StandinSystem system, User user) {
        this.system = system;
        this.user = user;
    }

    private String key(int prefType, String id) {
        return TYPES[prefType] + ":" + (prefType == 0 ? user.getUsername() : id);
    }

    private static int code(VeloxPrefType prefType) {
        return switch (prefType) {
            case User -> 0;
            case Group -> 1;
            case System -> 2;
        };
    }

    @Override
    public Map<String, String> getPreferences(int prefType, String id) {
        return new LinkedHashMap<>(system.preferences.getOrDefault(key(prefType, id), Map.of()));
    }

    @Override
    public Map<String, String> getPreferences(VeloxPrefType prefType, String id, User user) {
        return getPreferences(code(prefType), id);
    }

    @Override
    public void setPreferences(int prefType, String id, Map<String, String> preferences) {
        system.preferences.put(key(prefType, id), new LinkedHashMap<>(preferences));
    }

    @Override
    public void setPreferences(VeloxPrefType prefType, String id, Map<String, String> preferences, User user) {
        setPreferences(code(prefType), id, preferences);
    }

    @Override
    public void setPreference(VeloxPrefType prefType, String id, String key, String value, User user) {
        system.preferences.computeIfAbsent(key(code(prefType), id), k -> new LinkedHashMap<>()).put(key, value);
    }

    @Override
    public void deletePreference(int prefType, String id, String key) {
        system.preferences.getOrDefault(key(prefType, id), new LinkedHashMap<>()).remove(key);
    }

    @Override
    public void deletePreference(VeloxPrefType prefType, String id, String key, User user) {
        deletePreference(code(prefType), id, key);
    }

    @Override
    public String getSystemPref(String id, String key) {
        return getPreferences(2, id).get(key);
    }

    @Override
    public void setSystemPref(String id, String key, String value) {
        system.preferences.computeIfAbsent(key(2, id), k -> new LinkedHashMap<>()).put(key, value);
    }

    @Override
    public SynergyData createSynergyData(User user) {
        return new StandinSynergyData(system);
    }
}
