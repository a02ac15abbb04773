/*
 * Enumerates two database kinds, MY_SQL and ORACLE, as fixed constants.
 */
package com.renlavex.devplugins.constant;

public enum DatabaseType {
    MY_SQL,
    ORACLE
}
