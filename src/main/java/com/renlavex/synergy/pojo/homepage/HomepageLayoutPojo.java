/*
 * Turns HomepageLayout entries of a raw data map into definition pojos named by LayoutName and
 * attaches to each its HomepageOuterTab entries, read from the layout's raw map. Through the outer
 * tabs this reaches components and, from them, tab definitions and their components again, so one
 * call builds the whole homepage tree under each layout.
 */
package com.renlavex.synergy.pojo.homepage;

import com.renlavex.synergy.pojo.BaseDefinitionPojo;
import com.renlavex.synergy.pojo.PojoExtractionParameters;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class HomepageLayoutPojo extends BaseDefinitionPojo {

    public static final String XML_ENTITY_TAG = "HomepageLayout";

    private static final String LAYOUT_NAME_XML_TAG = "LayoutName";

    @Override
    public String extractNameFromAttributes(Map<String, Object> attributes) {
        return (String) attributes.get(LAYOUT_NAME_XML_TAG);
    }

    @Override
    public String getSynergyComponentXmlTag() {
        return XML_ENTITY_TAG;
    }

    /**
     * A single mutable set handed as is to the parameters on every call, so altering it would
     * change the ignored keys of every later layout extraction.
     */
    private static final Set<String> XML_TAGS_TO_SKIP = new HashSet<>(Collections.singletonList(HomepageOuterTabPojo.XML_ENTITY_TAG));

    public static Collection<HomepageLayoutPojo> extractHomepageLayouts(Map<String,Object> synergyData) throws Exception {
        PojoExtractionParameters<HomepageLayoutPojo> parameters = new PojoExtractionParameters<>();
        parameters.setClassForPojoInstance(HomepageLayoutPojo.class);
        parameters.setXmlTag(XML_ENTITY_TAG);
        parameters.setDataTypeDefRawMap(synergyData);
        parameters.setKeysToIgnore(XML_TAGS_TO_SKIP);
        Collection<HomepageLayoutPojo> homepageLayoutPojos = extractPojosFromMap(parameters);
        for (HomepageLayoutPojo homepageLayoutPojo : homepageLayoutPojos) {
            homepageLayoutPojo.subComponentByTypeClassMap.put(
                    HomepageOuterTabPojo.class,
                    HomepageOuterTabPojo.extractHomepageOuterTabs(homepageLayoutPojo.getRawMap())
            );
        }
        return homepageLayoutPojos;
    }

}
