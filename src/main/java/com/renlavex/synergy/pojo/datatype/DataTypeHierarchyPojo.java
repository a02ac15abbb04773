package com.renlavex.synergy.pojo.datatype;

import com.renlavex.synergy.pojo.BaseDefinitionPojo;
import com.renlavex.synergy.pojo.PojoExtractionParameters;

import java.util.Collection;
import java.util.Map;

import lombok.Data;
import org.apache.commons.lang3.StringUtils;

/**
 * This class represents a data type hierarchy tag within a data type definition
 */
@Data
public class DataTypeHierarchyPojo extends BaseDefinitionPojo {

    public static final String XML_ENTITY_TAG = "DataTypeHierarchy";
    public static final String PARENT_DATA_TYPE_XML_TAG = "ParentDataTypeName";
    public static final String CHILD_DATA_TYPE_XML_TAG = "ChildDataTypeName";

    /**
     * The name joins parent and child with ":::". For example, "Plate" and "Sample" give
     * "Plate:::Sample". A missing value becomes the text "null". extractDataTypeHierarchies
     * replaces this name afterwards.
     */
    @Override
    public String extractNameFromAttributes(Map<String, Object> attributes) {
        return attributes.get(PARENT_DATA_TYPE_XML_TAG) + ":::"
                + attributes.get(CHILD_DATA_TYPE_XML_TAG);
    }

    @Override
    public String getSynergyComponentXmlTag() {
        return XML_ENTITY_TAG;
    }

    /**
     * This is set only by extractDataTypeHierarchies and is null otherwise.
     */
    private Relationship relationship;
    public final static String UNDER_MANY_XML_TAG = "UnderMany";
    public final static String SINGLE_CHILD_XML_TAG = "SingleChild";

    public String getParentName() {
        return (String) attributes.get(PARENT_DATA_TYPE_XML_TAG);
    }

    public String getChildName() {
        return (String) attributes.get(CHILD_DATA_TYPE_XML_TAG);
    }

    /**
     * Extracts the hierarchy tag elements from the data type definition map
     * It also marks whether this hierarchy 'record' exists as a 'parent' or as a 'child' relative to our data type
     * (so that this can be realized in rendered form)
     *
     * @param dataTypeDefRawMap the Map representation of the data type definition XML
     * @param dataTypeName the name of the data type, is used to establish
     *        {@link DataTypeHierarchyPojo#relationship} value
     * @return a collection of the hierarchy pojos found in the data type definition
     * @throws Exception see {@link #extractPojosFromMap(PojoExtractionParameters)}
     *         exceptions
     */
    public static Collection<DataTypeHierarchyPojo> extractDataTypeHierarchies(Map<String, Object> dataTypeDefRawMap,
            String dataTypeName)
            throws Exception {
        PojoExtractionParameters<DataTypeHierarchyPojo> parameters = new PojoExtractionParameters<>();
        parameters.setClassForPojoInstance(DataTypeHierarchyPojo.class);
        parameters.setXmlTag(XML_ENTITY_TAG);
        parameters.setDataTypeDefRawMap(dataTypeDefRawMap);
        // A null set means no keys are ignored.
        parameters.setKeysToIgnore(null);

        Collection<DataTypeHierarchyPojo> hierarchies = extractPojosFromMap(parameters);
        boolean haveSelfChildRelation = false;
        for (DataTypeHierarchyPojo hierarchy : hierarchies) {
            String parentDataType = hierarchy.getParentName();

            // When this data type is the parent, the entry points to a child. Any other entry
            // points to a parent. StringUtils.equals treats two nulls as equal.
            hierarchy.setRelationship(StringUtils.equals(parentDataType, dataTypeName) ?
                    Relationship.CHILD : Relationship.PARENT);
            // A data type that is its own child matches both sides. The first such entry stays
            // CHILD, and every later one is turned into PARENT.
            if (hierarchy.getRelationship().equals(Relationship.CHILD) && StringUtils.equals(hierarchy.getChildName(), dataTypeName)) {
                if (haveSelfChildRelation) {
                    hierarchy.setRelationship(Relationship.PARENT);
                } else {
                    haveSelfChildRelation = true;
                }
            }
            // The name shows the related type on the other side. For example, parent "Plate" gives
            // "PARENT: Plate".
            if (hierarchy.getRelationship().equals(Relationship.PARENT)) {
                hierarchy.setName("PARENT: " + parentDataType);
            } else {
                hierarchy.setName("CHILD: " + hierarchy.getChildName());
            }
        }

        return hierarchies;
    }

}
