// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.rulesengine;

import java.util.HashMap;
import java.util.Map;

public abstract class VeloxActionBase {
    private String actionName;
    private String description;
    private Map<String, String> actionDetailMap = new HashMap<>();

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Map<String, String> getActionDetailMap() {
        return actionDetailMap;
    }

    public void setActionDetailMap(Map<String, String> actionDetailMap) {
        this.actionDetailMap = actionDetailMap;
    }

    public void addActionDetail(String fieldName, String fieldValue) {
        actionDetailMap.put(fieldName, fieldValue);
    }

    public void removeActionDetail(String fieldName) {
        actionDetailMap.remove(fieldName);
    }
}
