/*
 * Builds pick list configuration objects from a parsed data map and attaches each one's entries as
 * child objects. extractPickListConfigs configures the inherited extractPojosFromMap with this
 * class, the PickListConfig tag, the source map and the entry tag as a key to ignore, then makes a
 * second pass over the results. In that pass each config's own raw map goes to
 * PickListEntryPojo.extractPickListEntries, and the collection it returns is stored in
 * subComponentByTypeClassMap under PickListEntryPojo.class.
 */
package com.renlavex.synergy.pojo.picklist;

import com.renlavex.synergy.pojo.BaseDefinitionPojo;
import com.renlavex.synergy.pojo.PojoExtractionParameters;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PickListConfigPojo extends BaseDefinitionPojo {

    public static final String XML_ENTITY_TAG = "PickListConfig";

    // Pojo Attribute Tags

    private static final String PICK_LIST_NAME_XML_TAG = "pickListName";

    /**
     * The name comes from the pickListName attribute; a missing key yields null, and a non-String
     * value makes the cast throw ClassCastException.
     */
    @Override
    public String extractNameFromAttributes(Map<String, Object> dataTypeDefAttribMap) {
        return (String) dataTypeDefAttribMap.get(PICK_LIST_NAME_XML_TAG);
    }

    @Override
    public String getSynergyComponentXmlTag() {
        return XML_ENTITY_TAG;
    }

    // Methods

    private static final Set<String> PICKLIST_KEYS_TO_IGNORE = new HashSet<>(Collections.singletonList(
            PickListEntryPojo.XML_ENTITY_TAG));

    public static Collection<PickListConfigPojo> extractPickListConfigs(
            Map<String, Object> synergyData)
            throws Exception {

        PojoExtractionParameters<PickListConfigPojo> params = new PojoExtractionParameters<>();
        params.setClassForPojoInstance(PickListConfigPojo.class);
        params.setXmlTag(XML_ENTITY_TAG);
        params.setDataTypeDefRawMap(synergyData);
        params.setKeysToIgnore(PICKLIST_KEYS_TO_IGNORE);

        Collection<PickListConfigPojo> picklistConfigPojos = extractPojosFromMap(params);

        for (PickListConfigPojo picklistConfigPojo: picklistConfigPojos) {
            picklistConfigPojo.subComponentByTypeClassMap.put(PickListEntryPojo.class,
                    PickListEntryPojo.extractPickListEntries(picklistConfigPojo.getRawMap()));
        }

        return picklistConfigPojos;

    }

}
