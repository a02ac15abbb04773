// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.eln.experimententry;

import java.util.Collection;
import java.util.LinkedHashSet;

/** One entry of a template experiment. The kinds with extra state are subclasses. */
public class TemplateEntry extends EnbEntry {

    private String entryInitializationText;

    public TemplateEntry(EnbEntryType enbEntryType, Long experimentEntryId, String experimentEntryName,
            String dataTypeName) {
        super(enbEntryType, experimentEntryId, experimentEntryName, dataTypeName);
    }

    public String getEntryInitializationText() {
        return entryInitializationText;
    }

    public void setEntryInitializationText(String entryInitializationText) {
        this.entryInitializationText = entryInitializationText;
    }

    /** Replaces the ids of the entries this entry depends on. */
    public void setDependencyIdList(Collection<Long> dependencyIdList) {
        setDependencySet(dependencyIdList == null ? null : new LinkedHashSet<>(dependencyIdList));
    }
}
