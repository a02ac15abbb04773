// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.datamanager;

import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.user.User;
import com.renlavex.api.util.ClientCallbackRMI;

import java.util.List;

public interface DataManager {
    List<DataRecord> importFromCsv(User user, byte[] csvBytes, String fileName, CsvImportCriteria criteria,
            ClientCallbackRMI clientCallback);

    byte[] exportToXml(User user, String fileName, DataRecord[] rootRecords, boolean includeChildren,
            ClientCallbackRMI clientCallback);

    void importFromXml(User user, DataRecord parentRecord, byte[] xmlBytes, String fileName, boolean overwrite,
            ClientCallbackRMI clientCallback);
}
