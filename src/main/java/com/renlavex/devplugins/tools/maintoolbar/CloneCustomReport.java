/*
 * Copies an existing system custom report and saves the copy under a new name. System reports are
 * keyed by name, and the user picks one name from a sorted single-select list. A text dialog then
 * asks for the new name, defaulting to the source name plus " - Copy", and the copy is saved with
 * that name and a reset id. Cancelling either dialog, or entering a blank name, throws
 * UserRequestedCancelServerException.
 */
package com.renlavex.devplugins.tools.maintoolbar;

import com.renlavex.api.clientcallback.InputDialogCriteria;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxStringFieldDefinition;
import com.renlavex.api.exception.recoverability.serverexception.UserRequestedCancelServerException;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.report.CustomReport;
import com.renlavex.api.report.CustomReportManager;
import com.renlavex.api.util.InputDialogResult;
import com.renlavex.api.util.ShowListDialogCriteria;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.sapio.commons.collection.iterable.IterableUtil;
import com.renlavex.sapio.commons.comparator.AlphaIntegerStringComparator;
import com.renlavex.sapioutils.shared.managers.ManagerContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * <b> Main Toolbar Button -> Clone Custom Report</b>
 * <p>
 * Allows cloning of system custom reports
 * 
 */
public class CloneCustomReport extends DefaultButtonPlugin
{

	public CloneCustomReport(ManagerContext context)
	{
		super(context);
	}

	@Override
	public String getToolName()
	{
		return "Clone Custom Report";
	}

	@Override
	public ToolType getToolType()
	{
		return ToolType.MAIN_TOOLBAR;
	}

	@Override
	public boolean shouldPromptForConfirmation()
	{
		return false;
	}

	@Override
	public PluginResult run() throws Throwable
	{
		CustomReportManager customReportMan = dataMgmtServer.getCustomReportManager(user);
		List<CustomReport> systemReports = customReportMan.getSystemReportList(user);
		Map<String, CustomReport> reportsByName = new HashMap<>();
		// Each report is put under its name in list order, so when two system reports share a
		// name, the later one replaces the earlier.
		MapUtils.populateMap(reportsByName, systemReports, report -> report.getReportName());

		//Choose report
		String selectedReport = IterableUtil.getFirstOrNull(
				clientCallback.showListDialog("Select Report", ShowListDialogCriteria.builder()
						.multiSelect(false)
						.itemList(reportsByName.keySet().stream()
								.sorted(AlphaIntegerStringComparator.ALPHA_INTEGER).toList())
						.build(), user));
		// getFirstOrNull yields null when the list dialog returns nothing, which is treated as a
		// cancel.
		if (selectedReport == null)
		{
			throw new UserRequestedCancelServerException();
		}
		CustomReport reportToClone = reportsByName.get(selectedReport);

		// The copy is taken before the name prompt, so the name and id changes below apply to the
		// copy and leave the source report untouched.
		CustomReport copy = reportToClone.copy();

		InputDialogResult result = clientCallback.showInputDialog(InputDialogCriteria.builder()
				.title(getToolName())
				.message("Enter name for new report")
				.fieldDefinition(VeloxStringFieldDefinition.builder()
						.dataFieldName("ReportName")
						.displayName("")
						.defaultValue(reportToClone.getReportName() + " - Copy")
						.build())
				.build());

		if (result != null)
		{
			// isBlank also rejects names made only of whitespace, treating them the same as a
			// cancel.
			if (!StringUtils.isBlank(result.getValue()))
			{
				String reportName = result.getValue();
				copy.setReportName(reportName);
				// The id carried over by copy() is replaced with -1 before the copy is passed to
				// saveCustomReport.
				copy.setCustomReportId(-1L);
				customReportMan.saveCustomReport(user, copy);
			}
			else
			{
				throw new UserRequestedCancelServerException();
			}

		}
		else
		{
			throw new UserRequestedCancelServerException();
		}

		return new PluginResult();
	}

}
