/*
 * Applies action changes to a rules-engine rule, building, editing or removing actions by name.
 * NEW picks a concrete action class from the ActionType attribute, fills in its attributes,
 * applies VeloxActionDetail sub-changes through a shared VeloxActionDetailProcessor and adds the
 * action to the rule. CHANGED finds the action by name on the rule and edits it the same way, and
 * DELETED removes it from the rule's list. Adding and removing dispatch on whether the rule is an
 * ELN rule or an on-save rule, and any unknown type, attribute or sub-tag throws
 * IllegalStateException.
 */
package com.renlavex.synergy.process.rule;

import com.google.common.collect.Multimap;
import com.renlavex.api.rulesengine.HasPluginPath;
import com.renlavex.api.rulesengine.HasWebhookGuid;
import com.renlavex.api.rulesengine.VeloxActionBase;
import com.renlavex.api.rulesengine.VeloxElnAction;
import com.renlavex.api.rulesengine.VeloxElnPluginAction;
import com.renlavex.api.rulesengine.VeloxElnRule;
import com.renlavex.api.rulesengine.VeloxElnWebhookAction;
import com.renlavex.api.rulesengine.VeloxOnSaveAction;
import com.renlavex.api.rulesengine.VeloxOnSaveRule;
import com.renlavex.api.rulesengine.VeloxRuleAction;
import com.renlavex.api.rulesengine.VeloxRuleBase;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.synergy.pojo.change.SynergyChange;
import com.renlavex.synergy.process.FullChangeInfo;
import com.renlavex.synergy.process.SynergyChangeProcessor;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class VeloxActionProcessor extends SynergyChangeProcessor {

    /**
     * One detail processor, built with the same context, serves every action this processor
     * touches.
     */
    private final VeloxActionDetailProcessor veloxActionDetailProcessor;

    public VeloxActionProcessor(final ExemplarContext exemplarContext) throws Throwable {
        super(exemplarContext);
        this.veloxActionDetailProcessor = new VeloxActionDetailProcessor(exemplarContext);
    }

    /**
     * If a change throws partway through this loop, the changes before it have already been
     * applied to the rule object.
     */
    public void applyVeloxActionChangesToSystem(final VeloxRuleBase rule, final Collection<SynergyChange> changes) {
        for (SynergyChange change : changes) {
            FullChangeInfo fullChangeInfo = separateSubChangesAndAttributes(change);

            switch (fullChangeInfo.getChangeType()) {
                case NEW -> {
                    // Attributes are set after construction, so ActionType is read here and then
                    // ignored inside setAttributes.
                    VeloxActionBase newAction = createNewAction(fullChangeInfo);
                    setAttributes(newAction, fullChangeInfo.getAttributes());
                    handleSubChanges(newAction, fullChangeInfo.getSubChangesByType());
                    // Without this call the new action is never attached to the rule; storeAction
                    // casts it to the action type the rule expects.
                    storeAction(rule, newAction);
                }
                case DELETED -> deleteAction(rule, fullChangeInfo);
                case CHANGED -> {
                    // CHANGED edits the existing action object in place; it goes through storeAction
                    // only if the rule does not already hold it.
                    VeloxActionBase action = findActionOnRule(rule, fullChangeInfo);
                    setAttributes(action, fullChangeInfo.getAttributes());
                    handleSubChanges(action, fullChangeInfo.getSubChangesByType());
                    if (!rule.getVeloxActionList().contains(action)) {
                        storeAction(rule, action);
                    }
                }
                default -> {
                    // NO-OP
                }
            }
        }
    }

    /**
     * Matching is case-insensitive and the first match wins, so a change named "notify" finds an
     * action named "Notify". A miss throws instead of returning null, so CHANGED never edits a
     * missing action.
     */
    private VeloxActionBase findActionOnRule(final VeloxRuleBase rule, final FullChangeInfo fullChangeInfo) {
        for (VeloxActionBase action : rule.getVeloxActionList()) {
            if (StringUtils.equalsIgnoreCase(action.getActionName(), fullChangeInfo.getObjectName())) {
                return action;
            }
        }
        throw new IllegalStateException(
                "Failed to find existing VeloxAction with name: '" + fullChangeInfo.getObjectName() + "' on rule: '"
                        + rule.getVeloxRuleName() + "'");
    }

    private VeloxActionBase createNewAction(final FullChangeInfo fullChangeInfo) {
        // The type is matched case-sensitively against ELN_PLUGIN and ELN_WEBHOOK, and any other
        // string throws. If the value converts to null, the String switch itself throws
        // NullPointerException.
        String type = getStringAttributeValue(fullChangeInfo.getAttributes().get("ActionType"));
        switch (type) {
            case "ELN_PLUGIN" -> {
                return new VeloxElnPluginAction();
            }
            case "ELN_WEBHOOK" -> {
                return new VeloxElnWebhookAction();
            }
            default -> throw new IllegalStateException("Unknown VeloxAction type: '" + type + "'");
        }
    }

    private void setAttributes(final VeloxActionBase action, final Map<String, Object> attributes) {
        for (Map.Entry<String, Object> attributesEntrySet : attributes.entrySet()) {
            String attributeName = attributesEntrySet.getKey();
            Object value = attributes.get(attributeName);
            switch (attributeName) {
                case "ActionName" -> action.setActionName(getStringAttributeValue(value));
                case "Description" -> action.setDescription(getStringAttributeValue(value));
                // ActionType is consumed by createNewAction, so it is accepted here without
                // effect; on CHANGED, this means an existing action's type cannot be switched.
                case "ActionType" -> {
                    // NO OP
                }
                case "PluginPath" -> {
                    // PluginPath serves both action kinds: a plugin action stores it as its plugin
                    // path and a webhook action as its webhook GUID. HasPluginPath is checked
                    // first, so an action implementing both interfaces gets only the plugin path,
                    // and an action with neither throws.
                    if (action instanceof HasPluginPath) {
                        ((HasPluginPath) action).setPluginPath(getStringAttributeValue(value));
                    } else if (action instanceof HasWebhookGuid) {
                        ((HasWebhookGuid) action).setWebhookGuid(getStringAttributeValue(value));
                    } else {
                        throw new IllegalStateException(
                                "Unknown VeloxAction to set PluginPath on; action type: '" + action.getClass()
                                        .getCanonicalName() + "'");
                    }
                }
                // Any unrecognised key throws, so the attribute map may hold only the names
                // handled above.
                default -> throw new IllegalStateException(
                        "Unknown attribute '" + attributeName + "' to set on VeloxAction");
            }
        }
    }

    private void handleSubChanges(final VeloxActionBase action, final Multimap<String, SynergyChange> subChanges) {
        for (String xmlTag : subChanges.keySet()) {
            // The tag is matched case-insensitively, and all detail changes under it are passed on
            // as one collection.
            if (StringUtils.equalsIgnoreCase(xmlTag, "VeloxActionDetail")) {
                veloxActionDetailProcessor.applyVeloxActionDetailChangesToSystem(action, subChanges.get(xmlTag));
            } else {
                throw new IllegalStateException("Unknown subType of VeloxAction: '" + xmlTag + "'");
            }
        }
    }

    private void storeAction(final VeloxRuleBase rule, final VeloxActionBase action) {
        // The action is cast to the rule's action type, so a mismatch throws ClassCastException
        // rather than the IllegalStateException below.
        if (rule instanceof VeloxElnRule) {
            ((VeloxElnRule) rule).addVeloxElnAction((VeloxElnAction) action);
        } else if (rule instanceof VeloxOnSaveRule) {
            ((VeloxOnSaveRule) rule).addVeloxRuleAction((VeloxOnSaveAction) action);
        } else {
            throw new IllegalStateException(
                    "Unknown rule type to store a VeloxAction on: '" + rule.getClass().getCanonicalName() + "'");
        }
    }

    private void deleteAction(final VeloxRuleBase rule, final FullChangeInfo fullChangeInfo) {
        // Both branches scan the whole list and keep the last case-insensitive name match, unlike
        // findActionOnRule, which stops at the first.
        if (rule instanceof VeloxElnRule elnRule) {
            VeloxElnAction theAction = null;

            List<VeloxElnAction> actions = elnRule.getVeloxActionList();
            for (VeloxElnAction action : actions) {
                if (StringUtils.equalsIgnoreCase(action.getActionName(),fullChangeInfo.getObjectName())){
                    theAction = action;
                }
            }
            if (theAction == null) {
                throw new IllegalStateException(
                        "Failed to find VeloxAction with name '" + fullChangeInfo.getObjectName() + "' on rule: '"
                                + elnRule.getVeloxRuleName() + "'");
            }

            // remove drops only the single matched action, and the edited list is then passed back
            // through the rule's setter.
            actions.remove(theAction);
            elnRule.setVeloxElnActionList(actions);
        } else if (rule instanceof VeloxOnSaveRule onSaveRule) {
            VeloxRuleAction theAction = null;

            List<VeloxRuleAction> actions = onSaveRule.getVeloxActionList();
            for (VeloxRuleAction action : actions) {
                if (StringUtils.equalsIgnoreCase(action.getActionName(),fullChangeInfo.getObjectName())){
                    theAction = action;
                }
            }
            if (theAction == null) {
                throw new IllegalStateException(
                        "Failed to find VeloxAction with name '" + fullChangeInfo.getObjectName() + "' on rule: '"
                                + onSaveRule.getVeloxRuleName() + "'");
            }

            actions.remove(theAction);
            onSaveRule.setVeloxRuleActionList(actions);
        } else {
            throw new IllegalStateException(
                    "Unknown rule type: '" + rule.getClass().getCanonicalName() + "' to remove a VeloxAction from");
        }
    }

}
