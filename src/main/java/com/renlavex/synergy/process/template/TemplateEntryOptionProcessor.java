/*
 * Applies TemplateEntryOption changes to one entry's options in a template experiment. It reads
 * the current option map once, then each leaf change sets the option named by its object name to
 * its Value attribute, or removes that option. The whole map is written back with a single
 * setEntryOptions call.
 */
package com.renlavex.synergy.process.template;

import com.renlavex.api.eln.experimententry.TemplateEntry;
import com.renlavex.api.eln.notebookexperiment.TemplateExperiment;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.synergy.pojo.change.SynergyChange;
import com.renlavex.synergy.process.FullChangeInfo;
import com.renlavex.synergy.process.SynergyChangeProcessor;

import java.util.Collection;
import java.util.Map;

public class TemplateEntryOptionProcessor extends SynergyChangeProcessor {

    public TemplateEntryOptionProcessor(ExemplarContext exemplarContext) throws Throwable {
        super(exemplarContext);
    }

    public void applyTemplateEntryOptionsToSystem(TemplateExperiment template, TemplateEntry entry,
            Collection<SynergyChange> changes) throws Throwable {

        // The options are saved only after the loop, so a change that throws leaves the stored
        // options unchanged.
        Map<String, String> options = template.getEntryOptions(entry, user);

        for (SynergyChange change : changes) {

            FullChangeInfo fullChangeInfo = separateSubChangesAndAttributes(change);

            if (!fullChangeInfo.getSubChangesByType().isEmpty()) {
                throw new IllegalStateException("Shouldn't have subChanges under TemplateEntryOption");
            }

            Map<String, Object> attributes = fullChangeInfo.getAttributes();

            String key = fullChangeInfo.getObjectName();
            // The value is read for every change type, even DELETED, where it is not used.
            String value = getStringAttributeValue(attributes.get("Value"));

            switch (fullChangeInfo.getChangeType()) {

                // NEW and CHANGED both put the value, so a NEW for an existing key overwrites it.
                case NEW:
                case CHANGED: {
                    options.put(key, value);
                    break;
                }
                case DELETED: {
                    options.remove(key);
                    break;
                }
                default:
                    // nop
            }

        }

        template.setEntryOptions(entry, options, user);
    }

}
