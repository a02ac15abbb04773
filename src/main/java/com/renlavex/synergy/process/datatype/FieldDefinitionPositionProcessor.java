/*
 * Applies FieldDefinitionPosition changes to a DataFormComponent inside a layout. Each change's
 * object name is used as the field name. When it matches the related-fields pattern, the data type
 * name in its second group is replaced by that type's id through the inherited type manager. The
 * converted name is then used to create, look up or remove the position on the component, and
 * position attributes are copied onto it by name.
 */
package com.renlavex.synergy.process.datatype;

import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.datatype.datatypelayout.DataFormComponent;
import com.renlavex.api.datatype.datatypelayout.DataTypeLayout;
import com.renlavex.api.datatype.fielddefinition.FieldDefinitionPosition;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.synergy.pojo.change.SynergyChange;
import com.renlavex.synergy.pojo.datatype.VeloxFieldDefinitionPojo;
import com.renlavex.synergy.process.FullChangeInfo;
import com.renlavex.synergy.process.SynergyChangeProcessor;

import java.util.Collection;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * Class to process {@link SynergyChange}s affecting a FieldDefinitionPosition
 * on a Component in a Data Type Layout.
 */
public class FieldDefinitionPositionProcessor extends SynergyChangeProcessor {
    public FieldDefinitionPositionProcessor(ExemplarContext exemplarContext) throws Throwable {
        super(exemplarContext);
    }

    /**
     * Every change must be a leaf with no sub-changes. The field name is resolved once per change,
     * before the switch, so new, changed and deleted entries all use the converted form.
     */
    public void applyChangesToSystem(DataTypeLayout layout, DataFormComponent component, Collection<SynergyChange> changes) throws Throwable {
        for (SynergyChange change : changes) {
            FullChangeInfo fullChangeInfo = this.separateSubChangesAndAttributes(change);
            if (!fullChangeInfo.getSubChangesByType()
                    .isEmpty()) {
                throw new IllegalStateException("Shouldn't have subTypes under FieldDefinitionPosition");
            }

            String dataFieldName = change.getChangedObjectName();
            // A name that does not match the pattern is used unchanged.
            Matcher matcher = VeloxFieldDefinitionPojo.RELATED_FIELDS_PATTERN.matcher(dataFieldName);
            if (matcher.matches()) {
                // need to convert from data type name to id
                // as the field name uses id
                String dataTypeName = matcher.group(2);
                // If the named type does not exist the change fails rather than storing a name
                // with no id.
                DataTypeDefinition typeDef = typeMan.getDataTypeDefinition(dataTypeName);
                if (typeDef == null) {
                    throw new IllegalStateException("Failed to find Data Type Definition with name: '" + dataTypeName
                            + "' for handling FieldDefinitionPosition's related field name: '" + dataFieldName + "'");
                }
                // Only group 2 is replaced. If the type name is "Sample" with id 42, that group
                // becomes "42" and the rest of the field name is kept as it is.
                dataFieldName = dataFieldName.substring(0, matcher.start(2)) + typeDef.getDataTypeId()
                        + dataFieldName.substring(matcher.end(2));
            }

            switch (fullChangeInfo.getChangeType()) {
                case NEW -> {
                    // The position starts with only the converted field name; every other property
                    // comes from the attributes.
                    FieldDefinitionPosition newPosition = FieldDefinitionPosition.builder()
                            .dataFieldName(dataFieldName)
                            .build();
                    this.setAttributesOnFieldDefinitionPosition(newPosition, fullChangeInfo.getAttributes());

                    component.setFieldDefinitionPosition(newPosition);
                }

                case CHANGED -> {
                    // Lookup uses the converted name, so an id-based stored name is found from a
                    // name-based change.
                    FieldDefinitionPosition position = component.getFieldPosition(dataFieldName);
                    if (position == null) {
                        // The message names the field, component, tab, layout and data type so a
                        // failing position can be located.
                        throw new IllegalStateException("Failed to find a FieldDefinitionPosition for field " + dataFieldName
                                + " on component " + "'" + component.getDisplayName() + " (" + component.getComponentName()
                                + ")' on " + "tab '" + component.getParentTabName() + "' on layout '"
                                + layout.getDisplayName() + " (" + layout.getLayoutName() + ")' on data type '"
                                + layout.getDataTypeName() + "'");
                    }

                    this.setAttributesOnFieldDefinitionPosition(position, fullChangeInfo.getAttributes());
                    component.setFieldDefinitionPosition(position);
                }

                // Removal also uses the converted name and reads no attributes.
                case DELETED -> component.removeField(dataFieldName);
            }
        }
    }

    /**
     * FormName is written as a string; Order, FormColumn, FormColumnSpan and FieldHeight go
     * through the inherited integer conversion.
     */
    private void setAttributesOnFieldDefinitionPosition(FieldDefinitionPosition position, Map<String, Object> attributes) {
        for (Map.Entry<String, Object> attributesEntrySet : attributes.entrySet()) {
            String attributeName = attributesEntrySet.getKey();
            Object value = attributes.get(attributeName);

            switch (attributeName) {
                case "FormName" -> position.setFormName(getStringAttributeValue(value));
                case "Order" -> position.setOrder(getIntAttributeValue(value));
                case "FormColumn" -> position.setFormColumn(getIntAttributeValue(value));
                case "FormColumnSpan" -> position.setFormColumnSpan(getIntAttributeValue(value));
                case "FieldHeight" -> position.setFieldHeight(getIntAttributeValue(value));

                // DataFieldName is not set here
                case "DataFieldName" -> {
                }

                // An unknown attribute aborts the whole position change.
                default ->
                    throw new IllegalStateException("Unknown attribute '" + attributeName + "' on FieldDefinitionPosition");
            }
        }
    }
}
