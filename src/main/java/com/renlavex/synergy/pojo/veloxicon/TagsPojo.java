/*
 * Extracts Tags container elements and leaves their Tag keys out of the main pass. For each
 * container it then extracts the Tag children from its raw map and stores them under
 * TagPojo.class. VeloxIconPojo calls this per icon, which forms the icon, tags, tag chain.
 */
package com.renlavex.synergy.pojo.veloxicon;

import com.renlavex.synergy.pojo.BaseDefinitionPojo;
import com.renlavex.synergy.pojo.PojoExtractionParameters;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TagsPojo extends BaseDefinitionPojo
{
    public static final String XML_ENTITY_TAG = "Tags";

    @Override
    public String extractNameFromAttributes(Map<String, Object> attributeMap)
    {
        // Containers have no name of their own, so null is returned.
        return null;
    }

    @Override
    public String getSynergyComponentXmlTag()
    {
        return XML_ENTITY_TAG;
    }

    public static Collection<TagsPojo> extractTags(Map<String, Object> synergyData) throws Exception
    {
        PojoExtractionParameters<TagsPojo> params = new PojoExtractionParameters<>();
        params.setClassForPojoInstance(TagsPojo.class);
        params.setXmlTag(XML_ENTITY_TAG);
        params.setDataTypeDefRawMap(synergyData);

        //These will be handled when we recursively extract Tag's
        Set<String> ignorableKeys = new HashSet<>(Collections.singletonList(TagPojo.XML_ENTITY_TAG));
        params.setKeysToIgnore(ignorableKeys);

        Collection<TagsPojo> tags = extractPojosFromMap(params);
        // Children are read only after the parent pass, because each lookup needs that parent's
        // raw map.
        for (TagsPojo tagsPojo : tags)
        {
            //Now extract Tag
            tagsPojo.subComponentByTypeClassMap.put(TagPojo.class,
                TagPojo.extractTags(tagsPojo.getRawMap()));
        }

        return tags;
    }
}
