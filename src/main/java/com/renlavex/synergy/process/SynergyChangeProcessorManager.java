/*
 * Applies a batch of changes by grouping them on their XML tag and handing each group to the root
 * processor registered for that tag, in the fixed order of the registry. Each registered processor
 * is fetched from the ExemplarContext and called even when its group is empty. Tags with no
 * registered processor are reported only after every registered processor has run.
 */
package com.renlavex.synergy.process;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.sapio.commons.exemplar.context.singleton.IgnoreAccessRestriction;
import com.renlavex.synergy.pojo.change.SynergyChange;
import com.renlavex.synergy.process.chart.VeloxDashboardProcessor;
import com.renlavex.synergy.process.datatype.DataTypeDefinitionProcessor;
import com.renlavex.synergy.process.eln.EnbDataTypeDefinitionProcessor;
import com.renlavex.synergy.process.eln.EnbFieldSetProcessor;
import com.renlavex.synergy.process.eln.StaticAttachmentFileProcessor;
import com.renlavex.synergy.process.eln.TemplateGroupAssignmentProcessor;
import com.renlavex.synergy.process.eln.VeloxPredefinedFieldProcessor;
import com.renlavex.synergy.process.group.UserGroupProcessor;
import com.renlavex.synergy.process.homepage.HomePageLayoutProcessor;
import com.renlavex.synergy.process.picklist.PickListConfigProcessor;
import com.renlavex.synergy.process.report.CustomReportProcessor;
import com.renlavex.synergy.process.rule.VeloxRuleProcessor;
import com.renlavex.synergy.process.script.VeloxScriptProjectProcessor;
import com.renlavex.synergy.process.template.TemplateExperimentProcessor;
import com.renlavex.synergy.process.theme.SystemThemeProcessor;
import com.renlavex.synergy.process.veloxicon.VeloxIconProcessor;
import com.renlavex.synergy.process.webhook.VeloxWebhookProcessor;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class SynergyChangeProcessorManager {

	protected ExemplarContext exemplarContext;

	/**
	 * A LinkedHashMap, so insertion order is the order in which processors apply and store their
	 * changes; reordering these entries changes that order.
	 */
	private static final Map<String, Class<? extends SynergyRootChangeProcessor>> processorsByTag = new LinkedHashMap<>();
	static {
		processorsByTag.put("CustomReport", CustomReportProcessor.class);
		processorsByTag.put("VeloxDashboard", VeloxDashboardProcessor.class);
		processorsByTag.put("PickListConfig", PickListConfigProcessor.class);
		processorsByTag.put("DataTypeDefinition", DataTypeDefinitionProcessor.class);
		processorsByTag.put("UserGroup", UserGroupProcessor.class);
		processorsByTag.put("VeloxPredefinedField", VeloxPredefinedFieldProcessor.class);
		processorsByTag.put("EnbFieldSet", EnbFieldSetProcessor.class);
		processorsByTag.put("EnbDataTypeDefinition", EnbDataTypeDefinitionProcessor.class);
		processorsByTag.put("TemplateExperiment", TemplateExperimentProcessor.class);
		processorsByTag.put("VeloxWebhook", VeloxWebhookProcessor.class);
		processorsByTag.put("VeloxRule", VeloxRuleProcessor.class);
		processorsByTag.put("VeloxScriptProject", VeloxScriptProjectProcessor.class);
		processorsByTag.put("SystemTheme", SystemThemeProcessor.class);
		processorsByTag.put("HomepageLayout", HomePageLayoutProcessor.class);
		processorsByTag.put("VeloxIcon", VeloxIconProcessor.class);
		processorsByTag.put("StaticAttachmentFile", StaticAttachmentFileProcessor.class);
		processorsByTag.put("TemplateGroupAssignment", TemplateGroupAssignmentProcessor.class);
	}
	
	@IgnoreAccessRestriction
	private SynergyChangeProcessorManager(ExemplarContext exemplarContext) {
		super();
		this.exemplarContext = exemplarContext;
	}

	public void applyChangesToSystem(Collection<SynergyChange> changes, Map<String, byte[]> filesBytesByName)
			throws Throwable {
		
		// Tags are matched exactly and case-sensitively here, unlike the case-insensitive
		// comparisons inside the processors; a change tagged "customreport" would not reach
		// CustomReportProcessor and would trigger the exception below.
		Multimap<String, SynergyChange> changesByXMLTag = HashMultimap.create();
		changes.forEach(change -> changesByXMLTag.put(change.getSynergyComponentXmlTag(), change));
		for (Map.Entry<String, Class<? extends SynergyRootChangeProcessor>> entry : SynergyChangeProcessorManager.processorsByTag.entrySet()) {
			String xmlTag = entry.getKey();
			// removeAll both returns and deletes the group, yielding an empty collection when no
			// change has this tag; whatever remains afterwards is unhandled.
			Collection<SynergyChange> changesForTag = changesByXMLTag.removeAll(xmlTag);
			Class<? extends SynergyRootChangeProcessor> processorClass = entry.getValue();
			
			// A processor instance is requested for every registered tag, so each one's
			// storeChanges runs once per call to this method.
			SynergyRootChangeProcessor synergyChangeProcessor = this.exemplarContext.getInstance(processorClass);
			synergyChangeProcessor.applyChanges(changesForTag, filesBytesByName);
		}
		// By this point every registered processor has already applied and stored its changes, so
		// the exception does not undo them; the message names only one of the leftover tags.
		if (!changesByXMLTag.isEmpty()) {
			throw new IllegalStateException("Found unhandled changes for xmlTag: '" + changesByXMLTag.keySet().iterator().next() + "'");
		}
	}
}
