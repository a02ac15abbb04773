/*
 * Models one recorded change as a tree: a root change on a component and object, with nested
 * changes down to single attribute edits. Static helpers flatten that tree into leaf branches,
 * which are chains with at most one child per level. Those branches are keyed by ids built from
 * tag, object and attribute names, so existing and incoming sets can be matched and checked for
 * conflicts. compress merges duplicate roots and reorders their merged children with the shared
 * apply comparator, and toString renders the tree for display.
 */
package com.renlavex.synergy.pojo.change;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.renlavex.sapio.commons.collection.iterable.IterableUtil;
import com.renlavex.synergy.pojo.Conflict;
import com.renlavex.synergy.pojo.change.compare.SynergyChangeComparator;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * changedAttributeName is not listed, so Jackson writes it after the listed keys.
 */
@JsonPropertyOrder({ "synergyComponentXmlTag", "changeType", "changedObjectName", "originalAttributeValue", "newAttributeValue", "synergyFile", "developer", "ticket", "nestedChanges" })
public class SynergyChange {

	@JsonProperty("synergyComponentXmlTag")
	private String synergyComponentXmlTag;
	@JsonProperty("changeType")
	private ChangeType changeType;
	@JsonProperty("changedObjectName")
	private String changedObjectName;
	@JsonProperty("changedAttributeName")
	private String changedAttributeName;
	@JsonProperty("originalAttributeValue")
	private Object originalAttributeValue;
	@JsonProperty("newAttributeValue")
	private Object newAttributeValue;
	@JsonProperty("synergyFile")
	private String synergyFile;
	@JsonProperty("developer")
	private String developer;
	@JsonProperty("ticket")
	private String ticket;
	@JsonProperty("nestedChanges")
	private List<SynergyChange> nestedChanges;

	@Override
	public String toString() {
		// Switching on a null changeType throws NullPointerException; NEW and DELETED print only
		// the header, for example "[T] O (NEW)".
		switch (this.changeType) {
			case NEW:
				return this.getChangedEntityHeader() + " (NEW)";
			case DELETED:
				return this.getChangedEntityHeader() + " (DELETED)";
			case CHANGED:
				return printSynergyChange();
			default:
				return "Change type " + this.changeType + " is not supported";
		}
	}

	private String getChangedEntityHeader() {
		return "[" + this.getSynergyComponentXmlTag() + "] " + this.getChangedObjectName();
	}

	// When there are nested changes, each is rendered by its own toString inside braces with a
	// trailing comma, e.g. "[T] O -> {[T] A (NEW)},"; only a change with no nested changes prints
	// its attribute and both values.
	private String printSynergyChange() {
		if (!IterableUtil.isBlank(nestedChanges)) {
			StringBuilder nestedStrings = new StringBuilder();
			for (SynergyChange nestedChange : nestedChanges) {
				nestedStrings.append("{").append(nestedChange.toString()).append("},");
			}
			return getChangedEntityHeader() + " -> " + nestedStrings;
		}
		return getChangedEntityHeader() + " -> [" + getChangedAttributeName() + "] Changed from (" + getStringValueForObject(getOriginalAttributeValue()) + ") to (" + getStringValueForObject(getNewAttributeValue()) + ")";
	}

	// Null and blank strings both print as <null>, so a value of only whitespace reads the same as
	// one never set.
	private static String getStringValueForObject(Object value) {
		return (value == null || (value instanceof String && StringUtils.isBlank((String) value)))
				? "<null>"
				: value.toString();
	}

	public SynergyChange duplicate() {
		return copy(this);
	}
	// Deep-copies the nested tree but shares the attribute value objects with the source;
	// synergyFile, developer and ticket are not carried over, and the copy always gets a non-null,
	// possibly empty, nested list.
	private static SynergyChange copy(SynergyChange change) {
		if (change == null) {
			return null;
		}
		SynergyChange copiedChange = new SynergyChange();
		copiedChange.setChangeType(change.getChangeType());
		copiedChange.setChangedObjectName(change.getChangedObjectName());
		copiedChange.setSynergyComponentXmlTag(change.getSynergyComponentXmlTag());
		copiedChange.setChangedAttributeName(change.getChangedAttributeName());
		copiedChange.setOriginalAttributeValue(change.getOriginalAttributeValue());
		copiedChange.setNewAttributeValue(change.getNewAttributeValue());
		List<SynergyChange> copiedNestedChanges = new ArrayList<>();
		if (change.getNestedChanges() != null) {
			for (SynergyChange nestedChange : change.getNestedChanges()) {
				copiedNestedChanges.add(copy((nestedChange)));
			}
		}
		copiedChange.setNestedChanges(copiedNestedChanges);
		return copiedChange;
	}

	// Creates the list on first use, because a new change starts with a null list.
	public void addNestedChange(SynergyChange nestedChange) {
		if (nestedChanges == null){
			nestedChanges = new ArrayList<>();
		}
		nestedChanges.add(nestedChange);
	}

	public void removeNestedChanges() {
		this.nestedChanges = new ArrayList<>();
	}

	// A null argument clears every nested change; otherwise removal matches by equals, which this
	// class does not override, so only that same instance is removed.
	public void removeNestedChange(SynergyChange nestedChange) {
		if (nestedChange == null) {
			this.nestedChanges = new ArrayList<>();
		} else {
			this.nestedChanges.remove(nestedChange);
		}
	}

	// For A with children B (children C, D) and E, the result is A->B->C, A->B->D and A->E, each
	// rooted at a fresh copy of A. A change that is not CHANGED, or has no children, comes back as
	// a fixed-size one-element list holding the same instance.
	public static List<SynergyChange> getLeafBranches(SynergyChange change) {
		List<SynergyChange> branches = new ArrayList<>();
		if (change.nestedChanges != null && !change.nestedChanges.isEmpty() &&
				ChangeType.CHANGED.equals(change.getChangeType())) {
			// The base is stripped of children so each branch copy receives exactly one leaf
			// branch.
			SynergyChange baseCopy = change.duplicate();
			baseCopy.removeNestedChanges();
			for (SynergyChange nestedChange : change.nestedChanges) {
				List<SynergyChange> leafBranches = getLeafBranches(nestedChange);
				for (SynergyChange leafBranch : leafBranches) {
					SynergyChange copy = baseCopy.duplicate();
					copy.addNestedChange(leafBranch);
					branches.add(copy);
				}
			}
			return branches;
		}
		return Arrays.asList(change);
	}

	// Keeps the first change per tag, object and attribute key. A later duplicate is merged only
	// if the kept change already has children: those are appended to the kept change's own list,
	// which mutates that input, then compressed recursively and re-sorted. A duplicate whose kept
	// twin has no children is dropped. Output follows HashMap order, not input order.
	public static Collection<SynergyChange> compress(Collection<SynergyChange> currentChanges){
		Map<String, SynergyChange> changeMap = new HashMap<>();
		for (SynergyChange currentChange : currentChanges) {
			SynergyChange change = changeMap.get(currentChange.getSynergyComponentXmlTag() + ":" + currentChange.getChangedObjectName() + ":" + currentChange.getChangedAttributeName());
			if (change == null) {
				changeMap.put(currentChange.getSynergyComponentXmlTag() + ":" + currentChange.getChangedObjectName() + ":" + currentChange.getChangedAttributeName(), currentChange);
			} else {
				if (!IterableUtil.isBlank(change.getNestedChanges())) {
					List<SynergyChange> allNestedChanges = change.getNestedChanges();
					if (!IterableUtil.isBlank(currentChange.getNestedChanges())){
						allNestedChanges.addAll(currentChange.getNestedChanges());
					}
					Collection<SynergyChange> compress = compress(allNestedChanges);
					List<SynergyChange> sortedNestedChanges = sortCompressedChanges(compress);
					change.setNestedChanges(sortedNestedChanges);
				}
			}
		}
		return changeMap.values();
	}

	// Wraps each change without a record only so the shared apply comparator can order them, then
	// unwraps.
	private static List<SynergyChange> sortCompressedChanges(Collection<SynergyChange> compress) {
		return compress.stream().map(SynergyChangeAndRecord::from).sorted(SynergyChangeComparator.APPLY_CHANGES_COMPARATOR).map(SynergyChangeAndRecord::getSynergyChange).collect(Collectors.toList());
	}

	// Fails as soon as any level has two or more children; a change with no children is its own
	// leaf.
	public SynergyChange getLeaf() {
		SynergyChange change = this;
		while(change.nestedChanges != null && !change.nestedChanges.isEmpty()){
			if(change.nestedChanges.size() > 1) {
				throw new IllegalStateException("You have called getLeaf (singular) on a branch with more than one leaf.");
			}
			change = change.nestedChanges.get(0);
		}
		return change;
	}

	// Breadth-first, so for A with children B (child D) and C the leaves come out as C then D.
	public List<SynergyChange> getLeaves() {
		List<SynergyChange> leaves = new ArrayList<>();
		Queue<SynergyChange> queueOfChanges = new ArrayDeque<>();

		queueOfChanges.add(this);
		while(queueOfChanges.peek() != null){
			SynergyChange change = queueOfChanges.remove();
			if (change.nestedChanges != null && !change.nestedChanges.isEmpty()) {
				queueOfChanges.addAll(change.nestedChanges);
			} else {
				leaves.add(change);
			}
		}
		return leaves;
	}

	// Only ids found in both maps are compared, and each pair that Conflict.isConflict accepts
	// adds one conflict, in the existing map's iteration order.
	public static List<Conflict> searchForConflicts(Map<String, SynergyChange> existing, Map<String, SynergyChange> incoming) {
		List<Conflict> conflictsFound = new ArrayList<>();
		for (Map.Entry<String, SynergyChange> changeByUniqueId : existing.entrySet()) {
			if (incoming.containsKey(changeByUniqueId.getKey())) {
				SynergyChange existingChange = changeByUniqueId.getValue();
				SynergyChange incomingChange = incoming.get(changeByUniqueId.getKey());
				if (Conflict.isConflict(existingChange, incomingChange)) {
					Conflict rootConflict = new Conflict(existingChange, incomingChange);
					conflictsFound.add(rootConflict);
				}
			}
		}
		return conflictsFound;
	}


	// A change with a null type is skipped, and a later change with the same key replaces an
	// earlier one.
	public static Map<String, SynergyChange> mapChangesByRespectiveIds(Collection<SynergyChange> existingChanges) {
		Map<String, SynergyChange> existingChangesByUniqueId = new HashMap<>();
		for (SynergyChange synergyChange : existingChanges) {
			if (ChangeType.NEW.equals(synergyChange.getChangeType())) {
				existingChangesByUniqueId.put(synergyChange.getUniqueId(), synergyChange);
			} else if (ChangeType.CHANGED.equals(synergyChange.getChangeType()) ||
					ChangeType.DELETED.equals(synergyChange.getChangeType())) {
				existingChangesByUniqueId.put(synergyChange.getLeafBranchId(), synergyChange);
			}
		}
		return existingChangesByUniqueId;
	}

	// The queue is drained but never refilled, so this is one pass in input order where CHANGED
	// roots with children are replaced by their leaf branches.
	public static List<SynergyChange> splitIntoRootAndLeafBranches(List<SynergyChange> synergyChangesFromFile) {
		List<SynergyChange> incomingRootChangesAndLeafBranches = new ArrayList<>();
		Queue<SynergyChange> changeQueue = new ArrayDeque<>(synergyChangesFromFile);
		while(changeQueue.peek() != null) {
			SynergyChange change = changeQueue.remove();
			if (ChangeType.CHANGED.equals(change.getChangeType()) &&
					!IterableUtil.isBlank(change.getNestedChanges())) {
				List<SynergyChange> leafBranches = change.getLeafBranches();
				incomingRootChangesAndLeafBranches.addAll(leafBranches);
			} else {
				incomingRootChangesAndLeafBranches.add(change);
			}
		}
		return incomingRootChangesAndLeafBranches;
	}

	// The attribute name, when present, takes the object name's place, so tag T, object O and
	// attribute N give T:N, not T:O:N.
	public String getUniqueId() {
		if (changedAttributeName == null) {
			return synergyComponentXmlTag + ":" + changedObjectName;
		} else {
			return synergyComponentXmlTag + ":" + changedAttributeName;
		}
	}

	public List<SynergyChange> getLeafBranches() {
		return SynergyChange.getLeafBranches(this);
	}

	// Recurses only while there is exactly one child, e.g. T:O -> T:N; with two or more children
	// the id stops at this level.
	public String getLeafBranchId() {
		String baseId = this.getUniqueId();
		if (!IterableUtil.isBlank(nestedChanges) && nestedChanges.size() < 2) {
			baseId += " -> " + nestedChanges.get(0).getLeafBranchId();
		}
		return baseId;
	}

	// True when every level has at most one child, using getLeaf's exception as the signal.
	public boolean isLeafBranch() {
		try {
			this.getLeaf();
			return true;
		} catch (IllegalStateException e) {
			return false;
		}
	}



	public String getSynergyComponentXmlTag() {
		return synergyComponentXmlTag;
	}

	public ChangeType getChangeType() {
		return changeType;
	}

	public String getChangedObjectName() {
		return changedObjectName;
	}

	public String getChangedAttributeName() {
		return changedAttributeName;
	}

	public Object getOriginalAttributeValue() {
		return originalAttributeValue;
	}

	public Object getNewAttributeValue() {
		return newAttributeValue;
	}

	public String getSynergyFile() {
		return synergyFile;
	}

	public String getDeveloper() {
		return developer;
	}

	public String getTicket() {
		return ticket;
	}

	public List<SynergyChange> getNestedChanges() {
		return nestedChanges;
	}

	@JsonProperty("synergyComponentXmlTag")
	public void setSynergyComponentXmlTag(String synergyComponentXmlTag) {
		this.synergyComponentXmlTag = synergyComponentXmlTag;
	}
	@JsonProperty("changeType")
	public void setChangeType(ChangeType changeType) {
		this.changeType = changeType;
	}
	@JsonProperty("changedObjectName")
	public void setChangedObjectName(String changedObjectName) {
		this.changedObjectName = changedObjectName;
	}
	@JsonProperty("changedAttributeName")
	public void setChangedAttributeName(String changedAttributeName) {
		this.changedAttributeName = changedAttributeName;
	}
	@JsonProperty("originalAttributeValue")
	public void setOriginalAttributeValue(Object originalAttributeValue) {
		this.originalAttributeValue = originalAttributeValue;
	}
	@JsonProperty("newAttributeValue")
	public void setNewAttributeValue(Object newAttributeValue) {
		this.newAttributeValue = newAttributeValue;
	}
	@JsonProperty("synergyFile")
	public void setSynergyFile(String synergyFile) {
		this.synergyFile = synergyFile;
	}
	@JsonProperty("developer")
	public void setDeveloper(String developer) {
		this.developer = developer;
	}
	@JsonProperty("ticket")
	public void setTicket(String ticket) {
		this.ticket = ticket;
	}
	@JsonProperty("nestedChanges")
	public void setNestedChanges(List<SynergyChange> nestedChanges) {
		this.nestedChanges = nestedChanges;
	}
}
