// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.plugin.directive;

import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.plugin.PluginDirective;

import java.util.ArrayList;
import java.util.List;

public class DataRecordTableDirective implements PluginDirective {
    private final List<DataRecord> dataRecordList;

    public DataRecordTableDirective(List<DataRecord> dataRecordList) {
        this.dataRecordList = new ArrayList<>(dataRecordList);
    }

    public List<DataRecord> getDataRecordList() {
        return dataRecordList;
    }
}
