/*
 * Describes the FieldMapEntry element, named by its MapKey attribute, and gathers its instances
 * from a raw map through the shared extraction routine. ThemeAttributeMapPojo calls it on each
 * attribute map's raw data.
 */
package com.renlavex.synergy.pojo.theme;

import com.renlavex.synergy.pojo.BaseDefinitionPojo;
import com.renlavex.synergy.pojo.PojoExtractionParameters;

import java.util.Collection;
import java.util.Map;

public class FieldMapEntryPojo extends BaseDefinitionPojo
{
    public static final String XML_ENTITY_TAG = "FieldMapEntry";

    private static final String MAP_KEY_XML_TAG = "MapKey";

    @Override
    public String extractNameFromAttributes(Map<String, Object> attributeMap)
    {
        // An absent MapKey gives null from Map.get, and a MapKey value that is not a String fails
        // here with ClassCastException.
        return (String) attributeMap.get(MAP_KEY_XML_TAG);
    }

    @Override
    public String getSynergyComponentXmlTag()
    {
        return XML_ENTITY_TAG;
    }

    public static Collection<FieldMapEntryPojo> extractFieldMapEntries(Map<String, Object> synergyData) throws Exception
    {
        PojoExtractionParameters<FieldMapEntryPojo> params = new PojoExtractionParameters<>();
        params.setClassForPojoInstance(FieldMapEntryPojo.class);
        params.setXmlTag(XML_ENTITY_TAG);
        params.setDataTypeDefRawMap(synergyData);

        return extractPojosFromMap(params);
    }
}
