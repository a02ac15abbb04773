// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.sqlbuilder;

/** A join / where condition: left operator right (Column.equalTo gives one). */
public class Condition {
    public static final String EQUAL_TO = "=";

    private final Column left;
    private final String operator;
    private final Column right;

    public Condition(Column left, String operator, Column right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    public Column getLeft() {
        return left;
    }

    public String getOperator() {
        return operator;
    }

    public Column getRight() {
        return right;
    }

    @Override
    public String toString() {
        return left + " " + operator + " " + right;
    }
}
