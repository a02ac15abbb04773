package com.renlavex.synergy.pojo;

import com.google.common.collect.LinkedListMultimap;
import com.renlavex.sapio.commons.collection.iterable.IterableUtil;
import com.renlavex.synergy.diff.AttributeDiff;
import com.renlavex.synergy.diff.Differentiator;
import com.renlavex.synergy.pojo.change.SynergyChange;
import com.renlavex.synergy.process.base.unwrap.UnwrapMapValuesProcessor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Subclasses expose their children through subComponentByTypeClassMap or by overriding
 * getAllSubComponents; each inner collection holds one kind of child.
 */
@Data
public abstract class BaseDefinitionPojo {

    protected String name;
    protected Map<String, Object> attributes;
    protected Map<String, Object> rawMap;

    public void setAttribute(String key, Object value) {
        attributes.put(key, value);
    }

    /**
     * Called in extractPojosFromMap only after attributes are set, so implementations can read the
     * unwrapped single values.
     */
    public abstract String extractNameFromAttributes(Map<String, Object> attributeMap);

    /**
     * Subcomponents are stored in collections partitioned by subcomponents of the same type before adding them to this map.
     * For instance, DataItems within a DataType form one collection.
     * Synergy Items within a Category form another.
     *
     * This gets each subcomponent of this instance.
     * Notice that this collects all subcomponents into a single collection, any meta information about the hierarchy of the subcomponents is ignored.
     * Returns null if there are no subcomponent collections.
     */
    public final Collection<BaseDefinitionPojo> getSubComponentsSingleCollection() {
        Collection<BaseDefinitionPojo> pojos = new ArrayList<>();

        Collection<Collection<? extends BaseDefinitionPojo>> subcomponentsCollections = getAllSubComponents();
        // A null or empty set of collections gives null, not an empty list, so callers such as
        // getNodesOfType must check for null.
        if (IterableUtil.isBlank(subcomponentsCollections)) { return null; }

        // iterate over each type and pull the subcomponents of each type out of the subcomponent by Type map.
        for (Collection<? extends BaseDefinitionPojo> col : subcomponentsCollections) {
            pojos.addAll(col);
        }
        return pojos;
    }

    // the default behavior is we can parse all the subcomponents at once.
    protected Collection<Collection<? extends BaseDefinitionPojo>> getAllSubComponents() {
        return getSubComponentByTypeClassMap().values();
    }

    // used for building export xml
    public String getSynergyComponentXmlTag() { return null; }

    // some attributes we may want to ignore when comparing to velox data
    public Set<String> getIgnorableAttributeDiffKeys() { return null; }

    /**
     * Applies non generic logic in Synergy Definition specialized Attributes
     * @return if it did.
     */
    public boolean handleSpecialAttributeLogic(List<AttributeDiff> diff, String attributeName, Object val1, Object val2) { return false; }

    /**
     * Returns true whenever val1 starts with an ELN prefix, even if no diff is added, so the
     * caller skips its generic comparison. Only the text before the first underscore is compared,
     * so "ELNExperiment_12" and "ELNExperiment_7" count as equal. val1 and val2 are expected to be
     * Strings.
     */
    protected boolean handleEnbDataTypeName(List<AttributeDiff> diff, String attributeName, Object val1, Object val2) {
        if (StringUtils.startsWithAny((String) val1, "ELNExperiment", "ELNExperimentDetail", "ELNSampleDetail")) {
            String val1Base = ((String) val1).split("_")[0];
            String val2Base = val2 == null ? null : ((String) val2).split("_")[0];
            if (Differentiator.isDifferent(val1Base, val2Base))
                diff.add(new AttributeDiff(attributeName, val2, val1));

            return true;
        }
        return false;
    }

    /**
     * RelatedRecord, RelatedChild, and MultiParentLink values only count as different
     * when the other value doesn't start with the same prefix.
     */
    protected boolean handleRelatedFieldNames(List<AttributeDiff> diff, String attributeName, Object val1, Object val2) {
        // As above, true means the pair was handled here whether or not a diff was recorded. A
        // value starting with RelatedRecord, for example, matches any other RelatedRecord value
        // regardless of its suffix.
        if (StringUtils.startsWithAny((String) val1, "RelatedRecord", "MultiParentLink", "RelatedChild")) {
            if (StringUtils.startsWith((String) val1, "RelatedRecord")) {
                if (!StringUtils.startsWith((String) val2, "RelatedRecord"))
                    diff.add(new AttributeDiff(attributeName, val2, val1));

            } else if (StringUtils.startsWith((String) val1, "MultiParentLink")) {
                if (!StringUtils.startsWith((String) val2, "MultiParentLink"))
                    diff.add(new AttributeDiff(attributeName, val2, val1));

            } else if (StringUtils.startsWith((String) val1, "RelatedChild")) {
                if (!StringUtils.startsWith((String) val2, "RelatedChild"))
                    diff.add(new AttributeDiff(attributeName, val2, val1));
            }
            return true;
        } else {
            return false;
        }
    }

    protected static Collection<Map<String, Object>> getMapListForTag(Map<String, Object> map, String tag) {
        // remove takes the tag out of the caller's map, so a second call with the same tag returns
        // an empty list, and later unwrapping of that map no longer sees the child entries.
        Object value = map == null ? null : map.remove(tag);
        if (value == null) return new ArrayList<>();

        if (value instanceof Collection<?>) {
            // check if this is a singular tag with a list of string values indicative of a singular item
            Collection<?> col = (Collection<?>) value;
            // Only the first element is inspected. Plain values are each wrapped in their own map;
            // for example, tag "Item" holding ["a","b"] becomes [{Item:[a]}, {Item:[b]}].
            if (!col.isEmpty() && col.iterator().next() instanceof String) {
                return ((Collection<?>) value).stream()
                    .map(val -> {
                        Map<String, Object> aMap = new HashMap<>();
                        aMap.put(tag, Collections.singletonList(val));

                        return aMap;
                    }).collect(Collectors.toList());
            } else {
                // multiple maps at the tag.
                return (Collection<Map<String, Object>>) value;
            }
        } else {
            // single map at the tag.
            return (Collection<Map<String, Object>>) Collections.singletonList((Map<String, Object>) value);
        }
    }

    /**
     * Each raw value must be a Collection, as parsed entries come wrapped in lists. The result
     * maps each key to its single value, or null when the list is empty. Keys in keysToIgnore are
     * dropped, and a null set ignores nothing.
     */
    protected static Map<String, Object> unwrapMapValues(Map<String, Object> mapWithValuesAsList, Set<String> keysToIgnore) {
        Map<String, Object> result = new HashMap<>();
        for (Map.Entry<String, Object> entry : mapWithValuesAsList.entrySet()) {
            if (keysToIgnore != null && keysToIgnore.contains(entry.getKey()))
                continue;

            if (result.containsKey(entry.getKey()))
                throw new UnsupportedOperationException("Found multiple synergy entities for key " + entry.getKey() + " while expecting only unique ones! This indicates that these entities should be " +
                                               "stored in a collection, rather than placed into a regular key/value map.");
            if (!(entry.getValue() instanceof Collection<?>))
                throw new UnsupportedOperationException("Value for synergy entity key " + entry.getKey() + " is not in an expected format of List! Value = " + entry.getValue());

            Collection<Object> values = (Collection<Object>) entry.getValue();
            // The processor may reshape a key's values before the one-value rule below is checked.
            values = UnwrapMapValuesProcessor.process(entry.getKey(), values);
            if (values.size() > 1)
                throw new UnsupportedOperationException("Found multiple synergy values for key " + entry.getKey() + " while expecting only one! This indicates that these entities should be " +
                                               "stored in a collection, rather than placed into a regular key/value map.");
            Object value = values.isEmpty() ? null : values.iterator().next();
            result.put(entry.getKey(), value);
        }
        return result;
    }

    /**
     * Consumes the tag from dataTypeDefRawMap. Each pojo is built through its class's no-arg
     * constructor, and its name is derived last because extractNameFromAttributes reads the
     * attributes set just before.
     */
    protected static <T extends BaseDefinitionPojo> Collection<T> extractPojosFromMap(final PojoExtractionParameters<T> extractionParameters) throws Exception {
        final Collection<Map<String, Object>> rawMaps = getMapListForTag(extractionParameters.getDataTypeDefRawMap(), extractionParameters.getXmlTag());
        final List<T> result = new ArrayList<>(rawMaps.size());
        for (final Map<String, Object> rawMap : rawMaps) {
            final T pojo = extractionParameters.getClassForPojoInstance().newInstance();
            pojo.setAttributes(unwrapMapValues(rawMap, extractionParameters.getKeysToIgnore()));
            pojo.setRawMap(rawMap);
            pojo.setName(pojo.extractNameFromAttributes(pojo.getAttributes()));
            result.add(pojo);
        }
        return result;
    }

    /**
     * Changes are matched to pojos by name. NEW removes the pojo from the owner's live collection,
     * so that collection must be mutable. CHANGED recurses into the pojo, and DELETED is rejected.
     */
    private void undoChangeToCategory(List<SynergyChange> changes, Collection<? extends BaseDefinitionPojo> pojos) {
        List<Pair<SynergyChange, ? extends BaseDefinitionPojo>> changesToPojos = new ArrayList<>();

        // need to set up a local map of child object names to child objects to connect changes to the pojos to modify
        Map<String, BaseDefinitionPojo> pojosByObjectName = new HashMap<>();
        for (BaseDefinitionPojo pojo : pojos) {
            // If two pojos share a name, the later one wins.
            pojosByObjectName.put(pojo.getName(), pojo);
        }

        // All lookups finish before any pojo is removed, so a removal cannot affect matching.
        for (SynergyChange change : changes) {
            BaseDefinitionPojo definitionPojo = pojosByObjectName.get(change.getChangedObjectName());
            changesToPojos.add(Pair.of(change, definitionPojo));
        }
        if (changesToPojos.stream().anyMatch(changeToPojo -> changeToPojo.getValue() == null)) {
            throw new UnsupportedOperationException("Missing a synergy pojo for: " + changes);
        }
        for (Pair<SynergyChange, ? extends BaseDefinitionPojo> changesToPojo : changesToPojos) {
            SynergyChange change = changesToPojo.getKey();
            BaseDefinitionPojo pojo = changesToPojo.getValue();
            switch (change.getChangeType()) {
                case NEW:
                    pojos.remove(pojo);
                    break;
                case CHANGED:
                    // recurse and undo
                    pojo.undoChange(change);
                    break;
                case DELETED:
                    throw new UnsupportedOperationException("Change type " + change.getChangeType() + " is not currently supported on " + change.getSynergyComponentXmlTag());
            }
        }
    }

    /**
     * Undoing an attribute-level change only removes the attribute, treating it as newly added.
     * The attribute must be present.
     */
    private void undoChangeToAttributes(SynergyChange change) {
        String attributeName = change.getChangedAttributeName();
        if (!attributes.containsKey(attributeName))
            throw new UnsupportedOperationException("Attribute " + attributeName + " is missing from the data type definition!");
        // the attribute is marked as new, delete it for now.
        attributes.remove(attributeName);
    }

    /**
     * A change without nested changes targets this pojo's own attributes. Otherwise the nested
     * changes are grouped by component tag and applied to the child collection carrying that tag.
     */
    public void undoChange(SynergyChange change) {
        if (change.getNestedChanges() == null) {
            undoChangeToAttributes(change);
            return;
        }

        List<SynergyChange> nestedChanges = change.getNestedChanges();
        // convert the nested changes into a multimap of components by xmlTag -> list of changes
        LinkedListMultimap<String, SynergyChange> changesBySynergyComponentXmlTag = LinkedListMultimap.create();
        for (SynergyChange nestedChange : nestedChanges) {
            changesBySynergyComponentXmlTag.put(nestedChange.getSynergyComponentXmlTag(), nestedChange);
        }

        Collection<Collection<? extends BaseDefinitionPojo>> allSubComponents = getAllSubComponents();
        if (allSubComponents == null || allSubComponents.isEmpty())
            throw new UnsupportedOperationException("Missing all sub components for change: " + change);

        List<Collection<? extends BaseDefinitionPojo>> subComponentsToModify = new ArrayList<>();
        // need to a collection of the sub components to go alter if they are undoable (contained within the list of changes that need to be undone)
        for (Collection<? extends BaseDefinitionPojo> singleTypeSubComponents : allSubComponents) {
            if (singleTypeSubComponents.isEmpty())
                continue;

            // grab the xml tag from the first item in the collection.
            String synergyComponentXmlTag = singleTypeSubComponents.iterator().next().getSynergyComponentXmlTag();
            // if this category should be changed
            if (changesBySynergyComponentXmlTag.containsKey(synergyComponentXmlTag)) {
                // add the component to our list of components to modify in this object.
                Collection<? extends BaseDefinitionPojo> componentsToModify = singleTypeSubComponents;
                subComponentsToModify.add(componentsToModify);
            }
        }
        // Throws only when no child collection matches any nested tag.
        if (subComponentsToModify.isEmpty())
            throw new UnsupportedOperationException("Missing sub components for change: " + change);

        // now we are safe to modify the components we need to, and apply undo
        for (Collection<? extends BaseDefinitionPojo> baseDefinitionPojos : subComponentsToModify) {
            String synergyComponentXmlTag = baseDefinitionPojos.iterator().next().getSynergyComponentXmlTag();

            List<SynergyChange> synergyChanges = changesBySynergyComponentXmlTag.get(synergyComponentXmlTag);
            undoChangeToCategory(synergyChanges, baseDefinitionPojos);
        }
    }

    /**
     * Rebuilds the raw shape: each child collection is stored under its tag as a list of maps.
     * Attributes are added last, so an attribute whose key equals a tag replaces that list.
     */
    public Map<String, Object> constructSynergyMap() {
        Map<String, Object> synergyMap = new HashMap<>();

        // convert the subcomponents map into our main map.
        for (Collection<? extends BaseDefinitionPojo> subComponents : getAllSubComponents()) {
            String xmlTag = null; // represent the component tag we will use for this collection
            List<Map<String, Object>> subComponentSynergyMaps = new ArrayList<>();
            for (BaseDefinitionPojo subComponent : subComponents) {
                subComponentSynergyMaps.add(subComponent.constructSynergyMap());
                xmlTag = xmlTag == null ? subComponent.getSynergyComponentXmlTag() : xmlTag;
            }
            synergyMap.put(xmlTag, subComponentSynergyMaps);
        }
        // also reconstruct our attributes
        synergyMap.putAll(getAttributes());

        return synergyMap;
    }

    /**
     * The single key is taken from the first pojo's tag, so all pojos are expected to share it.
     */
    public static <Pojo extends BaseDefinitionPojo> Map<String, Object> constructSynergyMapFromCollection(Collection<Pojo> pojos) {
        Map<String, Object> synergyMap = new HashMap<>();

        List<Map<String, Object>> pojoMaps = new ArrayList<>(pojos.size());
        for (Pojo pojo : pojos) {
            pojoMaps.add(pojo.constructSynergyMap());

        }

        BaseDefinitionPojo aPojo = pojos.iterator().next();
        synergyMap.put(aPojo.getSynergyComponentXmlTag(), pojoMaps);

        return synergyMap;
    }

    /**
     * The values of this map are what getAllSubComponents returns by default; subclasses fill it.
     */
    public Map<Class<? extends BaseDefinitionPojo>, Collection<? extends BaseDefinitionPojo>> subComponentByTypeClassMap = new HashMap<>();

    /**
     * recursive method to find all nodes of a type in the definition tree
     */
    public <T extends BaseDefinitionPojo> List<T> getNodesOfType(Class<T> classT) {
        List<T> nodesOfType = new ArrayList<>();

        Collection<BaseDefinitionPojo> subComponentsSingleCollection = getSubComponentsSingleCollection();
        if (subComponentsSingleCollection != null) {
            for (BaseDefinitionPojo definitionPojo : subComponentsSingleCollection) {
                if (classT.isInstance(definitionPojo)) {
                    nodesOfType.add(classT.cast(definitionPojo));
                }
                nodesOfType.addAll(definitionPojo.getNodesOfType(classT));
            }
        }

        return nodesOfType;
    }
}
