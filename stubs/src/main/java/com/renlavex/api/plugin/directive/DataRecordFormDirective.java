// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.plugin.directive;

import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.plugin.PluginDirective;

public class DataRecordFormDirective implements PluginDirective {
    private final DataRecord dataRecord;

    public DataRecordFormDirective(DataRecord dataRecord) {
        this.dataRecord = dataRecord;
    }

    public DataRecord getDataRecord() {
        return dataRecord;
    }
}
