/*
 * Base rule-term type and entry point for extracting rule terms. It turns each matching entry of a
 * parsed map into a pojo, then fills that pojo's subcomponent map with left and right nested
 * terms, term components, ELN entries and types, each found in the term's own raw map. The left
 * and right subclasses reuse its ignore set and name handling and change only the tag. Work goes
 * depth-first, because every child extractor returns a finished collection before the next put
 * runs. Any exception ends the whole extraction.
 */
package com.renlavex.synergy.pojo.rule.term;

import com.renlavex.synergy.pojo.BaseDefinitionPojo;
import com.renlavex.synergy.pojo.PojoExtractionParameters;
import com.renlavex.synergy.pojo.rule.term.component.LeftVeloxTermComponentPojo;
import com.renlavex.synergy.pojo.rule.term.component.RightVeloxTermComponentPojo;
import com.renlavex.synergy.pojo.rule.term.component.VeloxTermComponentPojo;
import com.renlavex.synergy.pojo.rule.term.component.VeloxTypePojo;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class VeloxRuleTermPojo extends BaseDefinitionPojo {

    public static final String XML_ENTITY_TAG = "VeloxRuleTerm";

    public static final String VELOX_TERM_TYPE_XML_TAG = "VeloxTermType";
    public static final String OPERATOR_XML_TAG = "Operator";
    public static final String STATUS_XML_TAG = "Status";

    /**
     * Holds exactly the tags that the term extractors read as subcomponents, so the base
     * extraction is told to skip them. The subclass tags are compile-time constants and are
     * inlined, so building this set does not require the subclasses to be initialized first. It is
     * one mutable HashSet shared by all three term extractors, so a change to it changes all of
     * them.
     */
    protected static final Set<String> KEYS_TO_IGNORE = new HashSet<String>(Arrays.asList(
            LeftVeloxRuleTermPojo.XML_ENTITY_TAG,
            RightVeloxRuleTermPojo.XML_ENTITY_TAG,
            VeloxTermComponentPojo.XML_ENTITY_TAG,
            LeftVeloxTermComponentPojo.XML_ENTITY_TAG,
            RightVeloxTermComponentPojo.XML_ENTITY_TAG,
            VeloxElnEntryPojo.XML_ENTITY_TAG,
            VeloxTypePojo.XML_ENTITY_TAG));


    /**
     * Terms carry no name from their attributes, and the left and right subclasses inherit this.
     */
    @Override
    public String extractNameFromAttributes(Map<String, Object> attributes) {
        return null;
    }

    @Override
    public String getSynergyComponentXmlTag() {
        return XML_ENTITY_TAG;
    }

    /**
     * Nested entries under this base tag are not pulled out as child terms here; only the left and
     * right tags are.
     */
    public static Collection<VeloxRuleTermPojo> extractVeloxRuleTerms(Map<String, Object> synergyData) throws Exception {
        PojoExtractionParameters<VeloxRuleTermPojo> parameters = new PojoExtractionParameters<VeloxRuleTermPojo>();
        parameters.setClassForPojoInstance(VeloxRuleTermPojo.class);
        parameters.setXmlTag(XML_ENTITY_TAG);
        parameters.setDataTypeDefRawMap(synergyData);
        parameters.setKeysToIgnore(KEYS_TO_IGNORE);

        Collection<VeloxRuleTermPojo> veloxRuleTermPojos = extractPojosFromMap(parameters);

        // An empty result skips the loop and is returned unchanged.
        for (VeloxRuleTermPojo veloxRuleTermPojo : veloxRuleTermPojos) {
            Map<Class<? extends BaseDefinitionPojo>, Collection<? extends BaseDefinitionPojo>> subcomponents = veloxRuleTermPojo.subComponentByTypeClassMap;

            // Starts the mutual recursion between the left and right extractors, which ends only
            // when a nested map yields no terms.
            subcomponents.put(LeftVeloxRuleTermPojo.class, LeftVeloxRuleTermPojo.extractLeftVeloxRuleTerms(veloxRuleTermPojo.getRawMap()));
            subcomponents.put(RightVeloxRuleTermPojo.class, RightVeloxRuleTermPojo.extractRightVeloxRuleTerms(veloxRuleTermPojo.getRawMap()));
            subcomponents.put(VeloxTermComponentPojo.class, VeloxTermComponentPojo.extractVeloxTermComponents(veloxRuleTermPojo.getRawMap()));
            subcomponents.put(LeftVeloxTermComponentPojo.class, LeftVeloxTermComponentPojo.extractLeftVeloxTermComponents(veloxRuleTermPojo.getRawMap()));
            subcomponents.put(RightVeloxTermComponentPojo.class, RightVeloxTermComponentPojo.extractRightVeloxTermComponents(veloxRuleTermPojo.getRawMap()));
            subcomponents.put(VeloxElnEntryPojo.class, VeloxElnEntryPojo.extractVeloxElnEntries(veloxRuleTermPojo.getRawMap()));
            subcomponents.put(VeloxTypePojo.class, VeloxTypePojo.extractVeloxTypes(veloxRuleTermPojo.getRawMap()));
        }
        return veloxRuleTermPojos;
    }
}
