/*
 * Extracts VeloxIcon elements, named by their ID attribute, and skips the nested Tags key during
 * the main pass. It then fills each icon's subcomponent map with the Tags containers from its raw
 * data, and those carry their own Tag children. The per-icon step needs the icons already
 * extracted, because it reads each icon's raw map.
 */
package com.renlavex.synergy.pojo.veloxicon;

import com.renlavex.synergy.pojo.BaseDefinitionPojo;
import com.renlavex.synergy.pojo.PojoExtractionParameters;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class VeloxIconPojo extends BaseDefinitionPojo
{
    public static final String XML_ENTITY_TAG = "VeloxIcon";

    private static final String VELOX_ICON_ID_XML_TAG = "ID";

    @Override
    public String extractNameFromAttributes(Map<String, Object> attributeMap)
    {
        // A missing ID yields null from Map.get, and an ID value that is not a String raises
        // ClassCastException at this cast.
        return (String) attributeMap.get(VELOX_ICON_ID_XML_TAG);
    }

    @Override
    public String getSynergyComponentXmlTag()
    {
        return XML_ENTITY_TAG;
    }

    public static Collection<VeloxIconPojo> extractVeloxIcons(Map<String, Object> synergyData) throws Exception
    {
        PojoExtractionParameters<VeloxIconPojo> params = new PojoExtractionParameters<>();
        params.setClassForPojoInstance(VeloxIconPojo.class);
        params.setXmlTag(XML_ENTITY_TAG);
        params.setDataTypeDefRawMap(synergyData);

        //These will be handled when we recursively extract Tags
        Set<String> ignorableKeys = new HashSet<>(Collections.singletonList(TagsPojo.XML_ENTITY_TAG));
        params.setKeysToIgnore(ignorableKeys);

        Collection<VeloxIconPojo> veloxIconPojos = extractPojosFromMap(params);
        for (VeloxIconPojo veloxIconPojo : veloxIconPojos)
        {
            //Now extract Tags
            veloxIconPojo.subComponentByTypeClassMap.put(TagsPojo.class,
                TagsPojo.extractTags(veloxIconPojo.getRawMap()));
        }

        return veloxIconPojos;
    }
}
