/*
 * Turns the PickListEntry elements of a given map into entry objects through the inherited
 * extractPojosFromMap, using this class and the PickListEntry tag with no keys to ignore.
 * PickListConfigPojo calls it once per config with that config's raw map, so each collection is
 * drawn only from that config's data.
 */
package com.renlavex.synergy.pojo.picklist;

import com.renlavex.synergy.pojo.BaseDefinitionPojo;
import com.renlavex.synergy.pojo.PojoExtractionParameters;

import java.util.Collection;
import java.util.Map;

public class PickListEntryPojo extends BaseDefinitionPojo {

    public static final String XML_ENTITY_TAG = "PickListEntry";

    /**
     * No name attribute is read for entries; null is returned for every map.
     */
    @Override
    public String extractNameFromAttributes(Map<String, Object> dataTypeDefAttribMap) {
        return null;
    }

    @Override
    public String getSynergyComponentXmlTag() {
        return XML_ENTITY_TAG;
    }

    public static Collection<PickListEntryPojo> extractPickListEntries(Map<String, Object> synergyData)
            throws Exception {

        PojoExtractionParameters<PickListEntryPojo> params = new PojoExtractionParameters<>();
        params.setClassForPojoInstance(PickListEntryPojo.class);
        params.setXmlTag(XML_ENTITY_TAG);
        params.setDataTypeDefRawMap(synergyData);

        Collection<PickListEntryPojo> pojos = extractPojosFromMap(params);

        return pojos;
    }
}
