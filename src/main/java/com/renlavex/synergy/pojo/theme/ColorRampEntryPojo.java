/*
 * Describes the ColorRampEntry element and gathers its instances from a raw data map by handing
 * the shared extraction routine a parameter set naming this class and tag. SystemThemePojo calls
 * it on each theme's raw map.
 */
package com.renlavex.synergy.pojo.theme;

import com.renlavex.synergy.pojo.BaseDefinitionPojo;
import com.renlavex.synergy.pojo.PojoExtractionParameters;

import java.util.Collection;
import java.util.Map;

public class ColorRampEntryPojo extends BaseDefinitionPojo
{
    public static final String XML_ENTITY_TAG = "ColorRampEntry";

    @Override
    public String extractNameFromAttributes(Map<String, Object> attributeMap)
    {
        // No attribute supplies a name for these entries, so null is returned.
        return null;
    }

    @Override
    public String getSynergyComponentXmlTag()
    {
        return XML_ENTITY_TAG;
    }

    public static Collection<ColorRampEntryPojo> extractColorRampEntries(Map<String, Object> synergyData)
            throws Exception
    {
        PojoExtractionParameters<ColorRampEntryPojo> params = new PojoExtractionParameters<>();
        params.setClassForPojoInstance(ColorRampEntryPojo.class);
        params.setXmlTag(XML_ENTITY_TAG);
        params.setDataTypeDefRawMap(synergyData);

        return extractPojosFromMap(params);
    }
}
