// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.rulesengine;

public enum DateMacro {
    April, August, December, February, January, July, June, LastMonth, LastXDays, LastYear, March, May, NextMonth, NextXDays, NextYear, November, October, September, ThisMonth, ThisWeek, ThisYear, Today
}
