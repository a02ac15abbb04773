/*
 * Applies a batch of change records to the tab definitions of one layout component, adding,
 * updating or removing each tab by the object name carried in its change. Each change is first
 * split into plain attributes and nested sub-changes. Attributes are copied onto the tab
 * definition, and nested layout components go to the supplied DataTypeLayoutComponentProcessor
 * together with the layout and the tab they belong to. New and changed tabs are written back to
 * the component only after their attributes and nested components are in place.
 */
package com.renlavex.synergy.process.datatype;

import com.google.common.collect.Multimap;
import com.renlavex.api.datatype.datatypelayout.DataTypeLayout;
import com.renlavex.api.datatype.datatypelayout.TabLayoutComponent;
import com.renlavex.api.datatype.datatypelayout.TabLayoutDefinition;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.synergy.pojo.change.SynergyChange;
import com.renlavex.synergy.process.FullChangeInfo;
import com.renlavex.synergy.process.SynergyChangeProcessor;

import java.util.Collection;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class TabLayoutDefinitionProcessor extends SynergyChangeProcessor {

    public TabLayoutDefinitionProcessor(ExemplarContext exemplarContext) throws Throwable {
        super(exemplarContext);
    }

    public void applyTabDefinitionChangesToSystem(DataTypeLayoutComponentProcessor layoutComponentProcessor,
                                                  DataTypeLayout layout, TabLayoutComponent tabLayoutComponent,
                                                  Collection<SynergyChange> synergyChanges) throws Throwable {
        // Changes are applied one at a time in collection order, so an exception on a later change
        // leaves the earlier ones already applied to the component.
        for (SynergyChange change : synergyChanges) {
            FullChangeInfo fullChangeInfo = separateSubChangesAndAttributes(change);
            String tabName = fullChangeInfo.getObjectName();
            switch (fullChangeInfo.getChangeType()) {
                case NEW: {
                    // The constructor needs the display name, so it is read here first;
                    // setAttributes then applies TabDisplayName again with the same value, along
                    // with the other attributes.
                    String displayName = getStringAttributeValue(fullChangeInfo.getAttributes().get("TabDisplayName"));
                    TabLayoutDefinition newTabLayoutDefinition = new TabLayoutDefinition(tabName, displayName);
                    setAttributes(fullChangeInfo.getAttributes(), newTabLayoutDefinition);
                    handleSubChanges(layoutComponentProcessor, layout, newTabLayoutDefinition, fullChangeInfo.getSubChangesByType());
                    tabLayoutComponent.setTabLayoutDefinition(newTabLayoutDefinition);
                    break;
                }
                case CHANGED: {
                    TabLayoutDefinition tabLayoutDefinition = tabLayoutComponent.getTabDefinition(tabName);
                    setAttributes(fullChangeInfo.getAttributes(), tabLayoutDefinition);
                    handleSubChanges(layoutComponentProcessor, layout, tabLayoutDefinition, fullChangeInfo.getSubChangesByType());
                    // Sub-changes are applied before this call, so the tab is written back
                    // together with its edited layout components.
                    tabLayoutComponent.setTabLayoutDefinition(tabLayoutDefinition);
                    break;
                }
                case DELETED: {
                    // A deletion uses only the tab name; any attributes or sub-changes on the
                    // record are ignored.
                    tabLayoutComponent.removeTabLayoutDefinition(tabName);
                    break;
                }
            }
        }
    }

    private void setAttributes(Map<String, Object> attributes, TabLayoutDefinition tabDef) {
        for (Map.Entry<String, Object> attributesEntrySet : attributes.entrySet()) {
            String attributeName = attributesEntrySet.getKey();
            Object value = attributes.get(attributeName);
            // Every key in the map must be one of the three names below; any other key throws,
            // which stops the remaining attributes and changes.
            switch (attributeName) {
                case "TabName":
                    break; //Skip With documentation: already set using the object name when created
                case "TabDisplayName":
                    tabDef.setTabDisplayName(getStringAttributeValue(value));
                    break;
                case "TabOrder":
                    tabDef.setTabOrder(getIntAttributeValue(value));
                    break;
                default:
                    throw new IllegalStateException("Unknown attribute '" + attributeName + "' on DataTypeTabDefinition");
            }
        }
    }

    private void handleSubChanges(DataTypeLayoutComponentProcessor layoutComponentProcessor, DataTypeLayout layout,
                                  TabLayoutDefinition tabDef,
                                  Multimap<String, SynergyChange> subChanges) throws Throwable {
        for (String xmlTag : subChanges.keySet()) {
            // The tag comparison ignores case, so "datatypelayoutcomponent" is accepted too, and
            // all changes grouped under that tag are handed over in a single call.
            if (StringUtils.equalsIgnoreCase(xmlTag, "DataTypeLayoutComponent")) {
                layoutComponentProcessor.applyLayoutComponentChangesToSystem(layout, tabDef, subChanges.get(xmlTag));
            } else {
                throw new IllegalStateException("Unknown subtype of DataTypeTabDefinition: '" + xmlTag + "'");
            }
        }
    }

}
