// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.datarecord;

import com.renlavex.api.access.DataRecordACL;
import com.renlavex.api.sqlbuilder.Column;
import com.renlavex.api.sqlbuilder.SqlBuilder;
import com.renlavex.api.user.User;
import com.renlavex.api.util.ClientCallbackRMI;

import java.util.List;
import java.util.Map;

/**
 * Queries, creates and changes records, and stores the pending changes.
 */
public interface DataRecordManager {

    /** Records of the type matching the SQL-like where clause (e.g. "Process.ProcessName = 'x'"); null means all. */
    List<DataRecord> queryDataRecords(String dataTypeName, String whereClause, User user);

    /** Records of the type whose field holds one of the values. */
    List<DataRecord> queryDataRecords(String dataTypeName, String dataFieldName, List<?> values, User user);

    List<DataRecord> getAllRecordsOfType(String dataTypeName, User user);

    DataRecord querySystemForRecordId(long recordId, User user);

    DataRecord querySystemForRecord(long recordId, String dataTypeName, User user);

    List<Map<Column, Object>> queryDatabase(SqlBuilder sqlBuilder, User user);

    List<Object> getValueList(List<DataRecord> records, String dataFieldName, User user);

    List<Map<String, Object>> getFieldsForRecords(List<DataRecord> records, User user);

    void setFieldsForRecords(List<DataRecord> records, List<Map<String, Object>> fieldMapList, User user);

    List<DataRecord> addDataRecords(String dataTypeName, List<Map<String, Object>> fieldMapList, User user);

    /** Entry k of childListList becomes children of entry k of parentList. */
    void addChildren(List<DataRecord> parentList, List<List<DataRecord>> childListList, User user);

    /** Entry k of childListList stops being children of entry k of parentList. */
    void removeChildren(List<DataRecord> parentList, List<List<DataRecord>> childListList, User user);

    /** Entry k holds the parents of the given type of record k. */
    List<List<DataRecord>> getParentsOfType(List<DataRecord> records, String parentDataTypeName, User user);

    List<DataRecordACL> getDataRecordACL(List<DataRecord> records, User user);

    void revertDataRecordACL(List<DataRecord> records, User user);

    void storeAndCommit(String reason, ClientCallbackRMI clientCallback, User user);
}
