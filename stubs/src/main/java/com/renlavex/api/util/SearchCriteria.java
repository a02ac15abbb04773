// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.util;

import java.util.EnumSet;
import java.util.Set;

public class SearchCriteria {
    private final boolean multiSelect;
    private final boolean showCreateNewOption;
    private final Set<SearchType> enabledSearchTypeSet;

    private SearchCriteria(boolean multiSelect, boolean showCreateNewOption, Set<SearchType> enabledSearchTypeSet) {
        this.multiSelect = multiSelect;
        this.showCreateNewOption = showCreateNewOption;
        this.enabledSearchTypeSet = enabledSearchTypeSet;
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public boolean isShowCreateNewOption() {
        return showCreateNewOption;
    }

    public Set<SearchType> getEnabledSearchTypeSet() {
        return enabledSearchTypeSet;
    }

    public enum SearchType {
    }

    public static class Builder {
        private boolean multiSelect;
        private boolean showCreateNewOption;
        private Set<SearchType> enabledSearchTypeSet = EnumSet.noneOf(SearchType.class);

        public Builder multiSelect(boolean multiSelect) {
            this.multiSelect = multiSelect;
            return this;
        }

        public Builder showCreateNewOption(boolean showCreateNewOption) {
            this.showCreateNewOption = showCreateNewOption;
            return this;
        }

        public Builder enabledSearchTypeSet(Set<SearchType> enabledSearchTypeSet) {
            this.enabledSearchTypeSet = enabledSearchTypeSet;
            return this;
        }

        public SearchCriteria build() {
            return new SearchCriteria(multiSelect, showCreateNewOption, enabledSearchTypeSet);
        }
    }
}
