/*
 * Turns the UserGroupPrivileges entries of a raw data map into definition pojos, using the
 * inherited extractPojosFromMap with this class, tag and source map.
 */
package com.renlavex.synergy.pojo.group;

import com.renlavex.synergy.pojo.BaseDefinitionPojo;
import com.renlavex.synergy.pojo.PojoExtractionParameters;

import java.util.Collection;
import java.util.Map;

public class UserGroupPrivilegesPojo extends BaseDefinitionPojo {

    public static final String XML_ENTITY_TAG = "UserGroupPrivileges";

    @Override
    public String extractNameFromAttributes(Map<String, Object> attributes) {
        // No attribute is read for a name, so every extracted privileges pojo starts with a null
        // name.
        return null;
    }

    @Override
    public String getSynergyComponentXmlTag() {
        return XML_ENTITY_TAG;
    }

    public static Collection<UserGroupPrivilegesPojo> extractUserGroupPrivileges(Map<String,Object> synergyData)
            throws Exception {
        PojoExtractionParameters<UserGroupPrivilegesPojo> parameters = new PojoExtractionParameters<>();
        parameters.setClassForPojoInstance(UserGroupPrivilegesPojo.class);
        parameters.setXmlTag(XML_ENTITY_TAG);
        parameters.setDataTypeDefRawMap(synergyData);
        return extractPojosFromMap(parameters);
    }
}
