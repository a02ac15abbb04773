/*
 * Applies change-manifest entries for template experiments to the system. CHANGED entries load the
 * existing template by name, copy its editable attributes onto it, pass its tabs, entries, options
 * and rules to three helper processors, and then store it. DELETED entries remove the template,
 * and NEW entries are rejected. A lookup from data type and field set name to field set ID is
 * built first and passed down to the tab and entry helper. Each change is stored as it is applied.
 */
package com.renlavex.synergy.process.template;

import com.google.common.collect.Multimap;
import com.renlavex.api.datafielddefinition.EnbFieldSetInfo;
import com.renlavex.api.eln.notebookexperiment.LocationAssignmentType;
import com.renlavex.api.eln.notebookexperiment.TemplateExperiment;
import com.renlavex.api.eln.notebookexperiment.TemplateExperimentInfo;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.synergy.pojo.change.SynergyChange;
import com.renlavex.synergy.process.FullChangeInfo;
import com.renlavex.synergy.process.SynergyRootChangeProcessor;
import com.renlavex.synergy.process.rule.VeloxRuleProcessor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Processor for TemplateExperiment synergy object
 */
public class TemplateExperimentProcessor extends SynergyRootChangeProcessor {

    /**
     * Helper processors for the sub-change kinds, each built once in the constructor from the same
     * context and reused for every change.
     */
    private final TemplateEntryAndTabProcessor templateEntryAndTabProcessor;
    private final TemplateOptionProcessor templateOptionProcessor;
    private final VeloxRuleProcessor veloxRuleProcessor;

    public TemplateExperimentProcessor(ExemplarContext exemplarContext) throws Throwable {
        super(exemplarContext);
        templateEntryAndTabProcessor = new TemplateEntryAndTabProcessor(exemplarContext);
        templateOptionProcessor = new TemplateOptionProcessor(exemplarContext);
        veloxRuleProcessor = new VeloxRuleProcessor(exemplarContext);
    }

    @Override
    protected void applyChangesFromPojos(final SynergyChange change) throws Throwable {
        // Keys join the data type name and the field set name with ":::", so data type Sample with
        // field set Main is stored under "Sample:::Main". If two entries give the same key, the
        // later one in the list wins. The map is built for every change, including DELETED ones,
        // which do not read it.
        final Map<String, Long> fieldSetNameToFieldSetID = new HashMap<>();
        for (EnbFieldSetInfo enbFieldSetInfo : predefinedFieldMan.getEnbFieldSetInfoList(user)) {
            fieldSetNameToFieldSetID.put(enbFieldSetInfo.getEnbDataTypeName() + ":::" + enbFieldSetInfo.getFieldSetName(), enbFieldSetInfo.getFieldSetId());
        }

        final FullChangeInfo fullChangeInfo = separateSubChangesAndAttributes(change);
        // NEW throws here, and only CHANGED and DELETED reach the system.
        switch (change.getChangeType()) {
            case NEW:
                throw new IllegalStateException("New TemplateExperiment should be handled by synergy file");
            case CHANGED:
                // Attributes are set before sub-changes are applied. The object that gets stored
                // is the one the sub-change step returns, not the one loaded here.
                TemplateExperiment template = findTemplateExperimentInSystemForChange(fullChangeInfo.getObjectName());

                setAttributes(template, fullChangeInfo.getAttributes());
                template = handleSubChanges(fieldSetNameToFieldSetID, template, fullChangeInfo.getSubChangesByType());

                experimentMan.storeTemplateExperiment(template, user);
                break;
            case DELETED:
                experimentMan.deleteTemplateExperiment(findTemplateExperimentInSystemForChange(fullChangeInfo.getObjectName()), user);
                break;
        }
    }

    /**
     * Nothing is buffered for a later store, because each change is stored or deleted inside
     * applyChangesFromPojos.
     */
    @Override
    protected void storeChanges() throws Throwable {
        // do nothing
    }

    /**
     * Compares the name with the latest template info list without regard to case and takes the
     * first match, so "Assay" finds a template named "ASSAY". It then loads the full template by
     * that ID, and throws IllegalStateException instead of returning null when nothing matches.
     */
    private TemplateExperiment findTemplateExperimentInSystemForChange(final String name) throws Throwable {
        final List<TemplateExperimentInfo> templateInfos = experimentMan.getLatestTemplateExperimentInfoList(user);

        Long templateID = null;
        for (TemplateExperimentInfo templateInfo : templateInfos) {
            if (StringUtils.equalsIgnoreCase(templateInfo.getTemplateName(), name)) {
                templateID = templateInfo.getTemplateId();
                break;
            }
        }
        if (templateID == null) {
            throw new IllegalStateException("Failed to find TemplateExperiment with name " + name);
        }

        return experimentMan.getTemplateExperiment(templateID, user);
    }

    /**
     * Each attribute is applied through its setter with the user, passed over when it is an ID,
     * version, name, date or title-entry field, or rejected. Any name not listed throws, so a new
     * attribute needs its own case here.
     */
    private void setAttributes(final TemplateExperiment template, final Map<String, Object> attributes) throws Throwable {
        for (Map.Entry<String, Object> attributesEntrySet : attributes.entrySet()) {
            final String attributeName = attributesEntrySet.getKey();
            final Object value = attributes.get(attributeName);

            switch (attributeName) {
                case "TemplateId":
                case "TemplateVersion":
                case "TemplateName":
                case "DateCreated":
                case "LastModifiedDate":
                case "TitleFormEntryId":
                    // Nothing to do
                    break;
                case "DisplayName":
                    final String name = getStringAttributeValue(value);
                    template.setDisplayName(name, user);
                    break;
                case "IsModifiable":
                    final boolean isModifiable = getBooleanAttributeValue(value);
                    template.setModifiable(isModifiable, user);
                    break;
                case "IsEntryAddable":
                    final boolean isEntryAddable = getBooleanAttributeValue(value);
                    template.setEntryAddable(isEntryAddable, user);
                    break;
                case "Description":
                    final String description = getStringAttributeValue(value);
                    template.setTemplateDescription(description, user);
                    break;
                case "IsActive":
                    final boolean isActive = getBooleanAttributeValue(value);
                    template.setIsActive(isActive, user);
                    break;
                // Matched without regard to case, so "public" and "PUBLIC" both give
                // AccessLevel.Public. Any other value throws and stops the whole change.
                case "AccessLevel":
                    final String accLvlVal = getStringAttributeValue(value);
                    if (StringUtils.equalsIgnoreCase(accLvlVal, "Public")) {
                        template.setTemplateAccessLevel(TemplateExperiment.AccessLevel.Public, user);
                    } else if (StringUtils.equalsIgnoreCase(accLvlVal, "Private")) {
                        template.setTemplateAccessLevel(TemplateExperiment.AccessLevel.Private, user);
                    } else {
                        throw new IllegalStateException("Unknown '" + attributeName + "' value '" + accLvlVal + "' to set on TemplateExperiment");
                    }
                    break;
                case "IsClassicDisplay":
                    final boolean isClassicDisplay = getBooleanAttributeValue(value);
                    template.setClassicDisplay(isClassicDisplay, user);
                    break;
                // Follows the same rule as AccessLevel: the text must name one of the three
                // LocationAssignmentType constants, in any case, or the change fails.
                case "LocationAssignmentType":
                    final String locAssType = getStringAttributeValue(value);
                    if (StringUtils.equalsIgnoreCase(locAssType, "REQUIRE_ASSIGNMENT")) {
                        template.setLocationAssignmentType(LocationAssignmentType.REQUIRE_ASSIGNMENT, user);
                    } else if (StringUtils.equalsIgnoreCase(locAssType, "OPTIONAL_ASSIGNMENT")) {
                        template.setLocationAssignmentType(LocationAssignmentType.OPTIONAL_ASSIGNMENT, user);
                    } else if (StringUtils.equalsIgnoreCase(locAssType, "PREVENT_ASSIGNMENT")) {
                        template.setLocationAssignmentType(LocationAssignmentType.PREVENT_ASSIGNMENT, user);
                    } else {
                        throw new IllegalStateException("Unknown '" + attributeName + "' value '" + locAssType + "' to set on TemplateExperiment");
                    }
                    break;
                case "InheritAccessFromParent":
                    final boolean isInheritAccessFromParent = getBooleanAttributeValue(value);
                    template.setInheritAccessFromParents(isInheritAccessFromParent, user);
                    break;
                case "IsRestricted":
                    final boolean isRestricted = getBooleanAttributeValue(value);
                    template.setRestricted(isRestricted, user);
                    break;
                default:
                    throw new IllegalStateException("Unknown attribute '" + attributeName + "' to set on TemplateExperiment");
            }
        }
    }

    /**
     * Each removeAll takes that key's changes out of the multimap, giving an empty collection when
     * there are none. Whatever is left at the end is a sub-change type this method does not
     * handle. The caller's multimap is changed in place.
     */
    private TemplateExperiment handleSubChanges(final Map<String, Long> fieldSetNameToFieldSetID, final TemplateExperiment template, final Multimap<String, SynergyChange> subChangesByType) throws Throwable {
        TemplateExperiment templateToReturn = templateEntryAndTabProcessor
                .applyTemplateTabAndEntryChangesToSystem(
                        fieldSetNameToFieldSetID,
                        template,
                        subChangesByType.removeAll("NotebookExperimentTab"),
                        subChangesByType.removeAll("TemplateEntry"));
        // Options and rules go onto the template returned by the tab and entry step, so that step
        // must run first.
        templateOptionProcessor.applyTemplateOptionChangesToSystem(templateToReturn, subChangesByType.removeAll("TemplateOption"));
        veloxRuleProcessor.applyRuleChangesToTemplate(templateToReturn, subChangesByType.removeAll("VeloxRule"));

        // Only the first leftover type name is reported, even when several remain.
        if (!subChangesByType.isEmpty()) {
            throw new IllegalStateException("Unknown subtype of TemplateExperiment '" + subChangesByType.keySet().iterator().next() + "'");
        }

        return templateToReturn;
    }
}
