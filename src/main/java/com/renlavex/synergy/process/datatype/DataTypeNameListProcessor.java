/*
 * Applies nested changes to the list of data type names held by a HierarchyViewComponent. A
 * DataTypeNameList entry may carry only DataTypeName sub-changes and no attributes of its own.
 * Each DataTypeName change then adds, swaps or removes one name on the component.
 */
package com.renlavex.synergy.process.datatype;

import com.google.common.collect.Multimap;
import com.renlavex.api.datatype.datatypelayout.HierarchyViewComponent;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.synergy.pojo.change.SynergyChange;
import com.renlavex.synergy.process.FullChangeInfo;
import com.renlavex.synergy.process.SynergyChangeProcessor;

import java.util.Collection;

import org.apache.commons.lang3.StringUtils;

/**
 * Class to process {@link SynergyChange}s affecting a Data Type Name List in a
 * particular HierarchyViewComponent in a Data Type Layout.
 */
public class DataTypeNameListProcessor extends SynergyChangeProcessor {
    public DataTypeNameListProcessor(ExemplarContext exemplarContext) throws Throwable {
        super(exemplarContext);
    }

    /**
     * Each list-level change is only a container. Attributes on it, or any sub-tag other than
     * DataTypeName (matched ignoring case), raise IllegalStateException.
     */
    public void applyDataTypeNameListChangeToSystem(HierarchyViewComponent component, Collection<SynergyChange> changes) {
        for (SynergyChange change : changes) {
            FullChangeInfo fullChangeInfo = this.separateSubChangesAndAttributes(change);
            Multimap<String, SynergyChange> subChanges = fullChangeInfo.getSubChangesByType();
            if (!fullChangeInfo.getAttributes()
                    .isEmpty()) {
                throw new IllegalStateException("Shouldn't have attributes on a DataTypeNameList");
            }

            for (String xmlTag : subChanges.keySet()) {
                if (StringUtils.equalsIgnoreCase(xmlTag, "DataTypeName")) {
                    this.handleDataTypeNameChanges(component, subChanges.get(xmlTag));
                } else {
                    throw new IllegalStateException("Found '"
                            + xmlTag + "' under DataTypeNameList - only expecting DataTypeName");
                }
            }
        }
    }

    /**
     * Each DataTypeName change must be a leaf with no sub-changes. Its new name comes from its
     * DataTypeName attribute, and its own change type selects the action.
     */
    private void handleDataTypeNameChanges(HierarchyViewComponent component, Collection<SynergyChange> changes) {
        for (SynergyChange change : changes) {
            FullChangeInfo fullChangeInfo = this.separateSubChangesAndAttributes(change);
            if (!fullChangeInfo.getSubChangesByType()
                    .isEmpty()) {
                throw new IllegalStateException("Shouldn't have subTypes under DataTypeName");
            }

            String dataTypeName = getStringAttributeValue(fullChangeInfo.getAttributes()
                    .get("DataTypeName"));
            switch (change.getChangeType()) {
                case NEW -> component.addHierarchyNodeDataType(dataTypeName);

                // A rename is done as remove-then-add. The old name is read from the original
                // attribute value of the first nested change, so a CHANGED entry must have at
                // least one nested change.
                case CHANGED -> {
                    // need to remove the original and then re-add the new
                    String oldName = getStringAttributeValue(change.getNestedChanges()
                            .get(0)
                            .getOriginalAttributeValue());

                    component.removeDataTypeReferences(oldName);
                    component.addHierarchyNodeDataType(dataTypeName);
                }

                // For a delete, the DataTypeName attribute holds the name to remove.
                case DELETED -> component.removeDataTypeReferences(dataTypeName);
            }
        }
    }
}
