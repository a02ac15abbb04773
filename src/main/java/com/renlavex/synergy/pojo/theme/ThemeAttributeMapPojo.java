/*
 * Extracts ThemeAttributeMap elements, which carry no name, and skips their FieldMapEntry keys
 * during the main pass. It then attaches, under FieldMapEntryPojo.class, the FieldMapEntry objects
 * found in each extracted map's raw data. SystemThemePojo calls this once per theme.
 */
package com.renlavex.synergy.pojo.theme;

import com.renlavex.synergy.pojo.BaseDefinitionPojo;
import com.renlavex.synergy.pojo.PojoExtractionParameters;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ThemeAttributeMapPojo extends BaseDefinitionPojo
{
    public static final String XML_ENTITY_TAG = "ThemeAttributeMap";

    @Override
    public String extractNameFromAttributes(Map<String, Object> attributeMap)
    {
        // No attribute names these maps, so null is returned.
        return null;
    }

    @Override
    public String getSynergyComponentXmlTag()
    {
        return XML_ENTITY_TAG;
    }

    public static Collection<ThemeAttributeMapPojo> extractThemeAttributeMaps(Map<String, Object> synergyData)
            throws Exception
    {
        PojoExtractionParameters<ThemeAttributeMapPojo> params = new PojoExtractionParameters<>();
        params.setClassForPojoInstance(ThemeAttributeMapPojo.class);
        params.setXmlTag(XML_ENTITY_TAG);
        params.setDataTypeDefRawMap(synergyData);

        //Ignoring these tags because they're part of the theme but have their own POJOs.
        Set<String> ignorableKeys = new HashSet<>(Collections.singletonList(FieldMapEntryPojo.XML_ENTITY_TAG));
        params.setKeysToIgnore(ignorableKeys);

        Collection<ThemeAttributeMapPojo> themeAttributeMapPojos = extractPojosFromMap(params);

        // Children are looked up per map, from that map's own raw data only. The key is put
        // whatever the lookup returns, even when nothing is found.
        for (ThemeAttributeMapPojo attributeMap : themeAttributeMapPojos)
        {
            //Now extract FieldMapEntry
            attributeMap.subComponentByTypeClassMap.put(FieldMapEntryPojo.class,
                FieldMapEntryPojo.extractFieldMapEntries(attributeMap.getRawMap()));
        }

        return themeAttributeMapPojos;
    }
}
