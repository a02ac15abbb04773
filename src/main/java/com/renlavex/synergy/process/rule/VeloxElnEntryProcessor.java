/*
 * Turns ELN-entry changes into a VeloxElnEntry reference and attaches it to either a function term
 * or a Velox type. Each change either clears the reference (DELETED) or replaces it with a new
 * entry built from EntryName and DataTypeName. handleVeloxElnEntry rejects any other attribute and
 * any sub-change.
 */
package com.renlavex.synergy.process.rule;

import com.renlavex.api.rulesengine.components.VeloxElnEntry;
import com.renlavex.api.rulesengine.components.VeloxType;
import com.renlavex.api.rulesengine.terms.ElnEntryFunctionTerm;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.synergy.pojo.change.ChangeType;
import com.renlavex.synergy.pojo.change.SynergyChange;
import com.renlavex.synergy.process.FullChangeInfo;
import com.renlavex.synergy.process.SynergyChangeProcessor;

import java.util.Collection;
import java.util.Map;

public class VeloxElnEntryProcessor extends SynergyChangeProcessor {

    public VeloxElnEntryProcessor(final ExemplarContext exemplarContext) throws Throwable {
        super(exemplarContext);
    }

    public void applyVeloxElnEntryChangesToSystem(final ElnEntryFunctionTerm term, final Collection<SynergyChange> changes) {
        // When the collection holds several changes, each one overwrites the previous, so the last
        // change decides the result.
        for (SynergyChange change : changes) {
            FullChangeInfo fullChangeInfo = separateSubChangesAndAttributes(change);
            // Every type other than DELETED, including CHANGED, builds a fresh entry instead of
            // editing the old one.
            if (fullChangeInfo.getChangeType() == ChangeType.DELETED) {
                term.setVeloxElnEntry(null);
            } else {
                VeloxElnEntry entry = handleVeloxElnEntry(fullChangeInfo);
                term.setVeloxElnEntry(entry);
            }
        }
    }

    public void applyVeloxElnEntryChangesToSystem(final VeloxType veloxType, final Collection<SynergyChange> changes) {
        for (SynergyChange change : changes) {
            FullChangeInfo fullChangeInfo = separateSubChangesAndAttributes(change);
            if (fullChangeInfo.getChangeType() == ChangeType.DELETED) {
                // This overload follows the same flow as the term overload above, but writes
                // through setSourceEntry on the Velox type.
                veloxType.setSourceEntry(null);
            } else {
                VeloxElnEntry entry = handleVeloxElnEntry(fullChangeInfo);
                veloxType.setSourceEntry(entry);
            }
        }
    }

    public VeloxElnEntry handleVeloxElnEntry(final FullChangeInfo fullChangeInfo) {
        Map<String, Object> attributes = fullChangeInfo.getAttributes();
        // remove both reads the value and drops the key, so the emptiness check below sees only
        // leftover attributes. This also mutates the map held inside fullChangeInfo.
        String entryName = getStringAttributeValue(attributes.remove("EntryName"));
        String dataTypeName = getStringAttributeValue(attributes.remove("DataTypeName"));

        if (!attributes.isEmpty()) {
            throw new IllegalStateException(
                    "Unknown attribute '" + attributes.keySet().iterator().next() + "' found on VeloxElnEntry");
        }
        if (!fullChangeInfo.getSubChangesByType().isEmpty()) {
            throw new IllegalStateException(
                    "Expecting no subChanges under VeloxElnEntry, but found '"
                            + fullChangeInfo.getSubChangesByType().keySet().iterator().next() + "'");
        }

        return new VeloxElnEntry(entryName, dataTypeName);
    }

}
