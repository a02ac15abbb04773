// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.util;

import java.util.ArrayList;
import java.util.List;

public class ShowListDialogCriteria<T> {
    private final List<T> itemList;
    private final boolean multiSelect;
    private final List<T> preselectedValues;

    private ShowListDialogCriteria(List<T> itemList, boolean multiSelect, List<T> preselectedValues) {
        this.itemList = itemList;
        this.multiSelect = multiSelect;
        this.preselectedValues = preselectedValues;
    }

    public static <T> Builder<T> builder() {
        return new Builder<>();
    }

    public List<T> getItemList() {
        return itemList;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public List<T> getPreselectedValues() {
        return preselectedValues;
    }

    public static class Builder<T> {
        private List<T> itemList = new ArrayList<>();
        private boolean multiSelect;
        private List<T> preselectedValues = new ArrayList<>();

        /**
         * Sets the items; the builder takes the items' type, so an untyped builder() chain
         * still builds a criteria of that type.
         */
        @SuppressWarnings("unchecked")
        public <U> Builder<U> itemList(List<? extends U> items) {
            Builder<U> typed = (Builder<U>) this;
            typed.itemList = new ArrayList<>(items);
            return typed;
        }

        public Builder<T> multiSelect(boolean multiSelect) {
            this.multiSelect = multiSelect;
            return this;
        }

        public Builder<T> preselectedValues(List<? extends T> preselectedValues) {
            this.preselectedValues = new ArrayList<>(preselectedValues);
            return this;
        }

        public ShowListDialogCriteria<T> build() {
            return new ShowListDialogCriteria<>(itemList, multiSelect, preselectedValues);
        }
    }
}
