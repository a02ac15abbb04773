// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.layout;

public enum CalendarView {
    DAY, LIST_DAY, LIST_WEEK, MONTH, WEEK
}
