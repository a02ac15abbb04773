/*
 * Represents a top-level homepage tab: it inherits the TabName naming of HomepageTabDefinitionPojo
 * and changes only the XML tag. Its extractor reads HomepageOuterTab entries from a raw map,
 * ignores the nested HomepageComponent key for the tab itself, and attaches each tab's components
 * under the component class, and those components in turn extract their nested tab definitions.
 */
package com.renlavex.synergy.pojo.homepage;

import com.renlavex.synergy.pojo.PojoExtractionParameters;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

public class HomepageOuterTabPojo extends HomepageTabDefinitionPojo {

    public static final String XML_ENTITY_TAG = "HomepageOuterTab";

    @Override
    public String getSynergyComponentXmlTag() {
        return XML_ENTITY_TAG;
    }

    public static Collection<HomepageOuterTabPojo> extractHomepageOuterTabs(Map<String,Object> synergyData)
            throws Exception {
        PojoExtractionParameters<HomepageOuterTabPojo> parameters = new PojoExtractionParameters<>();
        parameters.setClassForPojoInstance(HomepageOuterTabPojo.class);
        parameters.setXmlTag(XML_ENTITY_TAG);
        parameters.setDataTypeDefRawMap(synergyData);
        parameters.setKeysToIgnore(new HashSet<>(Collections.singletonList(HomepageComponentPojo.XML_ENTITY_TAG)));
        Collection<HomepageOuterTabPojo> homepageOuterTabPojos = extractPojosFromMap(parameters);
        for (HomepageOuterTabPojo homepageOuterTabPojo : homepageOuterTabPojos) {
            // Keyed by HomepageComponentPojo.class, the same key the parent class uses for its
            // components.
            homepageOuterTabPojo.subComponentByTypeClassMap.put(
                    HomepageComponentPojo.class,
                    HomepageComponentPojo.extractHomepageComponents(homepageOuterTabPojo.getRawMap())
            );
        }
        return homepageOuterTabPojos;
    }
}
