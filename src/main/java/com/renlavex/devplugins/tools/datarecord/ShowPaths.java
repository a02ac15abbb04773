/*
 * Writes a text file listing every hierarchy path from the selected record, either down through
 * its descendants or up through its ancestors, as chosen in an option dialog. Each write method
 * first walks the hierarchy breadth first, loading related records into record models for every
 * child or parent type that the data type definition lists. It then walks the loaded models
 * breadth first again and builds each path until it reaches a record with no further relations.
 * The paths are formatted as "type: id -> " chains, deduplicated through a set and sent to the
 * client as a download.
 */
package com.renlavex.devplugins.tools.datarecord;

import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.datatype.DataTypeHierarchy;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.util.PopupType;
import com.renlavex.api.util.ServerException;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPluginForDataRecords;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.RecordModel;
import com.renlavex.sapio.commons.exemplar.recordmodel.relationship.Children;
import com.renlavex.sapio.commons.exemplar.recordmodel.relationship.Parents;
import com.renlavex.sapio.commons.exemplar.recordmodel.relationship.Relationships;
import com.renlavex.sapioutils.shared.managers.ManagerContext;

import java.rmi.RemoteException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;

public class ShowPaths extends DefaultButtonPluginForDataRecords {
	public static final String CHILDREN = "Children";
	public static final String PARENTS = "Parents";
	public static final String[] BUTTON_LIST = new String[]{CHILDREN, PARENTS};

	/**
	 * These are the indices the option dialog returns for BUTTON_LIST, so they must follow the
	 * order of that array.
	 */
	public static final int CHILD_CHOICE = 0;
	public static final int PARENT_CHOICE = 1;

	public ShowPaths(ManagerContext managerContext) {
		super(managerContext);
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
	public String getToolName() {
		return "Show Paths";
	}

	@Override
	public ToolType getToolType() {
		return ToolType.DATARECORD_TOOLBAR;
	}

	@Override
	public PluginResult run() throws Throwable {
		Integer showPaths = this.clientCallback.showOptionDialog("Show Paths", "What paths would you like to show?", BUTTON_LIST, 1, true);
		// When the choice is null or an index outside BUTTON_LIST, the run ends without writing a
		// file.
		if (showPaths == null) {
			return new PluginResult();
		}

		if (showPaths < 0 || showPaths >= BUTTON_LIST.length) {
			return new PluginResult();
		}

		if (showPaths == CHILD_CHOICE) {

			writeChildrenFile();
		} else if (showPaths == PARENT_CHOICE) {
			writeParentsFile();
		}
		// This line runs after either write method, so the success popup appears for both choices.
		this.clientCallback.displayPopup("Success!", "Path file was downloaded.", PopupType.Success);
		return new PluginResult(true);
	}

	private void writeChildrenFile() throws ServerException, RemoteException {
		RecordModel record = this.instanceMan.addExistingRecord(this.dataRecord);
		Queue<RecordModel> records = new ArrayDeque<>();
		records.add(record);
		// In the loading phase, each polled record has its children loaded for every child type
		// its data type lists, and those children are queued in turn. A record that can be reached
		// through several parents is queued and processed once for each route.
		while (records.peek() != null) {
			RecordModel next = records.poll();
			DataTypeDefinition def = this.dataMgmtServer.getDataTypeManager(this.user).getDataTypeDefinition(next.getDataTypeName());
			List<DataTypeHierarchy> childTypes = def.getChildDataTypeHierarchyList(this.user);
			for (DataTypeHierarchy childType : childTypes) {
				this.relationMan.loadChildren(next, childType.getChildDataTypeName());
				Relationships<RecordModel> children = next.get(Children.ofType(childType.getChildDataTypeName()));
				records.addAll(children);
			}
		}
		//record and its descendants are loaded, now build every path from the record downwards
		List<List<RecordModel>> paths = new ArrayList<>();
		// In the path phase, each queued list is a path that starts at the selected record. A path
		// is copied once for each child it is extended with, so sibling branches never share a
		// list.
		Queue<List<RecordModel>> pathQueue = new ArrayDeque<>();
		List<RecordModel> firstPath = new ArrayList<>();
		firstPath.add(record);
		pathQueue.add(firstPath);
		// For a record A with children B and C, where B has a child D, the queue goes from [A] to
		// [A,B] and [A,C], then to [A,B,D]; [A,C] and [A,B,D] are kept as paths.
		while (pathQueue.peek() != null) {
			List<RecordModel> path = pathQueue.poll();
			RecordModel last = path.isEmpty() ? record : path.get(path.size()-1);
			DataTypeDefinition def = this.dataMgmtServer.getDataTypeManager(this.user).getDataTypeDefinition(last.getDataTypeName());
			List<DataTypeHierarchy> childTypes = def.getChildDataTypeHierarchyList(this.user);
			boolean ends = true;
			for (DataTypeHierarchy childType : childTypes) {
				Relationships<RecordModel> children = last.get(Children.ofType(childType.getChildDataTypeName()));
				for (RecordModel p : children) {
					List<RecordModel> newPath = new ArrayList<>(path);
					newPath.add(p);
					pathQueue.add(newPath);
					ends = false;
				}
			}
			//path ends here since its last record has no children of any type
			if (ends) {
				paths.add(path);
			}

		}
		// A HashSet drops paths that format to the same text, so the lines in the file come out in
		// no fixed order.
		Set<String> pathStrings = new HashSet<>();
		for (List<RecordModel> path : paths) {
			StringBuilder pathStringBuilder = new StringBuilder();
			for (RecordModel p : path) {
				// Each step appends "type: recordId -> ", so every line ends with an arrow, as in
				// "T: 1 -> U: 2 -> ".
				pathStringBuilder.append(p.getDataTypeName()).append(": ").append(p.getRecordId()).append(" -> ");
			}
			pathStrings.add(pathStringBuilder.toString());
		}
		StringBuilder fileBuilder = new StringBuilder();
		for (String pathString : pathStrings) {
			fileBuilder.append(pathString).append("\n");
		}

		// getBytes with no argument encodes the text in the platform default charset.
		this.clientCallback.writeBytes(fileBuilder.toString().getBytes(), "child_paths.txt");
	}

	private void writeParentsFile() throws RemoteException, ServerException {
		RecordModel record = this.instanceMan.addExistingRecord(this.dataRecord);
		Queue<RecordModel> records = new ArrayDeque<>();
		records.add(record);
		// This is the same loading walk as for children, but it follows the parent types and loads
		// each record's parents.
		while (records.peek() != null) {
			RecordModel next = records.poll();
			DataTypeDefinition def = this.dataMgmtServer.getDataTypeManager(this.user).getDataTypeDefinition(next.getDataTypeName());
			List<DataTypeHierarchy> parentTypes = def.getParentDataTypeHierarchyList(this.user);
			for (DataTypeHierarchy parentType : parentTypes) {
				this.relationMan.loadParents(next, parentType.getParentDataTypeName());
				Relationships<RecordModel> parent = next.get(Parents.ofType(parentType.getParentDataTypeName()));
				records.addAll(parent);
			}
		}
		//record and its ancestors are loaded, now build every path from the record upwards
		List<List<RecordModel>> paths = new ArrayList<>();
		// Upward paths are built the same way, and each one ends at a record that has no parents
		// loaded for any of its parent types.
		Queue<List<RecordModel>> pathQueue = new ArrayDeque<>();
		List<RecordModel> firstPath = new ArrayList<>();
		firstPath.add(record);
		pathQueue.add(firstPath);
		while (pathQueue.peek() != null) {
			List<RecordModel> path = pathQueue.poll();
			RecordModel last = path.isEmpty() ? record : path.get(path.size()-1);
			DataTypeDefinition def = this.dataMgmtServer.getDataTypeManager(this.user).getDataTypeDefinition(last.getDataTypeName());
			List<DataTypeHierarchy> parentTypes = def.getParentDataTypeHierarchyList(this.user);
			boolean ends = true;
			for (DataTypeHierarchy parentType : parentTypes) {
				Relationships<RecordModel> parent = last.get(Parents.ofType(parentType.getParentDataTypeName()));
				for (RecordModel p : parent) {
					List<RecordModel> newPath = new ArrayList<>(path);
					newPath.add(p);
					pathQueue.add(newPath);
					ends = false;
				}
			}
			//path ends here since its last record has no parents of any type
			if (ends) {
				paths.add(path);
			}

		}
		Set<String> pathStrings = new HashSet<>();
		for (List<RecordModel> path : paths) {
			StringBuilder pathStringBuilder = new StringBuilder();
			for (RecordModel p : path) {
				pathStringBuilder.append(p.getDataTypeName()).append(": ").append(p.getRecordId()).append(" -> ");
			}
			pathStrings.add(pathStringBuilder.toString());
		}
		StringBuilder fileBuilder = new StringBuilder();
		for (String pathString : pathStrings) {
			fileBuilder.append(pathString).append("\n");
		}

		// The parent report is written to a separate file name from the child report.
		this.clientCallback.writeBytes(fileBuilder.toString().getBytes(), "parent_paths.txt");
	}

	@Override
	public boolean shouldPromptForConfirmation() {
		return false;
	}
}
