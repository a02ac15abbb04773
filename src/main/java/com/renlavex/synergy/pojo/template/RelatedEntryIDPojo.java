/*
 * Turns each RelatedEntryId element of a raw parsed map into a pojo, then rewrites the element's
 * value from a template entry ID to that entry's name. extractRelatedEntryIDs first builds the
 * pojos through the inherited extractPojosFromMap. It then builds an ID-to-name lookup from the
 * supplied entries and overwrites each pojo's attribute in place.
 */
package com.renlavex.synergy.pojo.template;

import com.renlavex.synergy.pojo.BaseDefinitionPojo;
import com.renlavex.synergy.pojo.PojoExtractionParameters;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class RelatedEntryIDPojo extends BaseDefinitionPojo {
    public static final String XML_ENTITY_TAG = "RelatedEntryId";

    @Override
    public String extractNameFromAttributes(Map<String, Object> attrMap) {
        // No name is read from the attributes, so every call returns null.
        return null;
    }

    @Override
    public String getSynergyComponentXmlTag() {
        return XML_ENTITY_TAG;
    }

    public static Collection<RelatedEntryIDPojo> extractRelatedEntryIDs(Map<String, Object> relatedEntryIDListRawMap, Collection<TemplateEntryPojo> entries) throws Exception {
        PojoExtractionParameters<RelatedEntryIDPojo> params = new PojoExtractionParameters<>();
        params.setClassForPojoInstance(RelatedEntryIDPojo.class);
        params.setXmlTag(XML_ENTITY_TAG);
        params.setDataTypeDefRawMap(relatedEntryIDListRawMap);

        Collection<RelatedEntryIDPojo> relatedEntryIDPojos = extractPojosFromMap(params);
        // translate referenced IDs to names
        // the reference is an ID of a Template Entry - expect a reference by name instead
        Map<String, String> entryIDToEntryName = new HashMap<>();
        // If two entries share an ID, the later one's name wins. An entry without an ID attribute
        // is stored under the null key, which HashMap permits.
        entries.forEach(e ->
            entryIDToEntryName.put((String)e.getAttributes().get(TemplateEntryPojo.TEMPLATE_ENTRY_ID_XML_TAG), e.getName())
        );

        for(RelatedEntryIDPojo relatedEntryID: relatedEntryIDPojos) {
            String entryID = (String)relatedEntryID.getAttributes().get(XML_ENTITY_TAG);
            // An ID with no matching entry keeps its original value.
            String name = entryIDToEntryName.getOrDefault(entryID, entryID);
            // The value is written back under the same key it was read from. For example, ID "7"
            // becomes "Sample Table" when an entry with TemplateEntryId "7" has that name.
            relatedEntryID.setAttribute(XML_ENTITY_TAG, name);
        }

        return relatedEntryIDPojos;
    }
}
