/*
 * Models the leaf of the term tree. Entries are built from a map by tag and named from their
 * entry-name attribute. The extractor attaches no subcomponents, so extraction stops at this
 * level.
 */
package com.renlavex.synergy.pojo.rule.term;

import com.renlavex.synergy.pojo.BaseDefinitionPojo;
import com.renlavex.synergy.pojo.PojoExtractionParameters;

import java.util.Collection;
import java.util.Map;

public class VeloxElnEntryPojo extends BaseDefinitionPojo {

    public static final String XML_ENTITY_TAG = "VeloxElnEntry";

    public static final String ENTRY_NAME_XML_TAG = "EntryName";
    public static final String DATA_TYPE_NAME_XML_TAG = "DataTypeName";

    /**
     * Unchecked cast: a non-String value under the entry-name key throws ClassCastException, and a
     * missing key gives a null name.
     */
    @Override
    public String extractNameFromAttributes(Map<String, Object> attributes) {
        return (String) attributes.get(ENTRY_NAME_XML_TAG);
    }

    @Override
    public String getSynergyComponentXmlTag() {
        return XML_ENTITY_TAG;
    }

    public static Collection<VeloxElnEntryPojo> extractVeloxElnEntries(Map<String, Object> synergyData) throws Exception {
        PojoExtractionParameters<VeloxElnEntryPojo> parameters = new PojoExtractionParameters<VeloxElnEntryPojo>();
        parameters.setClassForPojoInstance(VeloxElnEntryPojo.class);
        parameters.setXmlTag(XML_ENTITY_TAG);
        // No keys-to-ignore set is given, unlike the other extractors shown, because no child
        // entries are pulled out separately.
        parameters.setDataTypeDefRawMap(synergyData);

        return extractPojosFromMap(parameters);
    }
}
