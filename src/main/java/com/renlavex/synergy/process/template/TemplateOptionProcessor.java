/*
 * Applies TemplateOption sub-changes to a template's option map. The map is read once, each change
 * adds, replaces or removes one entry keyed by the change's object name, and the whole map is
 * written back once at the end, even when the collection is empty.
 */
package com.renlavex.synergy.process.template;

import com.renlavex.api.eln.notebookexperiment.TemplateExperiment;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.synergy.pojo.change.SynergyChange;
import com.renlavex.synergy.process.FullChangeInfo;
import com.renlavex.synergy.process.SynergyChangeProcessor;

import java.util.Collection;
import java.util.Map;

public class TemplateOptionProcessor extends SynergyChangeProcessor {

    public TemplateOptionProcessor(final ExemplarContext exemplarContext) throws Throwable {
        super(exemplarContext);
    }

    public void applyTemplateOptionChangesToSystem(final TemplateExperiment template, final Collection<SynergyChange> changes) throws Throwable {
        Map<String, String> options = template.getTemplateExperimentOptionMap(user);
        for (SynergyChange change : changes) {
            FullChangeInfo fullChangeInfo = separateSubChangesAndAttributes(change);
            // Options are single values, so any nested change fails the whole batch.
            if (!fullChangeInfo.getSubChangesByType().isEmpty()) {
                throw new IllegalStateException("Shouldn't have subChanges under TemplateOption");
            }
            Map<String, Object> attributes = fullChangeInfo.getAttributes();

            String key = fullChangeInfo.getObjectName();
            String value = getStringAttributeValue(attributes.get("Value"));

            // Changes apply in order, so a later change to the same key overrides an earlier one.
            // The Value attribute is read for every change, but only NEW and CHANGED use it, and
            // both put it into the map.
            switch (fullChangeInfo.getChangeType()) {
                case NEW:
                case CHANGED:
                    // The option key is the object name
                    options.put(key, value);
                    break;
                case DELETED:
                    options.remove(key);
                    break;
            }
        }
        template.setTemplateExperimentOptionMap(options, user);
    }
}
