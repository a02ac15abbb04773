// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapioutils.shared.utilities.dataentry;

public enum DataEntryReturnStatus {
    SUBMITTED,
    CANCELLED,
    REJECTED
}
