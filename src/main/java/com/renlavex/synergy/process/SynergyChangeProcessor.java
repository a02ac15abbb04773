/*
 * Base class for change processors: the constructor fetches every server manager once for the
 * context's user and keeps them in protected fields that subclasses use directly. The helpers turn
 * attribute values held as strings into typed values, fold a change and its nested changes into
 * one FullChangeInfo, find an original attribute value, and map relation names to
 * ComponentRelationType. Template editing takes two calls in order:
 * createTempExperimentFromTemplate builds a temporary experiment, then
 * recreateTemplateFromExperimentCreatedFromTemplate writes that experiment back into the template
 * and deletes it.
 */
package com.renlavex.synergy.process;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.renlavex.api.charts.DashboardManager;
import com.renlavex.api.datamgmtserver.DataMgmtServer;
import com.renlavex.api.datarecord.DataRecordManager;
import com.renlavex.api.eln.experimententry.ExperimentEntry;
import com.renlavex.api.eln.experimententry.TemplateEntry;
import com.renlavex.api.eln.experimententry.TemplateTextEntry;
import com.renlavex.api.eln.notebookexperiment.NotebookExperiment;
import com.renlavex.api.eln.notebookexperiment.TemplateExperiment;
import com.renlavex.api.eln.notebookmanager.NotebookExperimentManager;
import com.renlavex.api.homepage.HomepageManager;
import com.renlavex.api.icon.VeloxIconManager;
import com.renlavex.api.layout.ComponentRelationType;
import com.renlavex.api.report.CustomReportManager;
import com.renlavex.api.rulesengine.VeloxRuleManager;
import com.renlavex.api.scripting.ScriptManager;
import com.renlavex.api.servermanager.DataTypeManager;
import com.renlavex.api.servermanager.EnbPredefinedFieldManager;
import com.renlavex.api.servermanager.PickListManager;
import com.renlavex.api.theming.ThemeManager;
import com.renlavex.api.user.User;
import com.renlavex.api.user.UserGroupManager;
import com.renlavex.api.util.ClientCallbackOperations;
import com.renlavex.api.webhook.VeloxWebhookManager;
import com.renlavex.sapio.commons.collection.iterable.IterableUtil;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.sapio.commons.exemplar.recordmodel.main.RecordModelManager;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.RecordModelInstanceManager;
import com.renlavex.synergy.pojo.change.SynergyChange;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public abstract class SynergyChangeProcessor {

	/**
	 * Set once in the constructor and never reassigned here; every manager below is bound to this
	 * user.
	 */
	protected ExemplarContext exemplarContext;
	protected User user;
	protected ClientCallbackOperations clientCallback;
	protected DataMgmtServer dataMgmtServer;
	protected DataTypeManager typeMan;
	protected UserGroupManager groupMan;
	protected HomepageManager homepageMan;
	protected ThemeManager themeMan;
	protected VeloxWebhookManager webhookMan;
	protected VeloxRuleManager ruleMan;
	protected EnbPredefinedFieldManager predefinedFieldMan;
	protected ScriptManager scriptMan;
	protected DashboardManager dashboardMan;
	protected VeloxIconManager iconMan;
	protected PickListManager listMan;
	protected CustomReportManager reportMan;
	protected NotebookExperimentManager experimentMan;
	protected DataRecordManager dataRecMan;
	protected RecordModelManager recMan;
	protected RecordModelInstanceManager instMan;

	/**
	 * Order matters: user and dataMgmtServer must be read before the managers are requested, and
	 * recMan must exist before instMan is taken from it. Any failure from the context or server is
	 * thrown out of the constructor.
	 */
	protected SynergyChangeProcessor(ExemplarContext exemplarContext) throws Throwable {
		super();
		this.exemplarContext = exemplarContext;
		this.user = exemplarContext.getUser();
		this.clientCallback = exemplarContext.getClientCallback();
		this.dataMgmtServer = exemplarContext.getDataMgmtServer();
		this.typeMan = this.dataMgmtServer.getDataTypeManager(this.user);
		this.groupMan = this.dataMgmtServer.getUserGroupManager(this.user);
		this.homepageMan = this.dataMgmtServer.getHomepageManager(this.user);
		this.themeMan = this.dataMgmtServer.getThemeManager(this.user);
		this.webhookMan = this.dataMgmtServer.getVeloxWebhookManager(this.user);
		this.ruleMan = this.dataMgmtServer.getVeloxRuleManager(this.user);
		this.predefinedFieldMan = this.dataMgmtServer.getEnbPredefinedFieldManager(this.user);
		this.scriptMan = this.dataMgmtServer.getScriptManager(this.user);
		this.dashboardMan = this.dataMgmtServer.getDashboardManager(this.user);
		this.iconMan = this.dataMgmtServer.getVeloxIconManager(this.user);
		this.listMan = this.dataMgmtServer.getPickListManager(this.user);
		this.reportMan = this.dataMgmtServer.getCustomReportManager(this.user);
		this.experimentMan = this.dataMgmtServer.getNotebookExperimentManager(this.user);
		this.dataRecMan = this.dataMgmtServer.getDataRecordManager(this.user);
		this.recMan = exemplarContext.getInstance(RecordModelManager.class);
		this.instMan = this.recMan.getInstanceManager();
	}

	/**
	 * A null value becomes "", so callers can compare or concatenate without a null check; a
	 * non-String value still fails the cast below.
	 */
	protected String getNonNullStringAttributeValue(Object value) {
		String val = getStringAttributeValue(value);
		if (val == null) {
			val = "";
		}
		return val;
	}

	/**
	 * Only a cast: a non-String value throws ClassCastException rather than being converted.
	 */
	protected String getStringAttributeValue(Object value) {
		return (String)value;
	}

	/**
	 * Returns null for a missing value so "absent" stays distinct from false; parseBoolean gives
	 * true only for "true" in any case, so "yes" or "1" yield false with no error.
	 */
	protected Boolean getBooleanAttributeValue(Object value) {
		if (value == null) {
			return null;
		}
		return Boolean.parseBoolean((String)value);
	}

	/**
	 * Null stays null instead of 0; text such as "abc" or "3000000000" (above Integer.MAX_VALUE)
	 * throws NumberFormatException.
	 */
	protected Integer getIntAttributeValue(Object value) {
		if (value == null) {
			return null;
		}
		return Integer.parseInt((String)value);
	}

	/**
	 * Range is -32768 to 32767, so "40000" throws NumberFormatException.
	 */
	protected Short getShortAttributeValue(Object value) {
		if (value == null) {
			return null;
		}
		return Short.parseShort((String)value);
	}

	protected Long getLongAttributeValue(Object value) {
		if (value == null) {
			return null;
		}
		return Long.parseLong((String)value);
	}

	/**
	 * Accepts Java double syntax, for example "1e3" parses to 1000.0.
	 */
	protected Double getDoubleAttributeValue(Object value) {
		if (value == null) {
			return null;
		}
		return Double.parseDouble((String)value);
	}

	/**
	 * Nested changes whose tag equals the base tag, ignoring case, are attribute edits of the same
	 * component and go into the attribute map; any other tag is grouped as a sub-change under its
	 * tag exactly as written. For example, base "UserGroup" with nested "usergroup"/Description
	 * and "User"/Name gives attributes {Description} and one sub-change under "User". A later
	 * attribute with the same name overwrites an earlier one, including the base's own.
	 */
	protected FullChangeInfo separateSubChangesAndAttributes(SynergyChange baseChange) {
		
		Map<String, Object> attributes = new HashMap<>();
		Multimap<String, SynergyChange> subChangesByType = HashMultimap.create();
		// A blank attribute name means the base change edits no attribute of its own.
		if (StringUtils.isNotBlank(baseChange.getChangedAttributeName())) {
			attributes.put(baseChange.getChangedAttributeName(), baseChange.getNewAttributeValue());
		}
		if (!IterableUtil.isBlank(baseChange.getNestedChanges())) {		
			for (SynergyChange change : baseChange.getNestedChanges()) {
				if (StringUtils.equalsIgnoreCase(change.getSynergyComponentXmlTag(), baseChange.getSynergyComponentXmlTag())) {
					attributes.put(change.getChangedAttributeName(), change.getNewAttributeValue());
				} else {
					subChangesByType.put(change.getSynergyComponentXmlTag(), change);
				}
			}
		}
		return new FullChangeInfo(baseChange.getSynergyComponentXmlTag(), baseChange.getChangedObjectName(), baseChange.getChangeType(), attributes, subChangesByType);
	}
	
	/**
	 * Looks at the change itself first, then only its direct nested changes, with names compared
	 * ignoring case; the first match wins. A null result cannot be told apart from an original
	 * value that was itself null.
	 */
	protected Object findOldAttributeValue(SynergyChange change, String attributeName) {
		if (StringUtils.equalsIgnoreCase(change.getChangedAttributeName(), attributeName)) {
			return change.getOriginalAttributeValue();
		}
		for (SynergyChange nestedChange : change.getNestedChanges()) {
			if (StringUtils.equalsIgnoreCase(nestedChange.getChangedAttributeName(), attributeName)) {
				return nestedChange.getOriginalAttributeValue();
			}
		}
		return null;		
	}

	/**
	 * Matching ignores case, so "child" gives Child; null or any other name throws
	 * IllegalStateException.
	 */
	protected ComponentRelationType getRelationType(String relationType) {
		if (StringUtils.equalsIgnoreCase(relationType, "Ancestor")) {
			return ComponentRelationType.Ancestor;
		} else if (StringUtils.equalsIgnoreCase(relationType, "Child")) {
			return ComponentRelationType.Child;
		} else if (StringUtils.equalsIgnoreCase(relationType, "Descendant")) {
			return ComponentRelationType.Descendant;
		} else if (StringUtils.equalsIgnoreCase(relationType, "Parent")) {
			return ComponentRelationType.Parent;
		} else {
			throw new IllegalStateException("Unknown ComponentRelationType '" + relationType + "'");
		}
	}

	/**
	 * The returned experiment is what recreateTemplateFromExperimentCreatedFromTemplate takes as
	 * its experiment argument, and that method deletes it.
	 */
	protected NotebookExperiment createTempExperimentFromTemplate(TemplateExperiment template) throws Throwable {
		return this.experimentMan.createNotebookExperiment("Temp-Synergy Tool", template, null, this.user);
	}
	
	/**
	 * The template's default texts are captured first because the template variable is replaced by
	 * the result of updateTemplateExperiment. Texts are keyed by entry name, so with duplicate
	 * names the last one wins.
	 */
	protected TemplateExperiment recreateTemplateFromExperimentCreatedFromTemplate(TemplateExperiment template, NotebookExperiment experiment) throws Throwable {
		
		// Remember the default text of the template's text entries so it can be restored on the rebuilt template
		Map<String, String> textEntryNameToText = new HashMap<>();
		for (TemplateEntry templateEntry : template.getTemplateEntryList()) {
			if (templateEntry instanceof TemplateTextEntry) {
				String text = ((TemplateTextEntry)templateEntry).getDefaultTextValue();
				textEntryNameToText.put(templateEntry.getExperimentEntryName(), text);
			}
		}
		// Every entry of the experiment is flagged as shown in template and written back before
		// the experiment is stored.
		for (ExperimentEntry experimentEntry : experiment.getExperimentEntryList(this.user)) {
			experimentEntry.setShownInTemplate(true);
			experiment.setExperimentEntry(experimentEntry, this.user);
		}
		// The experiment is stored before the template is updated from it and then deleted, so the
		// deletion comes only after the update has returned.
		this.experimentMan.storeNotebookExperimentAndRecords(experiment, "Committing Temp-Synergy Tool experiment", this.clientCallback.getClientCallbackRMI(), this.user);
		// From here on template refers to the object returned by the update, not the one passed
		// in.
		template = this.experimentMan.updateTemplateExperiment(experiment, this.user);
		this.experimentMan.deleteNotebookExperiment(experiment, this.user);
		
		// Restores the captured default texts by entry name; a text entry whose name was not in
		// the original template gets null from the map.
		for (TemplateEntry templateEntry : template.getTemplateEntryList()) {
			if (templateEntry instanceof TemplateTextEntry) {
				((TemplateTextEntry)templateEntry).setDefaultTextValue(textEntryNameToText.get(templateEntry.getExperimentEntryName()));
				template.setTemplateEntry(templateEntry, this.user);
			}
		}
		return template;
	}
}
