// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.servermanager;

import java.util.ArrayList;
import java.util.List;

/**
 * A pick list: its id, name, description and entries in order.
 */
public class PickListConfig {
    private final int id;
    private final String pickListName;
    private String description;
    private List<String> entryList = new ArrayList<>();

    public PickListConfig(int id, String pickListName) {
        this.id = id;
        this.pickListName = pickListName;
    }

    public int getId() {
        return id;
    }

    public String getPickListName() {
        return pickListName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<String> getEntryList() {
        return entryList;
    }

    public void setEntryList(List<String> entryList) {
        this.entryList = new ArrayList<>(entryList);
    }
}
