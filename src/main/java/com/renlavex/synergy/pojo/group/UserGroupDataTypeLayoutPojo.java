/*
 * Turns the UserGroupDataTypeLayout entries of a raw data map into definition pojos named by their
 * DataTypeName attribute; the static extractor sets the pojo class, tag and source map and lets
 * the inherited extractPojosFromMap do the work.
 */
package com.renlavex.synergy.pojo.group;

import com.renlavex.synergy.pojo.BaseDefinitionPojo;
import com.renlavex.synergy.pojo.PojoExtractionParameters;

import java.util.Collection;
import java.util.Map;

public class UserGroupDataTypeLayoutPojo extends BaseDefinitionPojo {

    public static final String XML_ENTITY_TAG = "UserGroupDataTypeLayout";

    private static final String DATA_TYPE_NAME_XML_TAG = "DataTypeName";

    @Override
    public String extractNameFromAttributes(Map<String, Object> attributes) {
        // Uses the same naming key as DataTypeAccessPojo, so a layout and an access entry for one
        // data type share a name but are stored under different class keys by UserGroupPojo.
        return (String) attributes.get(DATA_TYPE_NAME_XML_TAG);
    }

    @Override
    public String getSynergyComponentXmlTag() {
        return XML_ENTITY_TAG;
    }

    public static Collection<UserGroupDataTypeLayoutPojo> extractUserGroupDataTypeLayouts(Map<String,Object> synergyData)
            throws Exception {
        PojoExtractionParameters<UserGroupDataTypeLayoutPojo> parameters = new PojoExtractionParameters<>();
        parameters.setClassForPojoInstance(UserGroupDataTypeLayoutPojo.class);
        parameters.setXmlTag(XML_ENTITY_TAG);
        parameters.setDataTypeDefRawMap(synergyData);
        return extractPojosFromMap(parameters);
    }
}
