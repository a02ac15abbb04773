/*
 * Builds Velox rule objects from a parsed data map, each with its terms and actions attached as
 * child objects. extractVeloxRules runs extractPojosFromMap with the VeloxRule tag and with
 * XML_TAGS_TO_SKIP as the keys to ignore. For each rule it then passes the rule's raw map to
 * VeloxRuleTermPojo.extractVeloxRuleTerms and to VeloxActionPojo.extractVeloxActions, which in
 * turn attaches the action details. The results go into subComponentByTypeClassMap, one collection
 * per child class.
 */
package com.renlavex.synergy.pojo.rule;

import com.renlavex.synergy.pojo.BaseDefinitionPojo;
import com.renlavex.synergy.pojo.PojoExtractionParameters;
import com.renlavex.synergy.pojo.rule.term.VeloxRuleTermPojo;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class VeloxRulePojo extends BaseDefinitionPojo {

    public static final String XML_ENTITY_TAG = "VeloxRule";

    // Pojo Attribute Tags

    public static final String GUID_XML_TAG = "VeloxRuleGuid";
    public static final String VELOX_RULE_TYPE_XML_TAG = "VeloxRuleType";
    public static final String VELOX_RULE_NAME_XML_TAG = "VeloxRuleName";
    public static final String DESCRIPTION_XML_TAG = "Description";

    public static final String RULE_ORDER_XML_TAG = "RuleOrder";
    public static final String IS_ACTIVE_XML_TAG = "IsActive";

    /**
     * Rules are named by VeloxRuleGuid rather than VeloxRuleName, so a rule renamed but keeping
     * its GUID keeps the same name here; an absent GUID gives null.
     */
    @Override
    public String extractNameFromAttributes(Map<String, Object> dataTypeDefAttribMap) {
        return (String) dataTypeDefAttribMap.get(GUID_XML_TAG);
    }

    @Override
    public String getSynergyComponentXmlTag() {
        return XML_ENTITY_TAG;
    }

    /**
     * Shared by every call to extractVeloxRules; it lists the term and action tags passed as keys
     * to ignore.
     */
    private static final Set<String> XML_TAGS_TO_SKIP = new HashSet<>(Arrays.asList("VeloxRuleTerm",
            VeloxActionPojo.XML_ENTITY_TAG));

    public static Collection<VeloxRulePojo> extractVeloxRules(
            Map<String, Object> synergyData)
            throws Exception {

        PojoExtractionParameters<VeloxRulePojo> params = new PojoExtractionParameters<>();
        params.setClassForPojoInstance(VeloxRulePojo.class);
        params.setXmlTag(XML_ENTITY_TAG);
        params.setDataTypeDefRawMap(synergyData);
        params.setKeysToIgnore(XML_TAGS_TO_SKIP);

        Collection<VeloxRulePojo> veloxRulePojos = extractPojosFromMap(params);

        for (VeloxRulePojo veloxRulePojo: veloxRulePojos) {
            Map<Class<? extends BaseDefinitionPojo>, Collection<? extends BaseDefinitionPojo>> subcomponents = veloxRulePojo.subComponentByTypeClassMap;
            subcomponents.put(VeloxRuleTermPojo.class, VeloxRuleTermPojo.extractVeloxRuleTerms(veloxRulePojo.getRawMap()));
            subcomponents.put(VeloxActionPojo.class, VeloxActionPojo.extractVeloxActions(veloxRulePojo.getRawMap()));
        }

        return veloxRulePojos;
    }
}
