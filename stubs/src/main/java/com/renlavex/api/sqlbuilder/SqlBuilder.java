// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.sqlbuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * SELECT columns FROM table [INNER JOIN table ON condition]... built up by chained calls; the
 * parts are kept for whoever runs the query.
 */
public class SqlBuilder {
    public static class Join {
        private final String joinType;
        private final Table table;
        private Condition condition;

        public Join(String joinType, Table table) {
            this.joinType = joinType;
            this.table = table;
        }

        public String getJoinType() {
            return joinType;
        }

        public Table getTable() {
            return table;
        }

        public Condition getCondition() {
            return condition;
        }

        public void setCondition(Condition condition) {
            this.condition = condition;
        }
    }

    public static final String INNER_JOIN = "INNER JOIN";

    private final List<Column> selectColumns = new ArrayList<>();
    private Table fromTable;
    private final List<Join> joins = new ArrayList<>();

    public SqlBuilder select(Column... columns) {
        selectColumns.addAll(Arrays.asList(columns));
        return this;
    }

    public SqlBuilder from(Table table) {
        this.fromTable = table;
        return this;
    }

    public SqlBuilder innerJoin(Table table) {
        joins.add(new Join(INNER_JOIN, table));
        return this;
    }

    /** Sets the condition of the join added last. */
    public SqlBuilder on(Condition condition) {
        if (joins.isEmpty()) {
            throw new IllegalStateException("on(...) without a join");
        }
        joins.get(joins.size() - 1).setCondition(condition);
        return this;
    }

    public List<Column> getSelectColumns() {
        return selectColumns;
    }

    public Table getFromTable() {
        return fromTable;
    }

    public List<Join> getJoins() {
        return joins;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("SELECT ");
        for (int i = 0; i < selectColumns.size(); i++) {
            sb.append(i == 0 ? "" : ", ").append(selectColumns.get(i));
        }
        sb.append(" FROM ").append(fromTable);
        for (Join join : joins) {
            sb.append(' ').append(join.getJoinType()).append(' ').append(join.getTable());
            if (join.getCondition() != null) {
                sb.append(" ON ").append(join.getCondition());
            }
        }
        return sb.toString();
    }
}
