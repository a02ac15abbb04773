/*
 * Turns HomepageTabDefinition entries of a raw data map into definition pojos named by TabName,
 * and attaches each tab's nested HomepageComponent entries. HomepageOuterTabPojo reuses this
 * class's naming and follows the same extraction pattern under its own tag. The component
 * extractor calls back into this one for tabs inside components, so the recursion follows the
 * nesting of the raw maps.
 */
package com.renlavex.synergy.pojo.homepage;

import com.renlavex.synergy.pojo.BaseDefinitionPojo;
import com.renlavex.synergy.pojo.PojoExtractionParameters;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

public class HomepageTabDefinitionPojo extends BaseDefinitionPojo {

    public static final String XML_ENTITY_TAG = "HomepageTabDefinition";

    private static final String TAB_NAME_XML_TAG = "TabName";

    @Override
    public String extractNameFromAttributes(Map<String, Object> attributes) {
        // Also names HomepageOuterTabPojo instances, which inherit this method; a missing TabName
        // gives a null name.
        return (String) attributes.get(TAB_NAME_XML_TAG);
    }

    @Override
    public String getSynergyComponentXmlTag() {
        return XML_ENTITY_TAG;
    }

    public static Collection<HomepageTabDefinitionPojo> extractHomepageTabDefinitions(Map<String,Object> synergyData)
            throws Exception {
        PojoExtractionParameters<HomepageTabDefinitionPojo> parameters = new PojoExtractionParameters<>();
        parameters.setClassForPojoInstance(HomepageTabDefinitionPojo.class);
        parameters.setXmlTag(XML_ENTITY_TAG);
        parameters.setDataTypeDefRawMap(synergyData);
        // The nested component key is listed as ignored here and read separately in the loop
        // below.
        parameters.setKeysToIgnore(new HashSet<>(Collections.singletonList(HomepageComponentPojo.XML_ENTITY_TAG)));
        Collection<HomepageTabDefinitionPojo> homepageTabDefinitionPojos = extractPojosFromMap(parameters);
        for (HomepageTabDefinitionPojo homepageTabDefinitionPojo : homepageTabDefinitionPojos) {
            homepageTabDefinitionPojo.subComponentByTypeClassMap.put(
                    HomepageComponentPojo.class,
                    HomepageComponentPojo.extractHomepageComponents(homepageTabDefinitionPojo.getRawMap())
            );
        }
        return homepageTabDefinitionPojos;
    }
}
