/*
 * Models a TemplateExperiment element and builds each template together with its nested subtree.
 * extractTemplateExperiments first creates the template pojos with the nested element keys left
 * out. For each template it then extracts the tabs, the options, the entries and the VeloxRule
 * elements from the template's raw map. Tabs are extracted before entries because the entries
 * resolve their tab references against them.
 */
package com.renlavex.synergy.pojo.template;

import com.renlavex.synergy.pojo.BaseDefinitionPojo;
import com.renlavex.synergy.pojo.PojoExtractionParameters;
import com.renlavex.synergy.pojo.eln.EnbFieldSetPojo;
import com.renlavex.synergy.pojo.rule.VeloxRulePojo;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TemplateExperimentPojo extends BaseDefinitionPojo{
    public static final String XML_ENTITY_TAG = "TemplateExperiment";
    public static final String TEMPLATE_NAME_XML_TAG = "TemplateName";
    public static final String LAST_MODIFIED_DATE_XML_TAG = "LastModifiedDate";
    public static final String DATE_CREATED_XML_TAG = "DateCreated";
    public static final String TEMPLATE_VERSION_XML_TAG = "TemplateVersion";
    public static final String TEMPLATE_ID_XML_TAG = "TemplateId";
    public static final String TITLE_FORM_ENTRY_ID_XML_TAG = "TitleFormEntryId";
    public static final String DISPLAY_NAME_XML_TAG = "DisplayName";
    public static final String IS_MODIFIABLE_XML_TAG = "IsModifiable";
    public static final String IS_ENTRY_ADDABLE_XML_TAG = "IsEntryAddable";
    public static final String DESCRIPTION_XML_TAG = "Description";
    public static final String IS_ACTIVE_XML_TAG = "IsActive";
    public static final String ACCESS_LEVEL_XML_TAG = "AccessLevel";
    public static final String IS_CLASSIC_DISPLAY_XML_TAG = "IsClassicDisplay";
    public static final String LOCATION_ASSIGNMENT_TYPE_XML_TAG = "LocationAssignmentType";
    public static final String INHERIT_ACCESS_FROM_PARENT_XML_TAG = "InheritAccessFromParent";
    public static final String IS_RESTRICTED_XML_TAG = "IsRestricted";

    @Override
    public String extractNameFromAttributes(Map<String, Object> attrMap) {
        // The template's name comes from TemplateName, so it is null when that attribute is
        // absent.
        return (String)attrMap.get(TEMPLATE_NAME_XML_TAG);
    }

    @Override
    public String getSynergyComponentXmlTag() {
        return XML_ENTITY_TAG;
    }

    @Override
    public Set<String> getIgnorableAttributeDiffKeys() {
        // Dates, the version number and IDs are excluded from diffs, so a template that was only
        // re-saved or re-imported does not show up as changed.
        return new HashSet<>(Arrays.asList(
            LAST_MODIFIED_DATE_XML_TAG,
            DATE_CREATED_XML_TAG,
            TEMPLATE_VERSION_XML_TAG,
            TEMPLATE_ID_XML_TAG,
            TITLE_FORM_ENTRY_ID_XML_TAG)
        );
    }

    /**
     * The field sets are not used here directly. They are passed down to the entry extraction,
     * where FieldSetIdList references are resolved against them.
     */
    public static Collection<TemplateExperimentPojo> extractTemplateExperiments(Map<String, Object> synergyData, Collection<EnbFieldSetPojo> fieldSets) throws Exception {
        PojoExtractionParameters<TemplateExperimentPojo> params = new PojoExtractionParameters<>();
        params.setClassForPojoInstance(TemplateExperimentPojo.class);
        params.setXmlTag(XML_ENTITY_TAG);
        params.setDataTypeDefRawMap(synergyData);
        // ignoring these because they're deeply nested and are handled separately below
        params.setKeysToIgnore(new HashSet<>(Arrays.asList(
            "NotebookExperimentTab",
            TemplateOptionPojo.XML_ENTITY_TAG,
            TemplateEntryPojo.XML_ENTITY_TAG,
            "VeloxRule")
        ));

        // The returned templates still carry their raw maps, which the loop below reads to extract
        // each nested element type.
        Collection<TemplateExperimentPojo> templates = extractPojosFromMap(params);

        for(TemplateExperimentPojo template : templates) {
            Map<Class<? extends  BaseDefinitionPojo>, Collection<? extends  BaseDefinitionPojo>> subcomponents = template.subComponentByTypeClassMap;
            // The tabs are kept in a local variable because the same collection is both stored as
            // a subcomponent and passed to extractTemplateEntries.
            Collection<NotebookExperimentTabPojo> tabs = NotebookExperimentTabPojo.extractNotebookExperimentTabs(template.getRawMap());
            subcomponents.put(
                NotebookExperimentTabPojo.class,
                tabs
            );

            subcomponents.put(
                TemplateOptionPojo.class,
                TemplateOptionPojo.extractTemplateOptions(template.getRawMap())
            );

            // Entries are resolved against this template's own tabs only. A tab ID from another
            // template would not be found and would become null.
            subcomponents.put(
                TemplateEntryPojo.class,
                TemplateEntryPojo.extractTemplateEntries(template.getRawMap(), tabs, fieldSets) // huge complicated, nested beast - entries dig deep into plenty of other stuff
            );

            // The rules are extracted from the template's raw map, so only rules nested under this
            // template are attached to it.
            subcomponents.put(
                VeloxRulePojo.class,
                VeloxRulePojo.extractVeloxRules(template.getRawMap())
            );
        }

        return templates;
    }
}
