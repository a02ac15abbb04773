/*
 * Handles rules-engine rules in two ways: as a root processor it deletes rules by GUID, and
 * applyRuleChangesToTemplate builds, edits or unassigns ELN rules on a template experiment. For
 * NEW and CHANGED, attributes are set on the rule object, and VeloxAction and VeloxRuleTerm
 * sub-changes go to the action and term processors before the rule is assigned to the template.
 * Unknown attributes or sub-tags throw IllegalStateException.
 */
package com.renlavex.synergy.process.rule;

import com.google.common.collect.Multimap;
import com.renlavex.api.eln.notebookexperiment.TemplateExperiment;
import com.renlavex.api.rulesengine.VeloxElnRule;
import com.renlavex.api.rulesengine.VeloxRuleBase;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.synergy.pojo.change.ChangeType;
import com.renlavex.synergy.pojo.change.SynergyChange;
import com.renlavex.synergy.process.FullChangeInfo;
import com.renlavex.synergy.process.SynergyRootChangeProcessor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class VeloxRuleProcessor extends SynergyRootChangeProcessor {

    private final VeloxActionProcessor veloxActionProcessor;
    private final VeloxRuleTermProcessor veloxRuleTermProcessor;

    public VeloxRuleProcessor(final ExemplarContext exemplarContext) throws Throwable {
        super(exemplarContext);
        this.veloxActionProcessor = new VeloxActionProcessor(exemplarContext);
        this.veloxRuleTermProcessor = new VeloxRuleTermProcessor(exemplarContext);
    }

    @Override
    protected void applyChangesFromPojos(final SynergyChange synergyChanges) throws Throwable {
        if (!synergyChanges.getChangeType().equals(ChangeType.DELETED)) {
            throw new IllegalStateException(
                    "NEW and CHANGED changes for Velox Rules should be handled by a synergy file, but your change manifest "
                            + "JSON has a CHANGED or NEW rule in it. Consult a developer.");
        }
        // The changed-object name is compared against each rule's GUID, not its name, and the
        // match is exact and case-sensitive.
        String ruleName = synergyChanges.getChangedObjectName();
        // Rules from getVeloxRules and getVeloxElnRules are gathered into one new list so a single
        // loop covers both. Every rule with a matching GUID is deleted, not just the first.
        List<VeloxRuleBase> veloxRules = new ArrayList<>(ruleMan.getVeloxRules(user));
        veloxRules.addAll(ruleMan.getVeloxElnRules(user));

        for (VeloxRuleBase veloxRule : veloxRules) {
            if (ruleName.equals(veloxRule.getVeloxRuleGuid())) {
                ruleMan.deleteVeloxRule(veloxRule, user);
            }
        }
    }

    @Override
    protected void storeChanges() throws Throwable {
        // Nothing to store; deletions are applied directly in applyChangesFromPojos
    }

    /**
     * Changes run in collection order, and an exception stops the loop with the earlier changes
     * already applied to the template.
     */
    public void applyRuleChangesToTemplate(final TemplateExperiment template, final Collection<SynergyChange> changes)
            throws Throwable {
        for (SynergyChange change : changes) {
            FullChangeInfo fullChangeInfo = separateSubChangesAndAttributes(change);

            switch (fullChangeInfo.getChangeType()) {
                case NEW -> {
                    VeloxElnRule newRule = new VeloxElnRule();
                    setAttributes(newRule, fullChangeInfo.getAttributes());
                    handleSubChanges(newRule, fullChangeInfo.getSubChangesByType());
                    // Attributes and sub-changes are applied before assignRule, so the rule
                    // reaches the template fully built.
                    template.assignRule(newRule, user);
                }
                // This branch only unassigns the GUID from this template and makes no
                // rule-deletion call.
                case DELETED -> template.removeAssignedRuleGuid(change.getChangedObjectName(), user);
                case CHANGED -> {
                    // The rule is fetched by its GUID and the first result is taken; an empty
                    // result makes get(0) throw IndexOutOfBoundsException.
                    VeloxElnRule rule = ruleMan.getVeloxElnRules(
                            new HashSet<>(Collections.singletonList(change.getChangedObjectName())), user).get(0);
                    setAttributes(rule, fullChangeInfo.getAttributes());
                    handleSubChanges(rule, fullChangeInfo.getSubChangesByType());
                    template.assignRule(rule, user);
                }
                default -> {
                    // NO-OP
                }

            }
        }
    }

    private void setAttributes(final VeloxRuleBase rule, final Map<String, Object> attributes) {
        for (Map.Entry<String, Object> attributesEntrySet : attributes.entrySet()) {
            String attributeName = attributesEntrySet.getKey();
            Object value = attributes.get(attributeName);
            switch (attributeName) {
                case "VeloxRuleGuid" -> rule.setVeloxRuleGuid(getStringAttributeValue(value));
                case "VeloxRuleName" -> rule.setVeloxRuleName(getStringAttributeValue(value));
                // VeloxRuleType is accepted but ignored, because on the template path the rule
                // object is always a VeloxElnRule.
                case "VeloxRuleType" -> {
                    // NO-OP
                }
                case "Description" -> rule.setDescription(getStringAttributeValue(value));
                // RuleOrder and IsActive go through the int and boolean converters, while the
                // other attributes are read as strings.
                case "RuleOrder" -> rule.setRuleOrder(getIntAttributeValue(value));
                case "IsActive" -> rule.setIsActive(getBooleanAttributeValue(value));
                default -> throw new IllegalStateException(
                        "Unknown attribute '" + attributeName + "' to set on a VeloxRule");
            }
        }
    }

    private void handleSubChanges(final VeloxRuleBase rule, final Multimap<String, SynergyChange> subChanges) {
        for (String xmlTag : subChanges.keySet()) {
            // Tags are matched exactly and case-sensitively here, unlike the case-insensitive
            // check in VeloxActionProcessor.
            switch (xmlTag) {
                case "VeloxAction" -> veloxActionProcessor.applyVeloxActionChangesToSystem(rule,
                        subChanges.get(xmlTag));
                case "VeloxRuleTerm" -> veloxRuleTermProcessor.applyVeloxRuleTermChangesToSystem(rule,
                        subChanges.get(xmlTag));
                default -> throw new IllegalStateException("Unknown subtype '" + xmlTag + "' under VeloxRule");
            }
        }
    }

}
