// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.datarecord;

import com.renlavex.api.user.User;

/**
 * The server's audit log, with rows tied to a record.
 */
public interface AuditLog {

    void logInfo(String message, DataRecord dataRecord, User user);

    void logWarning(String message, DataRecord dataRecord, User user);

    void logError(String message, DataRecord dataRecord, User user);
}
