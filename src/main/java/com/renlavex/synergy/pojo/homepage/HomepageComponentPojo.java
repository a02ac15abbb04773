/*
 * Turns HomepageComponent entries of a raw data map into definition pojos named by ComponentName,
 * then fills each with its nested HomepageTabDefinition entries. Tab definitions in turn extract
 * their own nested components, so the two static extractors call each other and descend as deep as
 * the raw maps nest. The tab tag is passed as a key to ignore for the component itself, while the
 * tab entries are read from the component's raw map.
 */
package com.renlavex.synergy.pojo.homepage;

import com.renlavex.synergy.pojo.BaseDefinitionPojo;
import com.renlavex.synergy.pojo.PojoExtractionParameters;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

public class HomepageComponentPojo extends BaseDefinitionPojo {

    public static final String XML_ENTITY_TAG = "HomepageComponent";

    private static final String COMPONENT_NAME_XML_TAG = "ComponentName";

    @Override
    public String extractNameFromAttributes(Map<String, Object> attributes) {
        return (String) attributes.get(COMPONENT_NAME_XML_TAG);
    }

    @Override
    public String getSynergyComponentXmlTag() {
        return XML_ENTITY_TAG;
    }

    public static Collection<HomepageComponentPojo> extractHomepageComponents(Map<String,Object> synergyData)
            throws Exception {
        PojoExtractionParameters<HomepageComponentPojo> parameters = new PojoExtractionParameters<>();
        parameters.setClassForPojoInstance(HomepageComponentPojo.class);
        parameters.setXmlTag(XML_ENTITY_TAG);
        parameters.setDataTypeDefRawMap(synergyData);
        parameters.setKeysToIgnore(new HashSet<>(Collections.singletonList(HomepageTabDefinitionPojo.XML_ENTITY_TAG)));
        Collection<HomepageComponentPojo> homepageComponentPojos = extractPojosFromMap(parameters);
        for (HomepageComponentPojo homepageComponentPojo : homepageComponentPojos) {
            // Stored under the tab definition class, replacing any earlier entry for that class in
            // this component.
            homepageComponentPojo.subComponentByTypeClassMap.put(
                    HomepageTabDefinitionPojo.class,
                    HomepageTabDefinitionPojo.extractHomepageTabDefinitions(homepageComponentPojo.getRawMap())
            );
        }
        return homepageComponentPojos;
    }
}
