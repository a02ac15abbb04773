// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.gwt.client.base.data.datafield;

public class VeloxDoubleField {

    /** Largest magnitude an Oracle NUMBER column holds (just under 1E126). */
    public static final double ORACLE_APPROX_MAX_NUMBER = 9.999999999999999E125;
}
