/*
 * Applies tab definition changes to a DataTypeLayout and passes each tab's DataTypeLayoutComponent
 * sub-changes on to a component processor. New tabs are built from the change's object name and
 * TabDisplayName, existing tabs are looked up by that name, and deletes remove them by name.
 * Sub-changes are applied to the tab before the tab is stored back on the layout with
 * setDataTypeTabDefinition.
 */
package com.renlavex.synergy.process.datatype;

import com.google.common.collect.Multimap;
import com.renlavex.api.datatype.datatypelayout.DataTypeLayout;
import com.renlavex.api.datatype.datatypelayout.DataTypeTabDefinition;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.synergy.pojo.change.SynergyChange;
import com.renlavex.synergy.process.FullChangeInfo;
import com.renlavex.synergy.process.SynergyChangeProcessor;

import java.util.Collection;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Class to process {@link SynergyChange}s affecting a DataTypeTabDefinition in
 * a Data Type Layout.
 */
public class DataTypeTabDefinitionProcessor extends SynergyChangeProcessor {
    /**
     * Receives the parent layout together with the tab, so component changes can refer to both.
     */
    private final DataTypeLayoutComponentProcessor layoutComponentProcessor;

    public DataTypeTabDefinitionProcessor(ExemplarContext exemplarContext) throws Throwable {
        super(exemplarContext);

        this.layoutComponentProcessor = new DataTypeLayoutComponentProcessor(exemplarContext);
    }

    public void applyTabDefinitionChangesToSystem(DataTypeLayout layout, Collection<SynergyChange> changes)
            throws Throwable {
        for (SynergyChange change : changes) {
            FullChangeInfo fullChangeInfo = this.separateSubChangesAndAttributes(change);

            // Dispatches on the change type held in the separated change info.
            switch (fullChangeInfo.getChangeType()) {
                case NEW -> {
                    String displayName = getStringAttributeValue(fullChangeInfo.getAttributes()
                            .get("TabDisplayName"));

                    // The tab name comes from the change's object name, which is why setAttributes
                    // skips a TabName attribute.
                    DataTypeTabDefinition newTabDef = new DataTypeTabDefinition(fullChangeInfo.getObjectName(), displayName);
                    this.setAttributes(fullChangeInfo.getAttributes(), newTabDef);
                    this.handleSubChanges(layout, newTabDef, fullChangeInfo.getSubChangesByType());
                    layout.setDataTypeTabDefinition(newTabDef);
                }

                case CHANGED -> {
                    // The existing tab is found by object name, edited in place, and then set on
                    // the layout again.
                    DataTypeTabDefinition tabDef = layout.getDataTypeTabDefinition(fullChangeInfo.getObjectName());
                    this.setAttributes(fullChangeInfo.getAttributes(), tabDef);
                    this.handleSubChanges(layout, tabDef, fullChangeInfo.getSubChangesByType());
                    layout.setDataTypeTabDefinition(tabDef);
                }

                // Deletion uses only the object name; attributes and sub-changes of the entry are
                // not read.
                case DELETED -> layout.removeDataTypeTabDefinition(fullChangeInfo.getObjectName());
            }
        }
    }

    /**
     * TabDisplayName and TabOrder are the only attributes written. TabOrder goes through the
     * inherited integer conversion.
     */
    private void setAttributes(Map<String, Object> attributes, DataTypeTabDefinition tabDef) {
        for (Map.Entry<String, Object> attributesEntrySet : attributes.entrySet()) {
            String attributeName = attributesEntrySet.getKey();
            Object value = attributes.get(attributeName);

            switch (attributeName) {
                case "TabDisplayName" -> tabDef.setTabDisplayName(getStringAttributeValue(value));
                case "TabOrder" -> tabDef.setTabOrder(getIntAttributeValue(value));

                // the tab name is not changed here
                case "TabName" -> {
                }

                // Any attribute other than the three names above aborts the tab change, which the
                // layout processor then wraps with the failing change.
                default ->
                    throw new IllegalStateException("Unknown attribute '" + attributeName + "' on DataTypeTabDefinition");
            }
        }
    }

    /**
     * Tags are compared ignoring case, and all changes under DataTypeLayoutComponent are passed on
     * in one call.
     */
    private void handleSubChanges(DataTypeLayout layout, DataTypeTabDefinition tabDef,
            Multimap<String, SynergyChange> subChanges) throws Throwable {
        for (String xmlTag : subChanges.keySet()) {
            if (StringUtils.equalsIgnoreCase(xmlTag, "DataTypeLayoutComponent")) {
                this.layoutComponentProcessor.applyLayoutComponentChangesToSystem(layout, tabDef,
                        subChanges.get(xmlTag));
            } else {
                throw new IllegalStateException("Unknown subtype of DataTypeTabDefinition: '" + xmlTag + "'");
            }
        }
    }
}
