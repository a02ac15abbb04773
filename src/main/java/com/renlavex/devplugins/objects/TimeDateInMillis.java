/*
 * Fixed durations in milliseconds, each built from the one declared before it, so DAY is 24 ×
 * 3,600,000 = 86,400,000.
 */
package com.renlavex.devplugins.objects;

public enum TimeDateInMillis {
    SECOND( 1000 ),
    MINUTE( 60 * SECOND.getMillis() ),
    HOUR( 60 * MINUTE.getMillis() ),
    DAY( 24 * HOUR.getMillis() ),
    WEEK( 7 * DAY.getMillis() ),
    /**
     * A flat 365 days; leap days are not counted.
     */
    YEAR( 365 * DAY.getMillis() );

    private long millis;

    TimeDateInMillis( long millis )
    {
        this.millis = millis;
    }

    public long getMillis()
    {
        return this.millis;
    }

}
