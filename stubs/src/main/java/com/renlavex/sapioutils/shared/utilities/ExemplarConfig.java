// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapioutils.shared.utilities;

import java.rmi.RemoteException;
import java.util.List;

import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.util.ServerException;
import com.renlavex.sapioutils.shared.managers.ManagerBase;

/** The system's Exemplar configuration, kept in the single record of data type ExemplarConfig. */
public class ExemplarConfig extends ManagerBase {

    private static final String DATA_TYPE_NAME = "ExemplarConfig";
    private static final String SAMPLE_DELIMITER_FIELD = "SampleDelimiter";
    /** Used when the configuration record or its delimiter field is missing or blank. */
    private static final String DEFAULT_SAMPLE_DELIMITER = "_";

    public String getSampleDelimiter() throws ServerException, RemoteException {
        List<DataRecord> configRecords = dataRecordManager.queryDataRecords(DATA_TYPE_NAME, null, user);
        if (configRecords != null && !configRecords.isEmpty()) {
            Object value = configRecords.get(0).getValue(SAMPLE_DELIMITER_FIELD, user);
            if (value != null && !value.toString().isEmpty()) {
                return value.toString();
            }
        }
        return DEFAULT_SAMPLE_DELIMITER;
    }
}
