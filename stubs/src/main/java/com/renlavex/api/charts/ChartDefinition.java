// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.charts;

import java.io.Serializable;

/** One chart of a dashboard; T is the chart's own settings type. */
public class ChartDefinition<T> implements Serializable {
    private final String displayName;
    private boolean skipDataRecordUpdates;

    public ChartDefinition(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isSkipDataRecordUpdates() {
        return skipDataRecordUpdates;
    }

    public void setSkipDataRecordUpdates(boolean skipDataRecordUpdates) {
        this.skipDataRecordUpdates = skipDataRecordUpdates;
    }
}
