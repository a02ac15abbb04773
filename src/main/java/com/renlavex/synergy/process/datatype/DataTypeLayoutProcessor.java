/*
 * Applies the layout part of a synchronized data type change set to a live DataTypeDefinition. The
 * public entry sorts the incoming changes, logs them, and sends each one to a new, changed or
 * deleted handler. Each change is first split by the inherited separateSubChangesAndAttributes
 * into flat attributes and nested sub-changes. Attributes are written onto a DataTypeLayout by
 * name, converting loosely typed values such as table layout maps and hidden type name sets.
 * Nested DataTypeTabDefinition changes are passed to a tab definition processor before the layout
 * is stored back on the type.
 */
package com.renlavex.synergy.process.datatype;

import com.google.common.collect.Multimap;
import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.datatype.datatypelayout.DataTypeLayout;
import com.renlavex.api.datatype.datatypelayout.TableColumnDefinition;
import com.renlavex.api.datatype.datatypelayout.TableLayout;
import com.renlavex.sapio.commons.collection.list.ListUtil;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.synergy.exception.ApplySynergyChangeException;
import com.renlavex.synergy.pojo.change.SynergyChange;
import com.renlavex.synergy.pojo.change.SynergyChangeAndRecord;
import com.renlavex.synergy.pojo.change.compare.SynergyChangeComparator;
import com.renlavex.synergy.process.FullChangeInfo;
import com.renlavex.synergy.process.SynergyChangeProcessor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Class to process {@link SynergyChange}s affecting DataTypeLayouts.
 */
public class DataTypeLayoutProcessor extends SynergyChangeProcessor {
    /**
     * Handles the DataTypeTabDefinition sub-changes found under a layout, and is built from the
     * same ExemplarContext as this processor.
     */
    private final DataTypeTabDefinitionProcessor tabDefProcessor;

    public DataTypeLayoutProcessor(ExemplarContext exemplarContext) throws Throwable {
        super(exemplarContext);

        tabDefProcessor = new DataTypeTabDefinitionProcessor(exemplarContext);
    }

    /**
     * Sorting with APPLY_CHANGES_COMPARATOR fixes the order in which NEW, CHANGED and DELETED
     * entries reach the handlers. Processing stops at the first failing change, so later changes
     * in the sorted list are not attempted.
     */
    public void applyLayoutChangesToSystem(DataTypeDefinition typeDef, Collection<SynergyChange> changes) throws Throwable {
        // apply the changes in the order defined by the apply-changes comparator
        List<SynergyChangeAndRecord> sortedChanges = changes.stream()
                .map(SynergyChangeAndRecord::from)
                .sorted(SynergyChangeComparator.APPLY_CHANGES_COMPARATOR)
                .toList();

        // The joined string puts each change on its own tab-indented line, so the log shows the
        // applied order after sorting.
        String changesForLog = sortedChanges.stream()
                .map(changeAndRecord -> changeAndRecord.getSynergyChange()
                        .toString())
                .collect(Collectors.joining("\n\t"));
        exemplarContext.getLogger()
                .info("Applying following layout changes to data type " + typeDef.getDataTypeName() + ":\n\t"
                        + changesForLog);

        for (SynergyChangeAndRecord changeAndRec : sortedChanges) {
            SynergyChange change = changeAndRec.getSynergyChange();
            // Splits the change into its own attributes and its nested changes grouped by XML tag;
            // every handler below reads only this result.
            FullChangeInfo fullChangeInfo = this.separateSubChangesAndAttributes(change);

            try {
                switch (change.getChangeType()) {
                    case NEW -> this.addNewLayout(typeDef, fullChangeInfo);
                    case CHANGED -> this.changeLayout(typeDef, fullChangeInfo);
                    case DELETED -> this.deleteLayout(typeDef, fullChangeInfo);
                }
            } catch (Exception err) {
                throw new ApplySynergyChangeException(change, "Failed to apply a layout change to "
                        + typeDef.getDataTypeName() + ".", err);
            }
        }
    }

    /**
     * The layout is created from the change's object name plus DisplayName and Description. Then
     * every attribute, those two included, is applied again through setAttributesOnLayout, so an
     * unknown attribute still fails here.
     */
    private void addNewLayout(DataTypeDefinition typeDef, FullChangeInfo fullChangeInfo) throws Throwable {
        Map<String, Object> attributes = fullChangeInfo.getAttributes();

        String displayName = getStringAttributeValue(attributes.get("DisplayName"));
        String description = getStringAttributeValue(attributes.get("Description"));

        DataTypeLayout newLayout = new DataTypeLayout(fullChangeInfo.getObjectName(), displayName, description);
        setAttributesOnLayout(attributes, newLayout);
        // Tab definitions are added to the new layout object before it is stored, so the stored
        // layout already holds its tabs.
        handleSubChanges(newLayout, fullChangeInfo.getSubChangesByType());

        typeDef.setDataTypeLayout(newLayout, user);
    }

    /**
     * The existing layout is looked up by the change's object name, updated in place, and then
     * stored again with setDataTypeLayout so the type definition receives the edited copy.
     */
    private void changeLayout(DataTypeDefinition typeDef, FullChangeInfo fullChangeInfo) throws Throwable {
        DataTypeLayout layout = typeDef.getDataTypeLayout(fullChangeInfo.getObjectName(), user);

        setAttributesOnLayout(fullChangeInfo.getAttributes(), layout);
        handleSubChanges(layout, fullChangeInfo.getSubChangesByType());

        typeDef.setDataTypeLayout(layout, user);
    }

    /**
     * A layout that no longer exists is treated as already deleted, so a repeated delete does
     * nothing. The default flag is cleared on the fetched layout before it is removed.
     */
    private void deleteLayout(DataTypeDefinition typeDef, FullChangeInfo fullChangeInfo) throws Throwable {
        DataTypeLayout layoutToDelete = typeDef.getDataTypeLayout(fullChangeInfo.getObjectName(), user);
        if (layoutToDelete == null) {
            return;
        }

        if (layoutToDelete.isDefaultLayout()) {
            layoutToDelete.setDefaultLayout(false);
        }

        typeDef.removeDataTypeLayout(fullChangeInfo.getObjectName(), user);
    }

    /**
     * Each attribute name must match one of the cases below. A name without a case raises
     * IllegalStateException, so any new layout attribute in the incoming data needs a case here
     * first.
     */
    private void setAttributesOnLayout(Map<String, Object> attributes, DataTypeLayout layout) throws Exception {
        for (Map.Entry<String, Object> attributesEntrySet : attributes.entrySet()) {
            String attributeName = attributesEntrySet.getKey();
            // Looking the key up again returns the same value as the entry itself.
            Object value = attributes.get(attributeName);

            switch (attributeName) {
                case "DataTypeName" -> layout.setDataTypeName(getStringAttributeValue(value));
                case "LayoutName" -> layout.setLayoutName(getStringAttributeValue(value));
                case "DisplayName" -> layout.setDisplayName(getStringAttributeValue(value));
                case "Description" -> layout.setDescription(getStringAttributeValue(value));
                case "NumberOfColumns" -> layout.setNumberOfColumns(getIntAttributeValue(value));
                case "IsDefaultLayout" -> layout.setDefaultLayout(getBooleanAttributeValue(value));
                case "IsLinkPanelHidden" -> layout.setLinkPanelHidden(getBooleanAttributeValue(value));
                case "IsHideKeyFields" -> layout.setHideKeyFields(getBooleanAttributeValue(value));
                case "IsFillView" -> layout.setFillView(getBooleanAttributeValue(value));
                case "IsRestricted" -> layout.setRestricted(getBooleanAttributeValue(value));
                // A TableLayout with neither a cell size nor column definitions converts to null
                // and leaves the layout's current table layout unchanged.
                case "TableLayout" -> {
                    TableLayout tableLayout = this.getTableLayoutAttributeValue(value);
                    if (tableLayout != null) {
                        layout.setTableLayout(tableLayout);
                    }
                }

                // Replaces the whole hidden set. A null or blank value yields an empty set, which
                // clears it.
                case "HiddenDataTypeNameSet" -> layout.setHiddenDataTypeNameSet(this.getHiddenDataTypeNameSet(value));

                default -> throw new IllegalStateException("Unknown attribute '" + attributeName + "' for DataTypeLayout");
            }
        }
    }

    /**
     * Accepts null, a single String or a Collection. For example, ["A", " ", null, "A"] gives
     * {"A"}: blank and null entries are dropped and duplicates collapse. Any other type throws
     * UnsupportedOperationException.
     */
    @SuppressWarnings("unchecked")
    private Set<String> getHiddenDataTypeNameSet(Object value) {
        if (value == null) {
            return new java.util.HashSet<>();
        } else if (value instanceof String stringValue) {
            if (StringUtils.isBlank(stringValue)) {
                return new java.util.HashSet<>();
            } else {
                // A single non-blank string becomes a one-element set built with Set.of, which
                // cannot be modified.
                return Set.of(stringValue);
            }
        } else if (value instanceof Collection<?> collectionValue) {
            // Each element is turned into text with toString, so non-string entries are kept by
            // their text form.
            HashSet<String> result = new java.util.HashSet<>();
            for (Object valueInList : collectionValue) {
                String stringValueInList = valueInList == null ? null : valueInList.toString();

                if (StringUtils.isBlank(stringValueInList)) {
                    // blank entries are ignored
                    continue;
                } else {
                    result.add(stringValueInList);
                }
            }
            return result;
        } else {
            throw new UnsupportedOperationException("HiddenDataTypeNameSet value is not in an expected format!");
        }
    }

    /**
     * The value is cast straight to a map of TableLayout properties; a value that is not a map
     * fails with ClassCastException here.
     */
    @SuppressWarnings("unchecked")
    private TableLayout getTableLayoutAttributeValue(Object value) throws Exception {
        Map<String, Object> tableLayoutProperties = (Map<String, Object>) value;

        com.renlavex.api.datatype.datatypelayout.TableLayout.TableLayoutBuilder tableLayoutBuilder = com.renlavex.api.datatype.datatypelayout.TableLayout.builder();

        // only build a table layout when a cell size or column definitions are present
        boolean layoutDetailsAvailable = false;
        // Null means no CellSize was present, or a CellSize list held only nulls.
        Integer cellSize = this.getCellSizeFromTableLayout(tableLayoutProperties);
        if (cellSize != null) {
            tableLayoutBuilder = tableLayoutBuilder.cellSize(cellSize);
            layoutDetailsAvailable = true;
        }

        List<TableColumnDefinition> tableColumnDefinitions = this.getTableColumnDefinitionList(tableLayoutProperties);
        if (!ListUtil.isBlank(tableColumnDefinitions)) {
            tableLayoutBuilder = tableLayoutBuilder.tableColumnDefinitionList(tableColumnDefinitions);
            layoutDetailsAvailable = true;
        }
        // Returning null instead of an empty builder result lets the caller keep the existing
        // table layout.
        return layoutDetailsAvailable
                ? tableLayoutBuilder.build()
                : null;
    }

    /**
     * Reads the TableColumnDefinition list and keeps only the data field name of each column. Null
     * columns and columns whose name is blank are skipped. Returns null, not an empty list, when
     * nothing usable remains.
     */
    private List<TableColumnDefinition> getTableColumnDefinitionList(Map<String, Object> tableLayoutProperties) {
        @SuppressWarnings("unchecked")
        List<Object> columnDefsRaw = (List<Object>) tableLayoutProperties.get("TableColumnDefinition");
        if (ListUtil.isBlank(columnDefsRaw)) {
            return null;
        }

        ArrayList<TableColumnDefinition> columnDefs = new ArrayList<>(columnDefsRaw.size());

        for (Object column : columnDefsRaw) {
            if (column == null) {
                continue;
            }

            // Every non-null column must be a map; otherwise the whole raw list is reported in the
            // exception.
            if (!(column instanceof Map<?, ?> columnAsMap)) {
                // this shouldn't happen
                throw new UnsupportedOperationException("Column definition in the TableColumnDefinition does not match expected format: "
                        + columnDefsRaw);
            }

            @SuppressWarnings("unchecked")
            String dataFieldName = this.getDataFieldNameFromColumnMap((Map<String, Object>) columnAsMap);
            if (StringUtils.isNotBlank(dataFieldName)) {
                columnDefs.add(TableColumnDefinition.builder()
                        .dataFieldName(dataFieldName)
                        .build());
            }
        }
        // Null here makes getTableLayoutAttributeValue treat the columns as absent.
        return columnDefs.isEmpty() ? null : columnDefs;
    }

    /**
     * DataFieldName may be a String or a List. For a list the first non-null String is returned;
     * if a non-String element comes before any String, the method throws. A list of only nulls, or
     * an empty list, gives null.
     */
    private String getDataFieldNameFromColumnMap(Map<String, Object> column) {
        Object dataFieldNameRaw = column.get("DataFieldName");
        if (dataFieldNameRaw == null) {
            return null;
        }

        if (dataFieldNameRaw instanceof String) {
            return (String) dataFieldNameRaw;
        } else if (dataFieldNameRaw instanceof List<?> dataFieldNameAsList) {
            // we shouldn't have more than 1, but just in case we iterate and throw an error for unsupported type
            for (Object value : dataFieldNameAsList) {
                if (value == null) {
                    continue;
                } else if (value instanceof String) {
                    return (String) value;
                } else {
                    throw new UnsupportedOperationException("DataFieldName value " + value
                            + " is not in a supported format.");
                }
            }

            return null;
        } else {
            // this shouldn't happen
            throw new UnsupportedOperationException("Failed to extract a DataFieldName from " + column);
        }
    }

    /**
     * The CellSize can be an Integer or a List of values, of which the first
     * non-null one is used. Returns null if no CellSize is present.
     */
    private Integer getCellSizeFromTableLayout(Map<String, Object> tableLayoutProperties) throws Exception {
        Object cellSizeRaw = tableLayoutProperties.get("CellSize");
        if (cellSizeRaw == null) {
            return null;
        }

        // Only an Integer is accepted directly. A bare String such as "24" falls through to the
        // final else and throws, while the same text inside a list is parsed.
        if (cellSizeRaw instanceof Integer) {
            return (Integer) cellSizeRaw;
        } else if (cellSizeRaw instanceof List<?> cellSizes) {
            // An empty list counts the same as a missing CellSize.
            if (cellSizes.isEmpty()) {
                return null;
            }

            // we shouldn't have more than 1, but just in case we iterate and find the first one
            for (Object cellSizeValue : cellSizes) {
                if (cellSizeValue == null) {
                    continue;
                }

                if (cellSizeValue instanceof Integer) {
                    return (Integer) cellSizeValue;
                } else {
                    try {
                        // List entries that are not Integers are parsed from their text, so ["24"]
                        // gives 24. A failed parse reports the whole list, not just the bad entry.
                        return Integer.parseInt(cellSizeValue.toString());
                    } catch (Exception err) {
                        throw new UnsupportedOperationException("Failed to determine the CellSize value type from an object that's in list: "
                                + cellSizeRaw);
                    }
                }
            }

            return null;
        } else {
            throw new UnsupportedOperationException("Failed to determine the CellSize value type from object: "
                    + cellSizeRaw);
        }
    }

    /**
     * Tags are compared ignoring case, so "datatypetabdefinition" also matches. All changes under
     * that tag go to the tab processor in one call. Any other tag aborts the layout change.
     */
    private void handleSubChanges(DataTypeLayout layout, Multimap<String, SynergyChange> subChangesByType) throws Throwable {
        for (String xmlTag : subChangesByType.keySet()) {
            if (StringUtils.equalsIgnoreCase(xmlTag, "DataTypeTabDefinition")) {
                tabDefProcessor.applyTabDefinitionChangesToSystem(layout, subChangesByType.get(xmlTag));
            } else {
                throw new IllegalStateException("Unknown subtype of DataTypeLayout: '" + xmlTag + "'");
            }
        }
    }
}
