/*
 * Applies trees of SynergyChange objects to list-like properties of a template entry: related and
 * dependent entry IDs, form names, field set IDs, a table entry's list of field maps and a form
 * entry's single field map. Each public apply method takes list-level changes, rejects any
 * attributes on them and accepts only one child tag, compared case-insensitively. It passes the
 * children for that tag to a private handler. The handler reads a name from the child's attribute,
 * maps it to an ID where a name-to-ID map is supplied, and edits the entry's current collection
 * before passing it back to the setter. Field map values arrive as entity-escaped XML strings,
 * which fieldMapEntryPattern parses into a String or a Long.
 */
package com.renlavex.synergy.process.template;

import com.google.common.collect.Multimap;
import com.renlavex.api.eln.experimententry.TemplateEntry;
import com.renlavex.api.eln.experimententry.TemplateFormEntry;
import com.renlavex.api.eln.experimententry.TemplateTableEntry;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.synergy.pojo.change.ChangeType;
import com.renlavex.synergy.pojo.change.SynergyChange;
import com.renlavex.synergy.process.FullChangeInfo;
import com.renlavex.synergy.process.SynergyChangeProcessor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

public class TemplateEntryListProcessor extends SynergyChangeProcessor {

    public TemplateEntryListProcessor(ExemplarContext exemplarContext) throws Throwable {
        super(exemplarContext);
    }

    /**
     * Each change here is a RelatedEntryIdList node. A node with any attribute, or with a child
     * tag other than RelatedEntryId, throws IllegalStateException. The children are grouped by
     * tag, so all RelatedEntryId children of one node reach the handler in a single call.
     */
    public void applyRelatedEntryIDListChangesToSystem(Map<String, Long> entryNameToEntryID, TemplateEntry entry,
            Collection<SynergyChange> changes) throws Throwable {

        for (SynergyChange change : changes) {

            FullChangeInfo fullChangeInfo = separateSubChangesAndAttributes(change);

            Multimap<String, SynergyChange> subChanges = fullChangeInfo.getSubChangesByType();

            if (!fullChangeInfo.getAttributes().isEmpty()) {
                throw new IllegalStateException("Shouldn't have attributes on a RelatedEntryIdList");
            }

            for (String xmlTag : subChanges.keySet()) {

                if (StringUtils.equalsIgnoreCase(xmlTag, "RelatedEntryId")) {
                    handleRelatedEntryIDChanges(entryNameToEntryID, entry, subChanges.get(xmlTag));
                } else {
                    throw new IllegalStateException("Found '" + xmlTag
                            + "' under RelatedEntryIdList - only expecting RelatedEntryId");
                }
            }
        }

    }

    /**
     * Each RelatedEntryId change must be a leaf. Its RelatedEntryId attribute holds an entry name,
     * which is turned into an ID through entryNameToEntryID. A name missing from the map gives
     * null, and the NEW case then adds that null to the list.
     */
    private void handleRelatedEntryIDChanges(Map<String, Long> entryNameToEntryID, TemplateEntry entry,
            Collection<SynergyChange> changes) throws Throwable {

        for (SynergyChange change : changes) {

            FullChangeInfo fullChangeInfo = separateSubChangesAndAttributes(change);

            if (!fullChangeInfo.getSubChangesByType().isEmpty()) {
                throw new IllegalStateException("Shouldn't have subTypes under RelatedEntryId");
            }

            String relatedEntryName =
                    getStringAttributeValue(fullChangeInfo.getAttributes().get("RelatedEntryId"));
            Long relatedEntryId = entryNameToEntryID.get(relatedEntryName);

            // Edits go to the list returned by the getter, and that same list is then handed to
            // setRelatedEntryIdList after the switch.
            List<Long> relatedIDs = entry.getRelatedEntryIdList();

            switch (change.getChangeType()) {

                case NEW: {
                    relatedIDs.add(relatedEntryId);
                    break;
                }
                case CHANGED: {

                    // The previous name comes from the first nested change's original value, so a
                    // CHANGED change with no nested changes throws IndexOutOfBoundsException.
                    // Example: with the map {A=1, B=2}, renaming A to B removes 1 and appends 2,
                    // so the ID moves to the end of the list.
                    String oldName =
                            getStringAttributeValue(change.getNestedChanges().get(0).getOriginalAttributeValue());

                    // The argument is a Long, so this calls List.remove(Object) rather than
                    // remove(int index). It removes the first element equal to the old ID. If the
                    // old name is unmapped, it removes the first null, or nothing.
                    relatedIDs.remove(entryNameToEntryID.get(oldName));
                    relatedIDs.add(relatedEntryId);
                    break;
                }
                case DELETED: {
                    relatedIDs.remove(relatedEntryId);
                    break;
                }
            }

            entry.setRelatedEntryIdList(relatedIDs);
        }
    }

    /**
     * Has the same shape as the related-ID method, for DependentEntryIdList nodes, which may only
     * contain DependentEntryId children.
     */
    public void applyDependentEntryIDChangesToSystem(Map<String, Long> entryNameToEntryID, TemplateEntry entry,
            Collection<SynergyChange> changes) throws Throwable {

        for (SynergyChange change : changes) {

            FullChangeInfo fullChangeInfo = separateSubChangesAndAttributes(change);

            Multimap<String, SynergyChange> subChanges = fullChangeInfo.getSubChangesByType();

            if (!fullChangeInfo.getAttributes().isEmpty()) {
                throw new IllegalStateException("Shouldn't have attributes on a DependentEntryIdList");
            }

            for (String xmlTag : subChanges.keySet()) {

                if (StringUtils.equalsIgnoreCase(xmlTag, "DependentEntryId")) {
                    handleDependentEntryIDChanges(entryNameToEntryID, entry, subChanges.get(xmlTag));
                } else {
                    throw new IllegalStateException("Found '" + xmlTag
                            + "' under DependentEntryIdList - only expecting DependentEntryId");
                }
            }
        }
    }

    /**
     * Each DependentEntryId leaf names an entry, which is mapped to an ID as in the related-ID
     * handler.
     */
    private void handleDependentEntryIDChanges(Map<String, Long> entryNameToEntryID, TemplateEntry entry,
            Collection<SynergyChange> changes) throws Throwable {

        for (SynergyChange change : changes) {

            FullChangeInfo fullChangeInfo = separateSubChangesAndAttributes(change);

            if (!fullChangeInfo.getSubChangesByType().isEmpty()) {
                throw new IllegalStateException("Shouldn't have subTypes under DependentEntryId");
            }

            String dependentEntryName =
                    getStringAttributeValue(fullChangeInfo.getAttributes().get("DependentEntryId"));
            Long dependentEntryId = entryNameToEntryID.get(dependentEntryName);

            // The dependencies are a Set, so a NEW ID that is already present adds nothing, and no
            // order is kept.
            Set<Long> dependentIDs = entry.getDependencySet();

            switch (change.getChangeType()) {

                case NEW: {
                    dependentIDs.add(dependentEntryId);
                    break;
                }
                case CHANGED: {

                    String oldName =
                            getStringAttributeValue(change.getNestedChanges().get(0).getOriginalAttributeValue());

                    dependentIDs.remove(entryNameToEntryID.get(oldName));
                    dependentIDs.add(dependentEntryId);
                    break;
                }
                case DELETED: {
                    dependentIDs.remove(dependentEntryId);
                    break;
                }
            }

            // The same set object returned by getDependencySet is passed back to the setter.
            entry.setDependencyIdList(dependentIDs);
        }
    }

    /**
     * Takes FormNameList nodes, which may only have FormName children. Form names are stored as
     * plain strings, with no mapping to IDs.
     */
    public void applyFormNameChangesToSystem(TemplateFormEntry entry, Collection<SynergyChange> changes) {

        for (SynergyChange change : changes) {

            FullChangeInfo fullChangeInfo = separateSubChangesAndAttributes(change);

            Multimap<String, SynergyChange> subChanges = fullChangeInfo.getSubChangesByType();

            if (!fullChangeInfo.getAttributes().isEmpty()) {
                throw new IllegalStateException("Shouldn't have attributes on a FormNameList");
            }

            for (String xmlTag : subChanges.keySet()) {

                if (StringUtils.equalsIgnoreCase(xmlTag, "FormName")) {
                    handleFormNameChanges(entry, subChanges.get(xmlTag));
                } else {
                    throw new IllegalStateException("Found '" + xmlTag + "' under FormNameList - only expecting FormName");
                }
            }
        }
    }

    private void handleFormNameChanges(TemplateFormEntry entry, Collection<SynergyChange> changes) {

        for (SynergyChange change : changes) {

            FullChangeInfo fullChangeInfo = separateSubChangesAndAttributes(change);

            if (!fullChangeInfo.getSubChangesByType().isEmpty()) {
                throw new IllegalStateException("Shouldn't have subTypes under FormName");
            }

            String formName = getStringAttributeValue(fullChangeInfo.getAttributes().get("FormName"));
            List<String> formNames = entry.getFormNameList();

            switch (change.getChangeType()) {

                case NEW: {
                    formNames.add(formName);
                    break;
                }
                case CHANGED: {

                    String oldName =
                            getStringAttributeValue(change.getNestedChanges().get(0).getOriginalAttributeValue());
                    // List.remove(Object) drops only the first occurrence. If "X" appears twice,
                    // one copy stays, and the new name is appended at the end.
                    formNames.remove(oldName);
                    formNames.add(formName);
                    break;
                }
                case DELETED: {
                    formNames.remove(formName);
                    break;
                }
            }

            entry.setFormNameList(formNames);
        }
    }

    /**
     * Takes FieldSetIdList nodes, which may only contain FieldSetId children. Field set names are
     * turned into IDs through fieldSetNameToFieldSetID.
     */
    public void applyFieldSetIDChangesToSystem(Map<String, Long> fieldSetNameToFieldSetID, TemplateEntry entry,
            Collection<SynergyChange> changes) {

        for (SynergyChange change : changes) {

            FullChangeInfo fullChangeInfo = separateSubChangesAndAttributes(change);

            Multimap<String, SynergyChange> subChanges = fullChangeInfo.getSubChangesByType();

            if (!fullChangeInfo.getAttributes().isEmpty()) {
                throw new IllegalStateException("Shouldn't have attributes on a FieldSetIdList");
            }

            for (String xmlTag : subChanges.keySet()) {

                if (StringUtils.equalsIgnoreCase(xmlTag, "FieldSetId")) {
                    handleFieldSetIDChanges(fieldSetNameToFieldSetID, entry, subChanges.get(xmlTag));
                } else {
                    throw new IllegalStateException("Found '" + xmlTag
                            + "' under FieldSetIdList - only expecting FieldSetId");
                }
            }
        }
    }

    private void handleFieldSetIDChanges(Map<String, Long> fieldSetNameToFieldSetID, TemplateEntry entry,
            Collection<SynergyChange> changes) {

        for (SynergyChange change : changes) {

            FullChangeInfo fullChangeInfo = separateSubChangesAndAttributes(change);

            if (!fullChangeInfo.getSubChangesByType().isEmpty()) {
                throw new IllegalStateException("Shouldn't have subTypes under FieldSetId");
            }

            String fieldSetName = getStringAttributeValue(fullChangeInfo.getAttributes().get("FieldSetId"));
            Long fieldSetId = fieldSetNameToFieldSetID.get(fieldSetName);

            List<Long> fieldSetIDs;

            // Form and table entries each have their own field set list. Any other entry type
            // throws here, before anything is edited.
            if (entry instanceof TemplateFormEntry) {
                fieldSetIDs = ((TemplateFormEntry) entry).getFieldSetIdList();
            } else if (entry instanceof TemplateTableEntry) {
                fieldSetIDs = ((TemplateTableEntry) entry).getFieldSetIdList();
            } else {
                throw new IllegalStateException("Unknown type of entry to handle Field Set IDs: '"
                        + entry.getClass().getCanonicalName() + "'");
            }

            switch (change.getChangeType()) {

                case NEW: {
                    fieldSetIDs.add(fieldSetId);
                    break;
                }
                case CHANGED: {

                    String oldName =
                            getStringAttributeValue(change.getNestedChanges().get(0).getOriginalAttributeValue());

                    fieldSetIDs.remove(fieldSetNameToFieldSetID.get(oldName));
                    fieldSetIDs.add(fieldSetId);
                    break;
                }
                case DELETED: {
                    fieldSetIDs.remove(fieldSetId);
                    break;
                }
            }

            // Reaching this point means the entry is a form or a table, because any other type
            // threw above. That makes the cast in the else branch hold.
            if (entry instanceof TemplateFormEntry) {
                ((TemplateFormEntry) entry).setFieldSetIdList(fieldSetIDs);
            } else {
                ((TemplateTableEntry) entry).setFieldSetIdList(fieldSetIDs);
            }
        }
    }

    /**
     * For a table entry, NEW replaces the whole field map list with maps built from the new
     * values. CHANGED edits the existing list one map at a time, and DELETED sets an empty list.
     * Any attribute on the list node throws, naming the first attribute key.
     */
    public void applyFieldMapListChangesToSystem(TemplateTableEntry entry, Collection<SynergyChange> changes) {

        for (SynergyChange change : changes) {

            FullChangeInfo fullChangeInfo = separateSubChangesAndAttributes(change);

            if (!fullChangeInfo.getAttributes().isEmpty()) {
                throw new IllegalStateException("Not expecting attributes on FieldMapList, but found: '"
                        + fullChangeInfo.getAttributes().keySet().iterator().next() + "'");
            }

            // The switch has no default, so a change type other than these three leaves the entry
            // untouched.
            switch (fullChangeInfo.getChangeType()) {
                case NEW: {
                    entry.setFieldMapList(makeFieldMapList(fullChangeInfo));
                    break;
                }
                case CHANGED: {
                    entry.setFieldMapList(handleChangedFieldMapList(fullChangeInfo, entry.getFieldMapList()));
                    break;
                }
                case DELETED: {
                    entry.setFieldMapList(new ArrayList<>());
                    break;
                }
            }
        }
    }

    /**
     * Each FieldMap child turns into one map built from the current values of its FieldMapEntry
     * children. Guava's Multimap.get returns an empty collection for an absent key, so a node with
     * no FieldMap children yields an empty list.
     */
    private List<Map<String, Object>> makeFieldMapList(FullChangeInfo fullChangeInfo) {

        List<Map<String, Object>> fieldMapList = new ArrayList<>();

        Collection<SynergyChange> fieldMapChanges = fullChangeInfo.getSubChangesByType().get("FieldMap");
        for (SynergyChange change : fieldMapChanges) {
            // go one level deeper (so we're at FieldMapEntry)
            Collection<SynergyChange> changes =
                    separateSubChangesAndAttributes(change).getSubChangesByType().get("FieldMapEntry");

            fieldMapList.add(makeFieldMapFromEntries(changes, false));
        }

        return fieldMapList;
    }

    /**
     * Edits existingFieldMapList in place and returns it. NEW appends a map, CHANGED replaces the
     * one matching map, and DELETED removes it. Matching is done by content in findFieldMapInList.
     */
    private List<Map<String, Object>> handleChangedFieldMapList(FullChangeInfo fullChangeInfo,
            List<Map<String, Object>> existingFieldMapList) {

        Collection<SynergyChange> fieldMapChanges = fullChangeInfo.getSubChangesByType().get("FieldMap");
        for (SynergyChange change : fieldMapChanges) {
            // go one level deeper (so we're at FieldMap)
            FullChangeInfo mapChangeInfo = separateSubChangesAndAttributes(change);

            if (!mapChangeInfo.getAttributes().isEmpty()) {
                throw new IllegalStateException("Not expecting attributes on FieldMap, but found: '"
                        + mapChangeInfo.getAttributes().keySet().iterator().next() + "'");
            }
            switch (mapChangeInfo.getChangeType()) {
                case NEW: {
                    existingFieldMapList.add(
                            makeFieldMapFromEntries(mapChangeInfo.getSubChangesByType().get("FieldMapEntry"), false));
                    break;
                }
                case CHANGED: {

                    // The map is found by its old values, removed and then edited in place. The
                    // edited map is appended, so it moves to the end of the list.
                    Map<String, Object> fieldMap = findFieldMapInList(existingFieldMapList, mapChangeInfo);
                    existingFieldMapList.remove(fieldMap);
                    existingFieldMapList.add(handleChangesToFieldMap(mapChangeInfo, fieldMap));
                    break;
                }
                case DELETED: {
                    Map<String, Object> fieldMapToDelete = findFieldMapInList(existingFieldMapList, mapChangeInfo);
                    existingFieldMapList.remove(fieldMapToDelete);
                    break;
                }
            }
        }

        return existingFieldMapList;
    }

    /**
     * Rebuilds the map's previous content from the original values of its FieldMapEntry children,
     * then compares it with HashMap.equals against each existing map. Exactly one match is
     * required. For example, a list of [{a=1}, {a=1}] throws the multiple-match error.
     */
    private Map<String, Object> findFieldMapInList(List<Map<String, Object>> fieldMapList,
            FullChangeInfo mapChangeInfo) {

        Map<String, Object> fieldMapToFind =
                makeFieldMapFromEntries(mapChangeInfo.getSubChangesByType().get("FieldMapEntry"), true);

        List<Map<String, Object>> fieldMapsFound =
                fieldMapList.stream().filter(fieldMapToFind::equals).collect(Collectors.toList());

        if (fieldMapsFound.isEmpty()) {
            throw new IllegalStateException("Failed to find a Field Map in the given list of Field Maps");
        }
        if (fieldMapsFound.size() > 1) {
            throw new IllegalStateException("Found multiple Field Maps matching the given info");
        }

        return fieldMapsFound.get(0);
    }

    /**
     * Matches a whole MapValue string: an XML document naming java.beans.XMLDecoder, with its
     * markup entity-escaped (&lt;, &gt;, &quot;). matches() must cover the full string, trailing
     * newline included. Group 1 is the inner element name, used as the value type, and group 2 is
     * that element's text.
     */
    private static final Pattern fieldMapEntryPattern =
            Pattern.compile("&lt;?xml version=&quot;1.0&quot; encoding=&quot;UTF-8&quot;?&gt;\n" +
                    "&lt;java version=&quot;.*&quot; class=&quot;java.beans.XMLDecoder&quot;&gt;\n" +
                    " &lt;(.*)&gt;(.*)&lt;/.*&gt;\n" +
                    "&lt;/java&gt;\n");

    /**
     * For a form entry's single field map, NEW replaces it with a map built from the new values.
     * CHANGED edits the current map in place through handleChangesToFieldMap, and DELETED sets an
     * empty HashMap. Any attribute on the node throws.
     */
    public void applyFieldMapChangesToSystem(TemplateFormEntry entry, Collection<SynergyChange> changes) {

        for (SynergyChange change : changes) {

            FullChangeInfo fullChangeInfo = separateSubChangesAndAttributes(change);

            if (!fullChangeInfo.getAttributes().isEmpty()) {
                throw new IllegalStateException("Not expecting attributes on FieldMap, but found: '"
                        + fullChangeInfo.getAttributes().keySet().iterator().next());
            }

            switch (fullChangeInfo.getChangeType()) {
                case NEW: {
                    entry.setFieldMap(
                            makeFieldMapFromEntries(fullChangeInfo.getSubChangesByType().get("FieldMapEntry"), false));
                    break;
                }
                case CHANGED: {
                    entry.setFieldMap(handleChangesToFieldMap(fullChangeInfo, entry.getFieldMap()));
                    break;
                }
                case DELETED: {
                    entry.setFieldMap(new HashMap<>());
                    break;
                }
            }

        }
    }

    /**
     * Changes the given map in place and returns it. A DELETED entry removes its key without
     * parsing a value. NEW and CHANGED entries are parsed from their current values and put into
     * the map, which overwrites any earlier value for the same key.
     */
    private Map<String, Object> handleChangesToFieldMap(FullChangeInfo fullChangeInfo, Map<String, Object> fieldMap) {

        Collection<SynergyChange> changes = fullChangeInfo.getSubChangesByType().get("FieldMapEntry");

        for (SynergyChange change : changes) {

            if (change.getChangeType() == ChangeType.DELETED) {
                fieldMap.remove(change.getChangedObjectName());
                continue;
            }

            Pair<String, Object> pair = parseFieldMapEntry(change, false);
            fieldMap.put(pair.getKey(), pair.getValue());
        }

        return fieldMap;
    }

    /**
     * Builds a fresh map from FieldMapEntry changes. The oldValues flag picks original values,
     * used for lookup, or current values, used for building. If two entries share a key, the later
     * one wins, and an empty collection gives an empty map.
     */
    private Map<String, Object> makeFieldMapFromEntries(Collection<SynergyChange> changes, boolean oldValues) {

        Map<String, Object> map = new HashMap<>();

        for (SynergyChange change : changes) {

            Pair<String, Object> pair = parseFieldMapEntry(change, oldValues);
            map.put(pair.getKey(), pair.getValue());
        }

        return map;
    }

    /**
     * The key is the entry's object name. The value comes from its MapValue attribute: the current
     * value, or the original one from findOldAttributeValue when oldValues is true. That string
     * must match fieldMapEntryPattern.
     */
    private Pair<String, Object> parseFieldMapEntry(SynergyChange entryChange, boolean oldValues) {

        FullChangeInfo fullChangeInfo = separateSubChangesAndAttributes(entryChange);

        String key = fullChangeInfo.getObjectName();

        String valueString;

        if (oldValues) {
            valueString = getStringAttributeValue(findOldAttributeValue(entryChange, "MapValue"));
        } else {
            valueString = getStringAttributeValue(fullChangeInfo.getAttributes().get("MapValue"));
        }

        // matches() requires the pattern to cover the whole string. Because "." does not match
        // line breaks, a value whose inner text spans lines does not match and falls through to
        // the format exception.
        Matcher matcher = fieldMapEntryPattern.matcher(valueString);

        if (matcher.matches()) {

            // Example: for the inner line " &lt;long&gt;42&lt;/long&gt;", group 1 is "long" and
            // group 2 is "42", so the result is the Long 42.
            String type = matcher.group(1);
            String rawValue = matcher.group(2);

            Object value;

            if (StringUtils.equalsIgnoreCase(type, "string")) {
                value = rawValue;
            } else if (StringUtils.equalsIgnoreCase(type, "long")) {
                // Long.parseLong throws NumberFormatException when the text is not a valid signed
                // decimal that fits in a long.
                value = Long.parseLong(rawValue);
            } else {
                // Types are compared case-insensitively, and only string and long are supported.
                // Any other element name, such as int, throws.
                throw new IllegalStateException("Unknown type for FieldMapEntry's MapValue, type: '" + type + "'");
            }

            return Pair.of(key, value);
        }
        throw new IllegalStateException("FieldMapEntry's MapValue did not match the expected format. Value was: '"
                + valueString + "'");
    }

}
