// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.report;

/** Builds a leaf ReportTerm: RawTerm.field(type, field).equalTo().value(v). */
public class RawTerm {
    private final String dataTypeName;
    private final String dataFieldName;
    private int operator = ReportTerm.EQUAL_TO_OPERATOR;

    private RawTerm(String dataTypeName, String dataFieldName) {
        this.dataTypeName = dataTypeName;
        this.dataFieldName = dataFieldName;
    }

    public static RawTerm field(String dataTypeName, String dataFieldName) {
        return new RawTerm(dataTypeName, dataFieldName);
    }

    public RawTerm equalTo() {
        this.operator = ReportTerm.EQUAL_TO_OPERATOR;
        return this;
    }

    public ReportTerm value(String value) {
        return new ReportTerm(dataTypeName, dataFieldName, operator, value);
    }
}
