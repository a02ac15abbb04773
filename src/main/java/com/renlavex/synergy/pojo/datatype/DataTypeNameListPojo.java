/*
 * Extracts DataTypeNameList entries from a layout component's raw map and attaches each list's
 * DataTypeName children as sub-components. The child tag is given as a key to ignore while the
 * lists themselves are extracted. The children are then read from each list's own raw map through
 * DataTypeNamePojo.extractDataTypeNames.
 */
package com.renlavex.synergy.pojo.datatype;

import com.renlavex.synergy.pojo.BaseDefinitionPojo;
import com.renlavex.synergy.pojo.PojoExtractionParameters;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

public class DataTypeNameListPojo extends BaseDefinitionPojo {

    public static final String XML_ENTITY_TAG = "DataTypeNameList";

    /**
     * Returns null for every list, so no entity name is taken from its attributes.
     */
    @Override
    public String extractNameFromAttributes(Map<String, Object> attributes) {
        return null;
    }

    @Override
    public String getSynergyComponentXmlTag() {
        return XML_ENTITY_TAG;
    }

    public static Collection<DataTypeNameListPojo> extractDataTypeNameLists(Map<String, Object> dataTypeLayoutComponentRawMap)
            throws Exception {
        PojoExtractionParameters<DataTypeNameListPojo> parameters = new PojoExtractionParameters<>();
        parameters.setClassForPojoInstance(DataTypeNameListPojo.class);
        parameters.setXmlTag(XML_ENTITY_TAG);
        parameters.setDataTypeDefRawMap(dataTypeLayoutComponentRawMap);
        // A new ignore set is built on each call rather than shared in a static field.
        parameters.setKeysToIgnore(new HashSet<>(Collections.singletonList(DataTypeNamePojo.XML_ENTITY_TAG)));
        Collection<DataTypeNameListPojo> nameLists = extractPojosFromMap(parameters);

        // each DataTypeNameList holds its DataTypeName entities as children
        for (DataTypeNameListPojo nameList : nameLists) {
            nameList.subComponentByTypeClassMap.put(DataTypeNamePojo.class, DataTypeNamePojo.extractDataTypeNames(nameList.getRawMap()));
        }
        return nameLists;

    }

}
