// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapiocspshared.studydesign;

import java.util.concurrent.TimeUnit;

/** Renders a sampling offset (milliseconds after dosing) as hours and minutes, e.g. "2h", "1h 30m", "45m". */
public class SamplingTimeParserCriteria {

    /** null gives null; 0 gives "0h". */
    public String render(Long milliseconds) {
        if (milliseconds == null) {
            return null;
        }
        long hours = TimeUnit.MILLISECONDS.toHours(milliseconds);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(milliseconds) - TimeUnit.HOURS.toMinutes(hours);
        if (minutes == 0) {
            return hours + "h";
        }
        return hours == 0 ? minutes + "m" : hours + "h " + minutes + "m";
    }
}
