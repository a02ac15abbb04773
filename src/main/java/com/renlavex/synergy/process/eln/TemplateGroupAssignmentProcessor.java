/*
 * Adds, replaces or removes a user group assigned to an ELN template, from a change whose object
 * name has the form template:::group. The template and the group are both looked up by
 * case-insensitive name, and a missing one aborts the change with IllegalStateException. Once the
 * assignment is edited, the template is stored in the same call.
 */
package com.renlavex.synergy.process.eln;

import com.renlavex.api.eln.notebookexperiment.TemplateExperiment;
import com.renlavex.api.eln.notebookexperiment.TemplateExperimentInfo;
import com.renlavex.api.user.UserGroup;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.synergy.pojo.change.SynergyChange;
import com.renlavex.synergy.process.FullChangeInfo;
import com.renlavex.synergy.process.SynergyRootChangeProcessor;

import org.apache.commons.lang3.StringUtils;

public class TemplateGroupAssignmentProcessor extends SynergyRootChangeProcessor {

	public TemplateGroupAssignmentProcessor(ExemplarContext exemplarContext) throws Throwable {
		super(exemplarContext);
	}

	/**
	 * Template group assignments are applied on the Template itself.
	 */
	@Override
	protected void applyChangesFromPojos(SynergyChange change) throws Throwable {
		FullChangeInfo fullChangeInfo = separateSubChangesAndAttributes(change);
		if (!fullChangeInfo.getSubChangesByType().isEmpty())
			throw new IllegalStateException("Not expecting any subChanges under TemplateGroupAssignment. Found '"
					+ fullChangeInfo.getSubChangesByType().keySet().iterator().next() + "'");

		// For 'Assay:::Chemists' the template is 'Assay' and the group 'Chemists'. A name without
		// ':::' makes split[1] throw.
		String[] split = fullChangeInfo.getObjectName().split(":::");
		String templateName = split[0];
		String groupName = split[1];

		TemplateExperiment template = null;
		// The latest version of the template whose name matches case-insensitively is used.
		for (TemplateExperimentInfo templateExperimentInfo : experimentMan.getLatestTemplateExperimentInfoList(user)) {
			if (StringUtils.equalsIgnoreCase(templateExperimentInfo.getTemplateName(), templateName)) {
				template = experimentMan.getTemplateExperiment(templateExperimentInfo.getTemplateId(), user);
				break;
			}
		}
		if (template == null)
			throw new IllegalStateException("Failed to find Template '" + templateName + "' for a TemplateGroupAssignment");

		UserGroup userGroup = findGroupByName(groupName);

		switch (fullChangeInfo.getChangeType()) {
			case NEW:
				template.addUserGroup(userGroup, user);
				break;
			case CHANGED:
				// Replace the previously assigned group with the new one
				UserGroup previousUserGroup = findGroupByName(getStringAttributeValue(findOldAttributeValue(change, "GroupName")));
				template.removeAssignedUserGroup(previousUserGroup.getGroupId(), user);
				template.addUserGroup(userGroup, user);
				break;
			case DELETED:
				template.removeAssignedUserGroup(userGroup.getGroupId(), user);
				break;
		}

		experimentMan.storeTemplateExperiment(template, user);
	}

	/**
	 * Returns the first group in the list whose name matches case-insensitively, and throws when
	 * none does.
	 */
	private UserGroup findGroupByName(String groupName) throws Throwable {
		for (UserGroup userGroup : groupMan.getUserGroupList(user)) {
			if (StringUtils.equalsIgnoreCase(userGroup.getGroupName(), groupName))
				return userGroup;
		}
		throw new IllegalStateException("Failed to find User Group '" + groupName + "' for a TemplateGroupAssignment");
	}

	/**
	 * Each change is stored inside applyChangesFromPojos, so nothing is left to flush here.
	 */
	@Override
	protected void storeChanges() throws Throwable {
		// Nothing to store up
	}
}
