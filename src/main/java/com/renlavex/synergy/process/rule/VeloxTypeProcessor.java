/*
 * Applies a batch of synergy changes to the VeloxType held by a TypeFunctionTerm. Each change is
 * split into attributes and sub-changes. A deletion clears the term's type. Any other change
 * builds a fresh VeloxType from the DataTypeName and RelationType attributes and passes its
 * VeloxElnEntry sub-changes to a separate entry processor. Any other kind of sub-change stops the
 * build with an exception.
 */
package com.renlavex.synergy.process.rule;

import com.google.common.collect.Multimap;
import com.renlavex.api.rulesengine.components.VeloxType;
import com.renlavex.api.rulesengine.terms.TypeFunctionTerm;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.synergy.pojo.change.ChangeType;
import com.renlavex.synergy.pojo.change.SynergyChange;
import com.renlavex.synergy.process.FullChangeInfo;
import com.renlavex.synergy.process.SynergyChangeProcessor;

import java.util.Collection;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class VeloxTypeProcessor extends SynergyChangeProcessor {

	private final VeloxElnEntryProcessor veloxElnEntryProcessor;
	
	public VeloxTypeProcessor(ExemplarContext exemplarContext) throws Throwable {
		super(exemplarContext);
		veloxElnEntryProcessor = new VeloxElnEntryProcessor(exemplarContext);
	}

	/**
	 * Each change replaces the term's type outright, so when the collection holds several changes,
	 * the last one in iteration order decides the result.
	 */
	public void applyVeloxTypeChangesToSystem(TypeFunctionTerm term, Collection<SynergyChange> changes) {
        for (SynergyChange change : changes) {

            FullChangeInfo fullChangeInfo = separateSubChangesAndAttributes(change);

            if (fullChangeInfo.getChangeType() == ChangeType.DELETED) {
                term.setVeloxType(null);
            } else {
            	term.setVeloxType(makeVeloxType(fullChangeInfo));
            }
        }
	}

	public VeloxType makeVeloxType(FullChangeInfo fullChangeInfo) {
		Map<String, Object> attributes = fullChangeInfo.getAttributes();

		// The keys are removed from the attribute map rather than just read, which leaves only the
		// keys this method did not use in the map returned by getAttributes.
		String dataTypeName = getStringAttributeValue(attributes.remove("DataTypeName"));
		String relationTypeString = getStringAttributeValue(attributes.remove("RelationType"));

		VeloxType type = new VeloxType(parseRelationType(relationTypeString), dataTypeName);

        Multimap<String, SynergyChange> subChangesByType = fullChangeInfo.getSubChangesByType();
        // removeAll takes the VeloxElnEntry group out of the multimap, so the emptiness check
        // below sees only sub-change types left over after the entries are handled.
        veloxElnEntryProcessor.applyVeloxElnEntryChangesToSystem(type, subChangesByType.removeAll("VeloxElnEntry"));
        
        if (!subChangesByType.isEmpty()) {
            // Only the first leftover type name is reported, even if several unexpected types
            // remain.
            throw new IllegalStateException("Expected only VeloxElnEntry under VeloxType, but found '" + subChangesByType.keySet().iterator().next() + "'");
        }

		return type;
	}

	/**
	 * Matching ignores case, so "parent" and "PARENT" both give Parent, while null or any unlisted
	 * text throws.
	 */
	private VeloxType.RelationType parseRelationType(String relationTypeString) {
		if (StringUtils.equalsIgnoreCase(relationTypeString, "None")) {
			return VeloxType.RelationType.None;
		} else if (StringUtils.equalsIgnoreCase(relationTypeString, "Parent")) {
			return VeloxType.RelationType.Parent;
		} else if (StringUtils.equalsIgnoreCase(relationTypeString, "Child")) {
			return VeloxType.RelationType.Child;
		} else if (StringUtils.equalsIgnoreCase(relationTypeString, "Ancestor")) {
			return VeloxType.RelationType.Ancestor;
		} else if (StringUtils.equalsIgnoreCase(relationTypeString, "Descendant")) {
			return VeloxType.RelationType.Descendant;
		} else {
			throw new IllegalStateException("Unknown RelationType: '" + relationTypeString + "' on VeloxType");
		}
	}
}
