/*
 * Turns the UserGroup entries of a raw data map into definition pojos named by GroupName and gives
 * each group its child collections. The five child entity tags are passed as keys to ignore for
 * the group itself, then each group's raw map is fed to the child extractors, whose results go
 * into the inherited subComponentByTypeClassMap keyed by child class. The data type definitions
 * are only threaded through to the function extractor, which needs them to rename numeric function
 * IDs.
 */
package com.renlavex.synergy.pojo.group;

import com.renlavex.synergy.pojo.BaseDefinitionPojo;
import com.renlavex.synergy.pojo.PojoExtractionParameters;
import com.renlavex.synergy.pojo.datatype.DataTypeDefinitionPojo;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;

public class UserGroupPojo extends BaseDefinitionPojo {

    public static final String XML_ENTITY_TAG = "UserGroup";

    private static final String GROUP_NAME_XML_TAG = "GroupName";

    @Override
    public String extractNameFromAttributes(Map<String, Object> attributes) {
        return (String) attributes.get(GROUP_NAME_XML_TAG);
    }

    @Override
    public String getSynergyComponentXmlTag() {
        return XML_ENTITY_TAG;
    }

    public static Collection<UserGroupPojo> extractUserGroups(
            Map<String,Object> synergyData,
            Collection<DataTypeDefinitionPojo> dataTypeDefinitionPojos
    ) throws Exception {
        PojoExtractionParameters<UserGroupPojo> parameters = new PojoExtractionParameters<>();
        parameters.setClassForPojoInstance(UserGroupPojo.class);
        parameters.setXmlTag(XML_ENTITY_TAG);
        parameters.setDataTypeDefRawMap(synergyData);
        // Each tag listed here has a matching extraction in the loop below, so adding a child type
        // means touching both places.
        parameters.setKeysToIgnore(new HashSet<>(Arrays.asList(
                DataTypeAccessPojo.XML_ENTITY_TAG,
                DataFieldAccessPojo.XML_ENTITY_TAG,
                UserGroupFunctionPojo.XML_ENTITY_TAG,
                UserGroupDataTypeLayoutPojo.XML_ENTITY_TAG,
                UserGroupPrivilegesPojo.XML_ENTITY_TAG
        )));
        Collection<UserGroupPojo> groups = extractPojosFromMap(parameters);
        for (UserGroupPojo group : groups) {
            // Each put keys a child collection by its pojo class, replacing any collection already
            // stored for that class.
            Map<Class<? extends BaseDefinitionPojo>, Collection<? extends BaseDefinitionPojo>> subcomponents = group.subComponentByTypeClassMap;
            subcomponents.put(
                    DataTypeAccessPojo.class,
                    DataTypeAccessPojo.extractDataTypeAccess(group.getRawMap())
            );
            subcomponents.put(
                    DataFieldAccessPojo.class,
                    DataFieldAccessPojo.extractDataFieldAccess(group.getRawMap())
            );
            // Function pojos are renamed from data type IDs to names, so the caller's data type
            // definitions must already be extracted.
            subcomponents.put(
                    UserGroupFunctionPojo.class,
                    UserGroupFunctionPojo.extractUserGroupFunctions(group.getRawMap(), dataTypeDefinitionPojos)
            );
            subcomponents.put(
                    UserGroupDataTypeLayoutPojo.class,
                    UserGroupDataTypeLayoutPojo.extractUserGroupDataTypeLayouts(group.getRawMap())
            );
            subcomponents.put(
                    UserGroupPrivilegesPojo.class,
                    UserGroupPrivilegesPojo.extractUserGroupPrivileges(group.getRawMap())
            );
        }
        return groups;
    }
}
