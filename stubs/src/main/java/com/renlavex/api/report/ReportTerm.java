// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.report;

public class ReportTerm {
    public static final int GREATER_THAN_OPERATOR = 0;
    public static final int LESS_THAN_OPERATOR = 1;
    public static final int EQUAL_TO_OPERATOR = 2;
    public static final int NOT_EQUAL_TO_OPERATOR = 3;
    public static final int AND_OPERATOR = 4;
    public static final int OR_OPERATOR = 5;
    public static final int NOT_OPERATOR = 6;
    public static final int GREATER_THAN_OR_EQUAL_OPERATOR = 7;
    public static final int LESS_THAN_OR_EQUAL_OPERATOR = 8;

    private String dataTypeName;
    private String dataFieldName;
    private int operator;
    private String value;
    private boolean negated;
    private ReportTerm leftChild;
    private ReportTerm rightChild;

    /** A leaf term: dataTypeName.dataFieldName operator value. */
    public ReportTerm(String dataTypeName, String dataFieldName, int operator, String value) {
        this.dataTypeName = dataTypeName;
        this.dataFieldName = dataFieldName;
        this.operator = operator;
        this.value = value;
    }

    /** A composite term: leftChild operator (AND/OR) rightChild. */
    public ReportTerm(ReportTerm leftChild, int operator, ReportTerm rightChild) {
        this.leftChild = leftChild;
        this.operator = operator;
        this.rightChild = rightChild;
    }

    public ReportTerm and(ReportTerm other) {
        return new ReportTerm(this, AND_OPERATOR, other);
    }

    public String getDataTypeName() {
        return dataTypeName;
    }

    public String getDataFieldName() {
        return dataFieldName;
    }

    public int getOperator() {
        return operator;
    }

    public String getValue() {
        return value;
    }

    public boolean isNegated() {
        return negated;
    }

    public void setNegated(boolean negated) {
        this.negated = negated;
    }

    public ReportTerm getLeftChild() {
        return leftChild;
    }

    public ReportTerm getRightChild() {
        return rightChild;
    }
}
