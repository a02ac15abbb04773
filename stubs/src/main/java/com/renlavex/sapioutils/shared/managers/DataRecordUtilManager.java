// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapioutils.shared.managers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.renlavex.api.datarecord.DataRecord;

public class DataRecordUtilManager extends ManagerBase {

    public DataRecordUtilManager() {
    }

    public DataRecordUtilManager(ManagerContext managerContext) {
        setManagerContext(managerContext);
    }

    public static List<Long> getRecordIds(List<DataRecord> records) {
        List<Long> recordIds = new ArrayList<>();
        if (records != null) {
            for (DataRecord record : records) {
                recordIds.add(record.getRecordId());
            }
        }
        return recordIds;
    }

    public static Map<Long, DataRecord> mapRecordsByRecordId(List<DataRecord> records) {
        Map<Long, DataRecord> byRecordId = new LinkedHashMap<>();
        if (records != null) {
            for (DataRecord record : records) {
                byRecordId.put(record.getRecordId(), record);
            }
        }
        return byRecordId;
    }
}
