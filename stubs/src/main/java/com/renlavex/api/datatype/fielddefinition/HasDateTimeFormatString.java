// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.datatype.fielddefinition;

/** A field shown with a date/time format pattern (e.g. "MM/dd/yyyy HH:mm"). */
public interface HasDateTimeFormatString {
    void setDateTimeFormat(String dateTimeFormat);
}
