/*
 * Represents Velox actions, named by their ActionName attribute, and builds them with their
 * details attached. extractVeloxActions runs extractPojosFromMap with the VeloxAction tag and
 * passes the VeloxActionDetail tag as a key to ignore. It then extracts each action's details from
 * that action's own raw map and stores them in subComponentByTypeClassMap under
 * VeloxActionDetailPojo.class. VeloxRulePojo calls it once per rule.
 */
package com.renlavex.synergy.pojo.rule;

import com.renlavex.synergy.pojo.BaseDefinitionPojo;
import com.renlavex.synergy.pojo.PojoExtractionParameters;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

public class VeloxActionPojo extends BaseDefinitionPojo {

    public static final String XML_ENTITY_TAG = "VeloxAction";

    // Pojo Attribute Tags

    public static final String NAME_XML_TAG = "ActionName";
    public static final String ACTION_TYPE_XML_TAG = "ActionType";
    public static final String DESCRIPTION_XML_TAG = "Description";
    public static final String PLUGIN_PATH_XML_TAG = "PluginPath";

    /**
     * A missing ActionName yields a null name; a non-String value makes the cast throw.
     */
    @Override
    public String extractNameFromAttributes(Map<String, Object> dataTypeDefAttribMap) {
        return (String) dataTypeDefAttribMap.get(NAME_XML_TAG);
    }

    @Override
    public String getSynergyComponentXmlTag() {
        return XML_ENTITY_TAG;
    }

    public static Collection<VeloxActionPojo> extractVeloxActions(
            Map<String, Object> synergyData)
            throws Exception {

        PojoExtractionParameters<VeloxActionPojo> params = new PojoExtractionParameters<>();
        params.setClassForPojoInstance(VeloxActionPojo.class);
        params.setXmlTag(XML_ENTITY_TAG);
        params.setDataTypeDefRawMap(synergyData);
        params.setKeysToIgnore(new HashSet<>(Collections.singletonList(VeloxActionDetailPojo.XML_ENTITY_TAG)));

        Collection<VeloxActionPojo> veloxActionPojos = extractPojosFromMap(params);

        // Each action's own raw map is the input here, so details are looked up only within that
        // action's data.
        for (VeloxActionPojo veloxActionPojo : veloxActionPojos) {
            veloxActionPojo.subComponentByTypeClassMap.put(VeloxActionDetailPojo.class,
                    VeloxActionDetailPojo.extractVeloxActionDetails(veloxActionPojo.getRawMap()));
        }

        return veloxActionPojos;
    }
}
