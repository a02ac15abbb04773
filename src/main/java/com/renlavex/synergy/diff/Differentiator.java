package com.renlavex.synergy.diff;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.renlavex.sapio.commons.collection.iterable.IterableUtil;
import com.renlavex.synergy.pojo.BaseDefinitionPojo;
import com.renlavex.synergy.pojo.change.ChangeType;
import com.renlavex.synergy.pojo.change.SynergyChange;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.NotNull;

/**
 * This class can find diff between two Synergy definitions
 * Specifically, it can find diff between two lists of Pojos (Base Component or subcomponents)
 * It returns the diff attributes as hierarchical SynergyChange objects that
 * can be written as XML.
 *
 */
public class Differentiator {

    private Differentiator(){}

    /**
     * Finds all diff between the provided Pojos' attributes and adds them as nested
     * changes to the provided base changes
     *
     * @param pojo1 the first Synergy Pojo
     * @param pojo2 the second Synergy Pojo
     */
    protected static <Pojo extends BaseDefinitionPojo> void findDiffInPojoAttributes(SynergyChange baseChange, Pojo pojo1, Pojo pojo2){
        //find all attributes present in both pojos whose values differ
        Collection<AttributeDiff> diffInMaps = findDiffInMaps(pojo1, pojo1.getAttributes(), pojo2.getAttributes(), pojo1.getIgnorableAttributeDiffKeys());

        //add all of these nested changes to the base change
        diffInMaps.forEach(diff -> getSynergyChangeForChangedObject(baseChange, pojo1, diff));
    }

    /**
     * Pairs up pojos of a single type from two collections, by name (or key) if they are named,
     * otherwise in order. A null entry in a pair means the pojo exists in only one of the collections.
     *
     * @param pojos1 First collection of pojos
     * @param pojos2 Second collection of pojos
     * @return a single list of pojos of the same type as pairs
     */
    protected static Collection<Pair<BaseDefinitionPojo, BaseDefinitionPojo>> matchUpPojosSingleType(Collection<BaseDefinitionPojo> pojos1, Collection<BaseDefinitionPojo> pojos2) {

        //if no pojos in the base collection, then return no pairs
        if (IterableUtil.isBlank(pojos1)) return new ArrayList<>();

        // Only the first pojo of the first collection decides the mode. If its name is blank, the
        // whole group is paired by position, even when later pojos have names.
        boolean isNamed = StringUtils.isNotBlank(pojos1.iterator().next().getName());

        List<Pair<BaseDefinitionPojo, BaseDefinitionPojo>> pojoPairs = new ArrayList<>();

        //if subcomponent items are nameless, then just match them up in order
        if (!isNamed) {
            Iterator<BaseDefinitionPojo> pojosIt1 = pojos1.iterator();
            Iterator<BaseDefinitionPojo> pojosIt2 = pojos2.iterator();

            while (pojosIt1.hasNext() || pojosIt2.hasNext()) {
                BaseDefinitionPojo pojo1 = null;
                BaseDefinitionPojo pojo2 = null;
                // Once one side runs out, its slot stays null. For example, [a,b,c] against [x,y]
                // gives (a,x), (b,y) and (c,null).
                if (pojosIt1.hasNext()) pojo1 = pojosIt1.next();
                if (pojosIt2.hasNext()) pojo2 = pojosIt2.next();
                pojoPairs.add(Pair.of(pojo1, pojo2));
            }
            return pojoPairs;
        }

        //Otherwise, match named items (if they have names)
        Map<String, BaseDefinitionPojo> pojosByName1 = mapBaseDefinitionPojosByNameOrKey(pojos1);
        // When the second collection has no pojos of this type, the map is empty and every pojo in
        // the first collection is paired with null.
        Map<String, BaseDefinitionPojo> pojosByName2 = mapBaseDefinitionPojosByNameOrKey(pojos2);

        //then match up every pojo in the first collection to one in the second with the same name (if it exists)
        for (Map.Entry<String, BaseDefinitionPojo> pojoName1EntrySet : pojosByName1.entrySet()){
            String pojoName = pojoName1EntrySet.getKey();
            BaseDefinitionPojo pojo1 = pojoName1EntrySet.getValue();
            // This is null when there is no match, so the pojo is later reported as new.
            BaseDefinitionPojo pojo2 = pojosByName2.get(pojoName);
            pojoPairs.add(Pair.of(pojo1, pojo2));
        }

        //for every Pojo in the second collection, add it with a null if it wasn't matched up in the first step (it was deleted)
        for (Map.Entry<String, BaseDefinitionPojo> pojoName2EntrySet : pojosByName2.entrySet()){
            String pojoName = pojoName2EntrySet.getKey();
            if (!pojosByName1.containsKey(pojoName)){
                // A key found only in the second collection is paired as (null, pojo), which
                // callers report as deleted.
                pojoPairs.add(Pair.of(null, pojoName2EntrySet.getValue()));
            }
        }

        return pojoPairs;
    }

    /**
     * Maps subcomponents by names, or some key for different subcomponent types if available (some don't have names)
     */
    @NotNull
    private static Map<String, BaseDefinitionPojo> mapBaseDefinitionPojosByNameOrKey(Collection<BaseDefinitionPojo> pojos1) {
        Map<String, BaseDefinitionPojo> pojosByName1 = new HashMap<>();
        for (BaseDefinitionPojo pojo : pojos1){
            String name = pojo.getName();

            String key;
            // These types are keyed by their DisplayName attribute instead of their name. A null
            // name matches none of the prefixes and is used as a null key. The cast fails if
            // DisplayName holds a non-String value.
            if (StringUtils.startsWithAny(name, "RelatedRecord", "MultiParentLink", "RelatedChild")){
                key = (String)pojo.getAttributes().get("DisplayName");
            }
            else {
                key = name;
            }

            //store the first of multiple pojos with the same key
            if (pojosByName1.containsKey(key)) continue;
            // A later pojo with the same key is neither compared nor reported.
            pojosByName1.put(key, pojo);
        }
        return pojosByName1;
    }

    /**
     * Groups the incoming pojos by their XML name, and then further matches up each of these groups.
     * Then, returns a map of these pairs by their XML name.
     *
     * @return a map of (XML tag => Collection of Pairs of matched-up Pojos (null meaning just the first or second)
     */
    protected static Map<String, Collection<Pair<BaseDefinitionPojo, BaseDefinitionPojo>>> matchUpPojos(Collection<BaseDefinitionPojo> pojos1, Collection<BaseDefinitionPojo> pojos2) {

        //match up all pojos of a single type (XML tag) at a time
        Multimap<String, BaseDefinitionPojo> pojosByType1 = ArrayListMultimap.create();
        Multimap<String, BaseDefinitionPojo> pojosByType2 = ArrayListMultimap.create();

        pojos1.forEach(pojo -> pojosByType1.put(pojo.getSynergyComponentXmlTag(), pojo));
        pojos2.forEach(pojo -> pojosByType2.put(pojo.getSynergyComponentXmlTag(), pojo));

        //match up the pojos of each type found in the first collection
        Map<String, Collection<Pair<BaseDefinitionPojo, BaseDefinitionPojo>>> pairsByType = new HashMap<>();

        // Only types found in the first collection are iterated. Pojos of a type present only in
        // the second collection get no pairs and are not reported as deleted.
        for (String type : pojosByType1.keySet()) {
            Collection<BaseDefinitionPojo> pojos1ForType = pojosByType1.get(type);
            // ArrayListMultimap returns an empty collection for a missing key, not null.
            Collection<BaseDefinitionPojo> pojos2ForType = pojosByType2.get(type);
            pairsByType.put(type, matchUpPojosSingleType(pojos1ForType, pojos2ForType));
        }
        return pairsByType;
    }

    /**
     * Adds a nested change for each pojo within the provided collection
     * yes, it does mutate the provided root change
     */
    protected static void addSubcomponentsToNewChange(SynergyChange rootChange, Collection<BaseDefinitionPojo> pojos) {
        // A pojo without subcomponents passes null here, so the recursion stops.
        if (pojos == null) return;

        for (BaseDefinitionPojo pojo : pojos) {
            SynergyChange newPojoChange = getSynergyChangeForNewObject(rootChange, pojo);
            addAttributesToNewChange(newPojoChange, pojo);
            // Recurses through the whole subtree, so every descendant of a new pojo is listed as
            // new.
            addSubcomponentsToNewChange(newPojoChange, pojo.getSubComponentsSingleCollection());
        }
    }

    /**
     * Finds all differences between the paired pojos and adds them as nested changes to the provided rootchange
     *
     * @param rootChange the root change to be mutated
     * @param pojoPairs pairs of matched-up pojos; a null entry means the pojo exists on only one side
     */
    protected static void findDiffInSubcomponents(SynergyChange rootChange, Collection<Pair<BaseDefinitionPojo, BaseDefinitionPojo>> pojoPairs) {

        //iterate over the pojo pairs and find changes
        for (Pair<BaseDefinitionPojo, BaseDefinitionPojo> pojoPair : pojoPairs) {
            BaseDefinitionPojo pojo1 = pojoPair.getLeft();
            BaseDefinitionPojo pojo2 = pojoPair.getRight();

            //only the first exists
            //add it as a new component to base
            if (pojo2 == null) {
                SynergyChange newChange = getSynergyChangeForNewObject(rootChange, pojo1);
                addAttributesToNewChange(newChange, pojo1);
                addSubcomponentsToNewChange(newChange, pojo1.getSubComponentsSingleCollection());
                continue;
            }

            //only the second exists
            //add it as deleted to base change
            if (pojo1 == null) {
                getSynergyChangeForDeletedObject(rootChange, pojo2);
                continue;
            }

            // The change is attached to the root before the subcomponents are compared, so the
            // recursive calls can nest under it. It is removed again if nothing was nested.
            SynergyChange baseComponentChange = getSynergyChangeForChangedObject(rootChange, pojo1);

            Collection<BaseDefinitionPojo> subcomponents1 = pojo1.getSubComponentsSingleCollection();
            Collection<BaseDefinitionPojo> subcomponents2 = pojo2.getSubComponentsSingleCollection();

            //if either of them have no subcomponents, don't check these
            if (subcomponents1 == null || subcomponents2 == null) {
                //do nothing
            } else {
                //grab all of the subcomponent pairs broken up by type, and find diff in the subcomponents (recursively)
                Map<String, Collection<Pair<BaseDefinitionPojo, BaseDefinitionPojo>>> subcomponentPairsByType = matchUpPojos(subcomponents1, subcomponents2);
                // Each type's pairs go through the same recursion, which nests their changes under
                // this component's change.
                for (Map.Entry<String, Collection<Pair<BaseDefinitionPojo, BaseDefinitionPojo>>> subComponentEntrySet : subcomponentPairsByType.entrySet()) {
                    findDiffInSubcomponents(baseComponentChange, subComponentEntrySet.getValue());
                }
            }

            //now find diff in attributes
            findDiffInPojoAttributes(rootChange, pojo1, pojo2);

            //if there are no nested changes, remove the component change
            if (IterableUtil.isBlank(baseComponentChange.getNestedChanges())){
                // This keeps unchanged components out of the output. Only changes nested under
                // this component's change are counted here.
                rootChange.removeNestedChange(baseComponentChange);
            }
        }
    }

    /**
     * Finds all differences between two collections of top-level pojos
     *
     * @param pojos1 First collection of pojos
     * @param pojos2 Second collection of pojos
     * @return a root change for every pojo that is new, deleted, or has nested changes
     */
    public static Collection<SynergyChange> findDiffInAllPojos(Collection<BaseDefinitionPojo> pojos1, Collection<BaseDefinitionPojo> pojos2) {
        // All top-level pojos are matched as a single group, not split by XML tag. If the first
        // collection has no pojos, no pairs come back and nothing in the second is reported as
        // deleted.
        Collection<Pair<BaseDefinitionPojo, BaseDefinitionPojo>> pojoPairs = matchUpPojosSingleType(pojos1, pojos2);
        List<SynergyChange> diff = new ArrayList<>();

        for (Pair<BaseDefinitionPojo, BaseDefinitionPojo> pojoPair : pojoPairs) {
            BaseDefinitionPojo pojo1 = pojoPair.getLeft();
            BaseDefinitionPojo pojo2 = pojoPair.getRight();

            //only the first exists - it is new
            if (pojo2 == null) {
                // Top-level changes have no parent; they are collected in the returned list
                // instead.
                SynergyChange newChange = getSynergyChangeForPojo(pojo1, ChangeType.NEW);
                addAttributesToNewChange(newChange, pojo1);
                addSubcomponentsToNewChange(newChange, pojo1.getSubComponentsSingleCollection());
                diff.add(newChange);
                continue;
            }

            //only the second exists - it was deleted
            if (pojo1 == null) {
                // The null starting change leaves the deleted change unattached, so it can be
                // returned as a root.
                SynergyChange deletedChange = getSynergyChangeForDeletedObject(null, pojo2);
                diff.add(deletedChange);
                continue;
            }

            // This root is not attached to anything. It is added to the result only if nested
            // changes were found.
            SynergyChange rootChange = getSynergyChangeForPojo(pojo1, ChangeType.CHANGED);

            Collection<BaseDefinitionPojo> subcomponents1 = pojo1.getSubComponentsSingleCollection();
            Collection<BaseDefinitionPojo> subcomponents2 = pojo2.getSubComponentsSingleCollection();

            //grab all of the subcomponent pairs broken up by type, and find diff in the subcomponents
            if (subcomponents1 != null && subcomponents2 != null) {
                Map<String, Collection<Pair<BaseDefinitionPojo, BaseDefinitionPojo>>> subcomponentPairsByType = matchUpPojos(subcomponents1, subcomponents2);
                for (Map.Entry<String, Collection<Pair<BaseDefinitionPojo, BaseDefinitionPojo>>> subComponentEntrySet : subcomponentPairsByType.entrySet()) {
                    findDiffInSubcomponents(rootChange, subComponentEntrySet.getValue());
                }
            }

            //now find diff in attributes
            findDiffInPojoAttributes(rootChange, pojo1, pojo2);

            //only report the pojo if something changed
            if (!IterableUtil.isBlank(rootChange.getNestedChanges())) {
                diff.add(rootChange);
            }
        }
        return diff;
    }

    /**
     * Given a Synergy Pojo, returns a change object for the pojo with the input name
     * (this may be a single list item, rather than a highest level Pojo)
     *
     * @param pojo the found pojo
     * @param pojoChangeType the change type of the pojo
     * @return a new SynergyChange Object for a Base Component or Subcomponent in a workflow definition
     */
    protected static SynergyChange getSynergyChangeForPojo(BaseDefinitionPojo pojo, ChangeType pojoChangeType) {
        // The pojo's own name is used. The overload below lets a caller supply a different name.
        return getSynergyChangeForPojo(pojo, pojo.getName(), pojoChangeType);
    }

    protected static SynergyChange getSynergyChangeForPojo(BaseDefinitionPojo pojo, String pojoName, ChangeType pojoChangeType) {
        SynergyChange change = new SynergyChange();
        change.setSynergyComponentXmlTag(pojo.getSynergyComponentXmlTag());
        change.setChangedObjectName(pojoName);
        change.setChangeType(pojoChangeType);

        return change;
    }

    /**
     * Adds the attribute key-value pairs from the pojo as new attributes to the provided rootChange
     *
     * @param rootChange the root change object to add these nested changes to. It is assumed that attributes
     *                   are being added to a new subcomponent
     * @param pojo the new Pojo object with a set of default attributes, plus any user-supplied attributes
     */
    protected static void addAttributesToNewChange(SynergyChange rootChange, BaseDefinitionPojo pojo) {
        Set<String> ignorableKeys = pojo.getIgnorableAttributeDiffKeys();

        Map<String, Object> attributes = pojo.getAttributes();

        //add each attribute to the root change as a new change
        for (Map.Entry<String, Object> attributesEntrySet : attributes.entrySet()) {
            String attributeName = attributesEntrySet.getKey();
            // Ignorable keys are skipped for new objects too, matching how findDiffInMaps skips
            // them. A null set means nothing is skipped.
            if (ignorableKeys != null && ignorableKeys.contains(attributeName)) continue;

            SynergyChange change = new SynergyChange();
            change.setSynergyComponentXmlTag(pojo.getSynergyComponentXmlTag());
            change.setChangedObjectName(pojo.getName());
            change.setChangedAttributeName(attributeName);
            change.setChangeType(ChangeType.NEW);
            // A new object has no prior value, so the original side is always null.
            change.setOriginalAttributeValue(null);
            change.setNewAttributeValue(attributesEntrySet.getValue());

            rootChange.addNestedChange(change);
        }
    }

    /**
     * Given two maps of <FieldName, FieldValue> pairs, particularly for a subcomponent, identifies any
     * attributes present in both maps whose values differ.
     *
     * @param map1 the first map of field attributes, holding the new values
     * @param map2 the second map of field attributes, holding the original values
     * @param ignorableKeys if a key in this set is encountered, the difference is always ignored
     * @return an AttributeDiff for each attribute whose value changed
     */
    protected static Collection<AttributeDiff> findDiffInMaps(BaseDefinitionPojo pojo, Map<String, Object> map1, Map<String, Object> map2, Set<String> ignorableKeys) {
        List<AttributeDiff> diff = new ArrayList<>();

        //first find all common keys between the maps
        for (Map.Entry<String, Object> map1EntrySet : map1.entrySet()) {
            String map1Key = map1EntrySet.getKey();

            //skip ignorable keys, like ID
            if (ignorableKeys != null && ignorableKeys.contains(map1Key)) continue;

            //the maps have a key in common - compare the values
            if (!map2.containsKey(map1Key)) continue;

            Object val1 = map1EntrySet.getValue();
            Object val2 = map2.get(map1Key);

            //implements any special logic regarding values that would mean no diff, like DefaultFieldValue = a true value
            //if this returns true, treat them as the same
            if (pojo.handleSpecialAttributeLogic(diff, map1Key, val1, val2)) continue;

            //if 1 is different from 2, add this as a change
            if (isDifferent(val1, val2)){
                // The order is swapped here: map2 holds the original value and map1 the new one.
                // Callers pass pojo1's attributes as map1, so pojo1 is the new side.
                diff.add(new AttributeDiff(map1Key, val2, val1));
            }
        }

        return diff;
    }

    /**
     * Given two object values, check if one is different than the other
     * The values are compared by their string representations,
     * and null-like values are treated as equivalent (<null>, n/a)
     */
    public static boolean isDifferent(Object val1, Object val2) {
        //grab the values as strings - null values (incl. blank strings) will be turned into <null> strings, so blank string == null
        String val1AsString = getStringValueForObject(val1);
        // Comparison is by string, so Integer 5 and "5" count as equal, and so do Boolean false
        // and "false".
        String val2AsString = getStringValueForObject(val2);

        //if they are the same, then they are definitely not different
        if (StringUtils.equals(val1AsString, val2AsString)) {
            return false;
        }

        //null values, despite their different names, are considered equivalent
        if (!compareNullValuesIfApplicable(val1AsString, val2AsString)) {
            return false;
        }

        //return that the objects are different
        return true;
    }

    /**
     * The entries are lower case because inputs are lowercased before lookup.
     */
    private static final Set<String> NULL_VALUES = new HashSet<>(Arrays.asList("n/a", "<null>"));

    /**
     * Null-like string values are considered equivalent to built-in <null> values
     * Since they are just strings, this logic compares such values
     *
     * @param val1 one string value
     * @param val2 other string value
     * @return false if both strings are null-like values, true otherwise
     */
    private static boolean compareNullValuesIfApplicable(String val1, String val2) {
        // Locale.ROOT keeps lowercasing independent of the default locale. For example, "N/A"
        // becomes "n/a" everywhere.
        boolean isNull1 = NULL_VALUES.contains(val1.toLowerCase(Locale.ROOT));
        boolean isNull2 = NULL_VALUES.contains(val2.toLowerCase(Locale.ROOT));

        //if they are both different null-like values, report that they are the same
        if (isNull1 && isNull2) return false;

        //return that the objects are not equal
        return true;
    }

    /**
     * Given an object value in a pojo, creates a consistent String representation
     * In particular, this represents null values (incl. blank strings) as <null> strings
     *
     * @param value the Object value
     * @return the consistently generated String value that can be compared
     */
    private static String getStringValueForObject(Object value) {
        // Whitespace-only strings count as null too, so "  " and null both become "<null>".
        if (value == null || (value instanceof String && StringUtils.isBlank((String)value))) {
            return "<null>";
        }
        return value.toString();
    }

    /**
     * Adds the provided object as a new SynergyChange to the starting change as a nested change
     *
     * @param startingChange the change to which this object is added as a new nested change
     * @param newObject the object that is new relative to the starting point (e.g. new Actor in a new subcomponent, unrelated to anything)
     * @return the SynergyChange object created for the new object
     */
    protected static SynergyChange getSynergyChangeForNewObject(SynergyChange startingChange, BaseDefinitionPojo newObject) {
        SynergyChange change = new SynergyChange();
        change.setChangeType(ChangeType.NEW);
        change.setSynergyComponentXmlTag(newObject.getSynergyComponentXmlTag());
        change.setChangedObjectName(newObject.getName());

        // With a null starting change, the new change is only returned and not nested anywhere.
        if (startingChange != null) startingChange.addNestedChange(change);

        return change;
    }

    /**
     * Adds the provided object as a new SynergyChange to the starting change as a nested change that is deleted
     *
     * @param startingChange the change to which this object is added as a new nested change
     * @param deletedObject the object that is deleted relative to the starting point (e.g. deleted Actor in a new subcomponent, unrelated to anything)
     * @return the SynergyChange object created for the deleted object
     */
    protected static SynergyChange getSynergyChangeForDeletedObject(SynergyChange startingChange, BaseDefinitionPojo deletedObject) {
        SynergyChange change = new SynergyChange();
        change.setChangeType(ChangeType.DELETED);
        change.setSynergyComponentXmlTag(deletedObject.getSynergyComponentXmlTag());
        change.setChangedObjectName(deletedObject.getName());

        // With a null starting change, the deleted change is returned unattached, which is how
        // top-level deletions are built.
        if (startingChange != null) startingChange.addNestedChange(change);

        return change;
    }

    /**
     * Adds the provided object as a new SynergyChange to the starting change as a nested change
     *
     * @param startingChange the change to which this object is added as a new nested change
     * @param changedObject the object that has changed, but no attribute or value is known yet
     * @return the SynergyChange object created for the changed object
     */
    protected static SynergyChange getSynergyChangeForChangedObject(SynergyChange startingChange, BaseDefinitionPojo changedObject) {
        SynergyChange change = new SynergyChange();
        change.setChangeType(ChangeType.CHANGED);
        change.setSynergyComponentXmlTag(changedObject.getSynergyComponentXmlTag());
        change.setChangedObjectName(changedObject.getName());

        if (startingChange != null) startingChange.addNestedChange(change);

        return change;
    }

    /**
     * Adds the provided object as a new SynergyChange to the starting change as a nested change
     *
     * @param startingChange the change to which this object is added as a new nested change
     * @param changedObject the object with an attribute whose value changed
     * @param attributeDiff the attribute whose value changed, and the "before" and "after" values of this attribute
     */
    protected static void getSynergyChangeForChangedObject(SynergyChange startingChange, BaseDefinitionPojo changedObject, AttributeDiff attributeDiff) {
        SynergyChange change = new SynergyChange();
        change.setChangeType(ChangeType.CHANGED);
        change.setSynergyComponentXmlTag(changedObject.getSynergyComponentXmlTag());
        change.setChangedObjectName(changedObject.getName());
        change.setChangedAttributeName(attributeDiff.getAttributeName());
        change.setOriginalAttributeValue(attributeDiff.getOriginalValue());
        change.setNewAttributeValue(attributeDiff.getNewValue());

        // Unlike the other factories, this one requires a non-null starting change.
        startingChange.addNestedChange(change);
    }
}
