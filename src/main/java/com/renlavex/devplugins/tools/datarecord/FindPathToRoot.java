/*
 * A form-toolbar tool that finds one chain of parent records from the selected record up to the
 * user's root directory and shows it as an indented list. getPath walks parent links depth-first
 * on a stack and records each record it examines in visitedRecords. run then reads that set to
 * strip parents that were pushed but never examined. The remaining chain is printed from the root
 * down to the record.
 */
package com.renlavex.devplugins.tools.datarecord;

import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPluginForDataRecords;
import com.renlavex.sapioutils.shared.managers.ManagerContext;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

public class FindPathToRoot extends DefaultButtonPluginForDataRecords {

	/**
	 * Filled by getPath and read by run afterwards, so the filtering depends on getPath running
	 * first. The set is not cleared between runs of the same instance.
	 */
	private Set<DataRecord> visitedRecords = new HashSet<>();

	public FindPathToRoot(ManagerContext managerContext) {
		super(managerContext);
	}

	@Override
	public String getToolName() {
		return "Find path to root";
	}

	@Override
	public ToolType getToolType() {
		return ToolType.DATARECORD_TOOLBAR;
	}

	@Override
	public boolean shouldShowOnFormToolbar() {
		return true;
	}

	@Override
	public boolean shouldShowOnTableToolbar() {
		return false;
	}

	@Override
	public PluginResult run() throws Throwable {
		if (dataRecord == null) {
			displayError("Please select a data record to display its path.");
			return new PluginResult(false);
		}
		// Only a single selection is accepted, since the path is traced for one record.
		if (dataRecordList.size() > 1) {
			displayError("Only one record may be selected at a time.");
			return new PluginResult(false);
		}

		List<DataRecord> path = getPath(dataRecord, user.getRootDirectory());
		if (path == null) {
			displayError("Couldn't find anything");
			return new PluginResult(false);
		}

		// The stack still holds parents that were pushed but never examined. Example: R with
		// parents P1 and P2 leaves [R, P1, P2, Root]; P1 was never visited, so removing it leaves
		// the chain [R, P2, Root].
		List<DataRecord> unvisitedRecords = new ArrayList<>();
		for (DataRecord node : path) {
			if (!visitedRecords.contains(node)) {
				unvisitedRecords.add(node);
			}
		}
		path.removeAll(unvisitedRecords);

		List<Object> recordIds = dataRecordManager.getValueList(path, "DataRecordName", user);
		String pathString = "\t";
		// Printed from the root (last) to the record (first), adding "--" per level. For [R, P2,
		// Root] the result is "\tRoot\n-->P2\n---->R\n".
		for (int i = recordIds.size() - 1; i >= 0; i--) {
			for (int j = 0; j < recordIds.size() - i - 1; j++) {
				pathString += "--";
			}
			if (recordIds.size() - i > 1) {
				pathString += ">";
			}
			pathString += recordIds.get(i) + "\n";
		}
		clientCallback.displayInfo(pathString);
		return new PluginResult(true);
	}

	@Override
	public boolean shouldPromptForConfirmation() {
		return false;
	}

	private List<DataRecord> getPath(DataRecord record, DataRecord rootRecord) throws Throwable {
		Stack<DataRecord> stack = new Stack<>();
		stack.push(record);

		// Each loop looks at the top record: a new one is marked visited and has its parents
		// pushed, a visited one is popped.
		while (!stack.isEmpty()) {
			DataRecord top = stack.peek();
			if (!visitedRecords.contains(top)) {
				visitedRecords.add(top);
				if (top.equals(rootRecord)) {
					// The stack's bottom-to-top order runs from the start record to the root, and
					// is copied so run can change it.
					return new ArrayList<>(stack);
				}
				List<DataRecord> parentRecords = top.getParentList(user);
				// A record with no parents is a dead end and is popped, so the search goes back to
				// the next pushed parent.
				if (parentRecords.isEmpty()) {
					stack.pop();
					continue;
				}
				for (DataRecord parentRecord : parentRecords) {
					// Parents already on the stack are skipped, which stops cycles along the
					// current chain.
					if (!stack.contains(parentRecord)) {
						stack.add(parentRecord);
					}
				}
			} else {
				stack.pop();
			}
		}

		// Reached only when the stack is empty: the root was never found.
		return null;
	}
}
