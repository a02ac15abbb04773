// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapio.commons.exemplar.process;

public enum ProcessStatus {
    IN_PROCESS, COMPLETED, CANCELLED
}
