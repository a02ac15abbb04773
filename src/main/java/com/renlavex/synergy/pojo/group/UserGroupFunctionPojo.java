/*
 * Turns the UserGroupFunction entries of a raw data map into definition pojos, first named
 * CategoryId:::FunctionId and then, for numeric function IDs, renamed to CategoryId:::data type
 * name using the data type definitions passed in. The override of handleSpecialAttributeLogic
 * gives FunctionId its own comparison rule, so two numeric IDs are never reported as a difference.
 */
package com.renlavex.synergy.pojo.group;

import com.renlavex.synergy.diff.AttributeDiff;
import com.renlavex.synergy.pojo.BaseDefinitionPojo;
import com.renlavex.synergy.pojo.PojoExtractionParameters;
import com.renlavex.synergy.pojo.datatype.DataTypeDefinitionPojo;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class UserGroupFunctionPojo extends BaseDefinitionPojo {

    public static final String XML_ENTITY_TAG = "UserGroupFunction";

    private static final String CATEGORY_ID_XML_TAG = "CategoryId";
    private static final String FUNCTION_ID_XML_TAG = "FunctionId";

    @Override
    public String extractNameFromAttributes(Map<String, Object> attributes) {
        return attributes.get(CATEGORY_ID_XML_TAG) + ":::" + attributes.get(FUNCTION_ID_XML_TAG);
    }

    @Override
    public String getSynergyComponentXmlTag() {
        return XML_ENTITY_TAG;
    }

    /**
     * Returns true when it has settled the attribute itself: for FunctionId with a numeric first
     * value it records a diff only if the second value is not numeric, passing the values in
     * swapped order (val2, val1). Otherwise it returns false and leaves the attribute to the
     * caller. isCreatable is false for null, and a non-String value makes the cast throw.
     */
    @Override
    public boolean handleSpecialAttributeLogic(
            List<AttributeDiff> diff,
            String attributeName,
            Object val1,
            Object val2
    ) {
        if (
                StringUtils.equals(attributeName, FUNCTION_ID_XML_TAG) &&
                NumberUtils.isCreatable((String) val1)
        ) {
            if (!NumberUtils.isCreatable((String) val2)) {
                diff.add(new AttributeDiff(attributeName, val2, val1));
            }
            return true;
        }
        return false;
    }

    public static Collection<UserGroupFunctionPojo> extractUserGroupFunctions(
            Map<String,Object> synergyData,
            Collection<DataTypeDefinitionPojo> dataTypeDefinitionPojos
    ) throws Exception {
        PojoExtractionParameters<UserGroupFunctionPojo> parameters = new PojoExtractionParameters<>();
        parameters.setClassForPojoInstance(UserGroupFunctionPojo.class);
        parameters.setXmlTag(XML_ENTITY_TAG);
        parameters.setDataTypeDefRawMap(synergyData);
        Collection<UserGroupFunctionPojo> userGroupFunctionPojos = extractPojosFromMap(parameters);

        // Maps each definition's numeric DataTypeId to its name; Collectors.toMap throws
        // IllegalStateException on a repeated ID, and a missing or non-numeric DataTypeId makes
        // parseLong throw.
        Map<Long, String> dataTypeIDToName = dataTypeDefinitionPojos.stream()
                .collect(Collectors.toMap(
                        def -> Long.parseLong((String) def.getAttributes().get("DataTypeId")),
                        BaseDefinitionPojo::getName
                ));

        for (UserGroupFunctionPojo userGroupFunctionPojo : userGroupFunctionPojos) {
            String functionID = (String) userGroupFunctionPojo.getAttributes().get("FunctionId");
            if (NumberUtils.isCreatable(functionID)) {
                // Numeric function IDs carry a data type ID after their first character
                Long dataTypeID = Long.parseLong(functionID.substring(1));
                // Example: FunctionId 3017 drops its first character to 017, parses to 17 and
                // looks up type 17; an ID with no matching definition yields a name ending in
                // :::null.
                String dataTypeName = dataTypeIDToName.get(dataTypeID);
                userGroupFunctionPojo.setName(
                        userGroupFunctionPojo.getAttributes().get("CategoryId") + ":::" + dataTypeName
                );
            }
        }

        return userGroupFunctionPojos;
    }
}
