/*
 * Describes the Tag element, which carries no name, and gathers its instances from a raw map
 * through the shared extraction routine. TagsPojo calls it on each Tags element's raw data.
 */
package com.renlavex.synergy.pojo.veloxicon;

import com.renlavex.synergy.pojo.BaseDefinitionPojo;
import com.renlavex.synergy.pojo.PojoExtractionParameters;

import java.util.Collection;
import java.util.Map;

public class TagPojo extends BaseDefinitionPojo
{
    public static final String XML_ENTITY_TAG = "Tag";

    @Override
    public String extractNameFromAttributes(Map<String, Object> attributeMap)
    {
        // Tags carry no naming attribute, so null is returned.
        return null;
    }

    @Override
    public String getSynergyComponentXmlTag()
    {
        return XML_ENTITY_TAG;
    }

    public static Collection<TagPojo> extractTags(Map<String, Object> synergyData) throws Exception
    {
        PojoExtractionParameters<TagPojo> params = new PojoExtractionParameters<>();
        params.setClassForPojoInstance(TagPojo.class);
        params.setXmlTag(XML_ENTITY_TAG);
        params.setDataTypeDefRawMap(synergyData);

        return extractPojosFromMap(params);
    }
}
