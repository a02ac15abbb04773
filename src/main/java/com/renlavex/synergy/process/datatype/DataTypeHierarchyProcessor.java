/*
 * Applies parent and child hierarchy changes for one data type definition. Each change's object
 * name encodes a direction and the other type's name. A NEW change builds a link from its
 * attributes, a CHANGED change updates the existing link found in that direction, and a DELETED
 * change removes a child link. Nested sub-changes are rejected, and unknown attributes on an
 * update are an error.
 */
package com.renlavex.synergy.process.datatype;

import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.datatype.DataTypeHierarchy;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.synergy.pojo.change.SynergyChange;
import com.renlavex.synergy.process.FullChangeInfo;
import com.renlavex.synergy.process.SynergyChangeProcessor;

import java.util.Collection;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class DataTypeHierarchyProcessor extends SynergyChangeProcessor {

	public DataTypeHierarchyProcessor(ExemplarContext exemplarContext) throws Throwable {
		super(exemplarContext);
	}

	public void applyHierarchyChangesToSystem(DataTypeDefinition typeDef, Collection<SynergyChange> changes) throws Throwable {
		for (SynergyChange change : changes) {
			String name = change.getChangedObjectName();
			// For example, "CHILD: Plate" splits into "CHILD" and "Plate", which gives parent
			// false. Any prefix other than PARENT, in any letter case, counts as a child. A name
			// without ": " has no second part, so indexing splitName[1] throws.
			String[] splitName = name.split(": ");
			boolean parent = StringUtils.equalsIgnoreCase(splitName[0], "PARENT");
			String otherTypeName = splitName[1];
			FullChangeInfo fullChangeInfo = separateSubChangesAndAttributes(change);
			// Hierarchy changes may not nest further changes, and any sub-change aborts the rest
			// of the loop.
			if (!fullChangeInfo.getSubChangesByType().isEmpty()) {
				throw new IllegalStateException("There should be no sub changes under DataTypeHierarchy");
			}
			switch (fullChangeInfo.getChangeType()) {
				case NEW :
					DataTypeHierarchy newHierarchy = createNewHierarchy(fullChangeInfo.getAttributes());
					//The other data type may already exist; only create it when missing
					if (typeMan.getDataTypeDefinition(otherTypeName) == null) {
						typeMan.createDataTypeDefinition(user, otherTypeName);
					}
					// The direction of the new link comes from its ParentDataTypeName and
					// ChildDataTypeName attributes, not from the name prefix.
					typeDef.setDataTypeHierarchy(newHierarchy, user);
					break;
				case CHANGED :
					DataTypeHierarchy hierarchy;
					if (parent) {
						hierarchy = typeDef.getParentDataTypeHierarchy(otherTypeName, user);
					} else {
						hierarchy = typeDef.getChildDataTypeHierarchy(otherTypeName, user);
					}
					setAttributesOnHierarchy(hierarchy, fullChangeInfo.getAttributes());
					// Re-set the hierarchy to ensure modification
					typeDef.setDataTypeHierarchy(hierarchy, user);
					break;
				case DELETED :
					// Only delete top-down hierarchies
					if (!parent) {
						DataTypeDefinition delChildType = typeMan.getDataTypeDefinition(otherTypeName);
						// If the child type is already deleted, ignore it
						if (delChildType != null) {
							typeDef.removeChild(delChildType, user);
						}
					}
					break;
				default :
					// Do nothing
			}
		}
	}

	/**
	 * Builds the link entirely from the change's attributes. Note that the DataTypeHierarchy
	 * constructor takes the child name before the parent name.
	 */
	private DataTypeHierarchy createNewHierarchy(Map<String, Object> attributes) {
		String parentTypeName = getStringAttributeValue(attributes.get("ParentDataTypeName"));
		String childTypeName = getStringAttributeValue(attributes.get("ChildDataTypeName"));
		boolean underMany = getBooleanAttributeValue(attributes.get("UnderMany"));
		boolean singleChild = getBooleanAttributeValue(attributes.get("SingleChild"));
		return new DataTypeHierarchy(childTypeName, parentTypeName, underMany, singleChild);
	}

	/**
	 * Only UnderMany and SingleChild are applied, and the continue moves on to the next entry. Any
	 * other attribute name aborts partway through, after the earlier attributes have already been
	 * set on the hierarchy.
	 */
	private void setAttributesOnHierarchy(DataTypeHierarchy hierarchy, Map<String, Object> attributes) {
		for (Map.Entry<String, Object> attributesEntrySet : attributes.entrySet()) {
			String attributeName = attributesEntrySet.getKey();
			Object value = attributesEntrySet.getValue();
			switch (attributeName) {
				case "UnderMany" :
					hierarchy.setUnderMany(getBooleanAttributeValue(value));
					break;
				case "SingleChild" :
					hierarchy.setSingleChild(getBooleanAttributeValue(value));
					break;
				case "ParentDataTypeName" :
				case "ChildDataTypeName" :
					// Type names are not changed here
					continue;
				default :
					throw new IllegalStateException("Unknown attribute '" + attributeName + "' to set on a DataTypeHierarchy");
			}
		}
	}

}
