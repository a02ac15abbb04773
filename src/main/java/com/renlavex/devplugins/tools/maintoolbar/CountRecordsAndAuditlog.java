/*
 * Counts the records of user-chosen data types along with the rows of the audit log, and downloads
 * the result as a CSV file. The data types are chosen in a selection table; if the table is not
 * submitted, the tool returns with no output. Each chosen type is counted through a custom report
 * count, and the audit log is counted with a SQL COUNT query. The file holds the audit size line,
 * a blank line, a header, and then one line per chosen type.
 */
package com.renlavex.devplugins.tools.maintoolbar;

import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.report.CustomReport;
import com.renlavex.api.sqlbuilder.Aggregate;
import com.renlavex.api.sqlbuilder.Column;
import com.renlavex.api.sqlbuilder.SqlBuilder;
import com.renlavex.api.sqlbuilder.Table;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.devplugins.objects.DataTypeSelectionTable;
import com.renlavex.sapioutils.shared.managers.ManagerContext;
import com.renlavex.sapioutils.shared.utilities.dataentry.DataEntryReturnStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * <b> Main Toolbar Button -> Count records and audit log size</b>
 * <p>
 * Used for counting the number of Records of the selected DataTypes and the size of the audit log,
 * written out as a CSV file
 * 
 */
public class CountRecordsAndAuditlog extends DefaultButtonPlugin
{

	public CountRecordsAndAuditlog(ManagerContext context)
	{
		super(context);
	}

	@Override
	public String getToolName()
	{
		return "Count records and audit log size";
	}

	@Override
	public ToolType getToolType()
	{
		return ToolType.MAIN_TOOLBAR;
	}

	@Override
	public PluginResult run() throws Throwable
	{
		DataTypeSelectionTable selectionTable = new DataTypeSelectionTable(managerContext);
		selectionTable.addDataTypes(dataMgmtServer.getDataTypeManager(user).getDataTypeDefinitionList());
		DataEntryReturnStatus result = selectionTable.display(false);
		// Any status other than SUBMITTED returns quietly, without a cancel exception or a file.
		if (result != DataEntryReturnStatus.SUBMITTED)
		{
			return new PluginResult();
		}
		List<List<String>> output = new ArrayList<>();
		for (DataTypeDefinition dataType : selectionTable.getSelectedDataTypes())
		{
			long count = countDataRecords(dataType.getDataTypeName());
			output.add(Arrays.asList(new String[]
			{ dataType.getDataTypeName(), Long.toString(count) }));
		}
		// The audit count is taken after all the type counts, but its line is written first in the
		// file.
		long auditlogSize = getAuditLogSize();
		StringBuilder sb = new StringBuilder();
		// For example, an audit count of 1200 and one type Sample with 40 records give the lines
		// "Auditlog size,1200", an empty line, "Data Type Name,Record Count" and "Sample,40".
		sb.append("Auditlog size," + auditlogSize + "\n\n");
		sb.append("Data Type Name,Record Count" + "\n");
		for (List<String> dataTypeRow : output)
		{
			sb.append(StringUtils.join(dataTypeRow, ",") + "\n");
		}
		// getBytes without an argument encodes the text with the platform's default charset.
		clientCallback.writeBytes(sb.toString().getBytes(), "Record_and_auditlog_count.csv");

		return new PluginResult();
	}

	private long getAuditLogSize() throws Throwable
	{
		SqlBuilder sql = new SqlBuilder();
		Table auditLogTable = new Table("Auditlog");
		Column recIdColumn = new Column(auditLogTable, "RecordId");
		// The COUNT runs over the RecordId column and is used both as the selected expression and
		// as the key for reading the result.
		Column count = Aggregate.count(recIdColumn);
		sql.select(count).from(auditLogTable);
		List<Map<Column, Object>> result = dataRecordManager.queryDatabase(sql, user);
		// The single aggregate row is read as a Number and converted to long, whatever numeric
		// type the query returns.
		return ((Number) result.iterator().next().get(count)).longValue();
	}

	private long countDataRecords(String dataType) throws Throwable
	{
		CustomReport report = new CustomReport();
		// The report has one RecordId column and one term on RecordId for the given type; only the
		// manager's row count is returned, not the rows themselves.
		report.addColumn(dataType, "RecordId");
		report.addTerm(dataType, "RecordId", 0, "0");
		return dataMgmtServer.getCustomReportManager(user).getCustomReportCount(report, user);
	}

	@Override
	public boolean shouldPromptForConfirmation()
	{
		return false;
	}

}
