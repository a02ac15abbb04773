// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapiocspshared.studydesign;

import java.util.concurrent.TimeUnit;

/** Renders a treatment offset (milliseconds from study day 0) as a study day, e.g. "Day 3". */
public class TreatmentDayParserCriteria {

    /** "Day N" for whole days; a remainder is added as hours and minutes ("Day 2 6h"); null gives null. */
    public String render(Long milliseconds) {
        if (milliseconds == null) {
            return null;
        }
        long days = TimeUnit.MILLISECONDS.toDays(milliseconds);
        long rest = milliseconds - TimeUnit.DAYS.toMillis(days);
        String day = "Day " + days;
        return rest == 0 ? day : day + " " + new SamplingTimeParserCriteria().render(rest);
    }
}
