/*
 * Builds the right-side rule terms the same way as the left-side extractor and differs from it
 * only in class and tag. Each extracted term has its nested left and right terms, term components
 * of all three kinds, ELN entries and types pulled from its own raw map into its subcomponent map.
 * Left and right extraction call each other, and this one calls itself. The recursion therefore
 * follows the nesting of the data and stops only where a nested map yields no terms.
 */
package com.renlavex.synergy.pojo.rule.term;

import com.renlavex.synergy.pojo.BaseDefinitionPojo;
import com.renlavex.synergy.pojo.PojoExtractionParameters;
import com.renlavex.synergy.pojo.rule.term.component.LeftVeloxTermComponentPojo;
import com.renlavex.synergy.pojo.rule.term.component.RightVeloxTermComponentPojo;
import com.renlavex.synergy.pojo.rule.term.component.VeloxTermComponentPojo;
import com.renlavex.synergy.pojo.rule.term.component.VeloxTypePojo;

import java.util.Collection;
import java.util.Map;

/**
 * Keeps the base class's null name and shared ignore set; the tag is the only override.
 */
public class RightVeloxRuleTermPojo extends VeloxRuleTermPojo {

    public static final String XML_ENTITY_TAG = "RightVeloxRuleTerm";

    @Override
    public String getSynergyComponentXmlTag() {
        return XML_ENTITY_TAG;
    }

    /**
     * The result holds pojos whose subcomponent maps are fully built, because every child
     * extractor returns a finished collection before its put runs. An empty collection from the
     * base extraction skips the loop and is returned as is.
     */
    public static Collection<RightVeloxRuleTermPojo> extractRightVeloxRuleTerms(Map<String, Object> synergyData) throws Exception {
        PojoExtractionParameters<RightVeloxRuleTermPojo> parameters = new PojoExtractionParameters<RightVeloxRuleTermPojo>();
        parameters.setClassForPojoInstance(RightVeloxRuleTermPojo.class);
        parameters.setXmlTag(XML_ENTITY_TAG);
        parameters.setDataTypeDefRawMap(synergyData);
        parameters.setKeysToIgnore(KEYS_TO_IGNORE);

        Collection<RightVeloxRuleTermPojo> veloxRuleTerms = extractPojosFromMap(parameters);


        for (RightVeloxRuleTermPojo veloxRuleTerm : veloxRuleTerms) {
            // This is a direct reference to the pojo's own map, not a copy, so the puts below
            // change the returned objects.
            Map<Class<? extends BaseDefinitionPojo>, Collection<? extends BaseDefinitionPojo>> subcomponents = veloxRuleTerm.subComponentByTypeClassMap;

            // The left-term extraction here can in turn reach back into this method, so the two
            // classes recurse through each other.
            subcomponents.put(LeftVeloxRuleTermPojo.class, LeftVeloxRuleTermPojo.extractLeftVeloxRuleTerms(veloxRuleTerm.getRawMap()));
            subcomponents.put(RightVeloxRuleTermPojo.class, extractRightVeloxRuleTerms(veloxRuleTerm.getRawMap()));
            subcomponents.put(VeloxTermComponentPojo.class, VeloxTermComponentPojo.extractVeloxTermComponents(veloxRuleTerm.getRawMap()));
            subcomponents.put(LeftVeloxTermComponentPojo.class, LeftVeloxTermComponentPojo.extractLeftVeloxTermComponents(veloxRuleTerm.getRawMap()));
            subcomponents.put(RightVeloxTermComponentPojo.class, RightVeloxTermComponentPojo.extractRightVeloxTermComponents(veloxRuleTerm.getRawMap()));
            subcomponents.put(VeloxElnEntryPojo.class, VeloxElnEntryPojo.extractVeloxElnEntries(veloxRuleTerm.getRawMap()));
            subcomponents.put(VeloxTypePojo.class, VeloxTypePojo.extractVeloxTypes(veloxRuleTerm.getRawMap()));
        }

        return veloxRuleTerms;
    }
}
