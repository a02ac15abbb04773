/*
 * Shows a dialog for editing the fields of one or more data records of the same type, then writes
 * the user's changes back to those records. showDialogToChangeFields reads the records' current
 * values and asks getTemporaryDataType for an editable temporary copy of the type. That copy gets
 * a form on its first tab for every field that had no position there. A single record gets a
 * field-entry dialog prefilled with its values; several records get a table dialog. The returned
 * rows are filtered and saved in one batch. Both methods share dataTypeManager and the inherited
 * dataRecordManager, clientCallback and user.
 */
package com.renlavex.devplugins.utils;

import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.datatype.TemporaryDataType;
import com.renlavex.api.datatype.datatypelayout.DataFormComponent;
import com.renlavex.api.datatype.datatypelayout.DataTypeLayout;
import com.renlavex.api.datatype.datatypelayout.DataTypeTabDefinition;
import com.renlavex.api.datatype.fielddefinition.FieldDefinitionPosition;
import com.renlavex.api.datatype.fielddefinition.VeloxBooleanFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxDateFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxDateRangeFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxLongFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxPickListFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxSelectionFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxSideLinkFieldDefinition;
import com.renlavex.api.servermanager.DataTypeManager;
import com.renlavex.sapio.commons.collection.iterable.IterableUtil;
import com.renlavex.sapio.commons.comparator.AlphaIntegerStringComparator;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.sapio.commons.exemplar.context.ManagerBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class TempDataTypeUtil extends ManagerBase {
                                                                
    private DataTypeManager dataTypeManager;

    public TempDataTypeUtil (ExemplarContext exemplarContext) {
        this.setExemplarContext(exemplarContext);
        this.dataTypeManager = this.getInstance(DataTypeManager.class);
    }
                                                                         
    /**
     * Returns false and saves nothing when the dialog gives back no rows; otherwise saves and
     * returns true. The list must not be empty and every record is treated as the type of the
     * first one. Rows are matched to records through their "RecordId" entry, which must hold a
     * Long.
     */
    public boolean showDialogToChangeFields(String title, String message, List<DataRecord> dataRecordList) throws Throwable {

        List<Map<String, Object>> fieldMapList = dataRecordManager.getFieldsForRecords(dataRecordList, user);

        // The type of the first record is used for every record, and get(0) throws on an empty
        // list.
        DataTypeDefinition dataTypeDef = dataTypeManager.getDataTypeDefinition(dataRecordList.get(0).getDataTypeName());
        Map<String, VeloxFieldDefinition<?>> fieldNameToDef = dataTypeDef.getVeloxFieldDefinitionMapWithExtensions(user);
        // Required fields are collected from the real definitions before the temporary type is
        // built, because building it marks editable fields as not required.
        Set<String> requiredFields = fieldNameToDef.values().stream().filter(VeloxFieldDefinition::isRequired)
                .map(VeloxFieldDefinition::getDataFieldName).collect(Collectors.toSet());
        List<Map<String, Object>> userFieldsList;

        // Only the single-record path prefills defaults; the table dialog receives the current
        // values as its rows instead.
        if (dataRecordList.size() == 1) {
            TemporaryDataType tempType = getTemporaryDataType(dataTypeDef, fieldNameToDef);
            for (Map.Entry<String, Object> entry : fieldMapList.get(0).entrySet()) {
                Object value = entry.getValue();
                VeloxFieldDefinition<?> def = tempType.getVeloxFieldDefinition(entry.getKey());
                // A side-link field whose current value is null gets its default cleared.
                if (def != null && value == null && def.getDataFieldType().equals(VeloxFieldDefinition.FieldType.SIDE_LINK)) {
                    def.setDefaultValue(null);
                }
                // Null values and blank strings are skipped, so a value of "  " leaves the default
                // at null as getTemporaryDataType set it.
                if (value != null && (!(value instanceof CharSequence) || !StringUtils.isBlank((CharSequence)value))) {
                    if (def != null) {
                            // Date and date-range defaults are given the value's string form;
                            // every other type gets the value object itself through the unchecked
                            // cast in getValue.
                            switch(def.getDataFieldType()) {
                                case DATE:
                                    ((VeloxDateFieldDefinition) def).setDefaultValue(value.toString());
                                    break;
                                case DATE_RANGE:
                                    ((VeloxDateRangeFieldDefinition) (Object) def).setDefaultValue(value.toString());
                                    break;
                                default:
                                    def.setDefaultValue(getValue(value));
                            }
                    }
                }
            }
            // The single-record dialog returns one map, wrapped so both paths share the code
            // below (a cancelled dialog stays null). The message is suffixed with the type name.
            Map<String, Object> userFields = clientCallback.showFieldEntryDialog(title,
                            message + dataTypeDef.getDataTypeName(), tempType, user);
            userFieldsList = userFields == null ? null : Collections.singletonList(userFields);
        } else {
            // The table dialog uses the same temporary type, with no prefilled defaults, and shows
            // one row per record.
            TemporaryDataType tempDef = getTemporaryDataType(dataTypeDef, fieldNameToDef);
            userFieldsList = clientCallback.showTableEntryDialog(title, message + dataTypeDef.getPluralDisplayName(user),
                    tempDef, fieldMapList);
        }
        // A null result from the dialog, or one IterableUtil.isBlank rejects, ends the method with
        // false before anything is written.
        if (IterableUtil.isBlank(userFieldsList)) {
            return false;
        }
        // Collectors.toMap throws IllegalStateException when two records, two current rows or two
        // returned rows share a record id.
        Map<Long, DataRecord> recIdToRecord = dataRecordList.stream().collect(Collectors.toMap(DataRecord::getRecordId, Function.identity()));
        Map<Long, Map<String, Object>> recIdToCurrentFields = fieldMapList.stream()
                .collect(Collectors.toMap(fieldMap -> (Long)fieldMap.get("RecordId"), Function.identity()));
        Map<Long, Map<String, Object>> recIdToUserFields = userFieldsList.stream()
                .collect(Collectors.toMap(userFieldMap -> (Long)userFieldMap.get("RecordId"), Function.identity()));
        List<DataRecord> recordsToUpdate = new ArrayList<>();
        List<Map<String, Object>> fieldsToUpdate = new ArrayList<>();
        // A record is saved only when it has a current row and a returned row; records the dialog
        // did not return are left untouched.
        for (Long recId : recIdToRecord.keySet()) {
            DataRecord record = recIdToRecord.get(recId);
            Map<String, Object> userFields = recIdToUserFields.get(recId);
            Map<String, Object> currentFields = recIdToCurrentFields.get(recId);
            if (record != null && userFields != null && currentFields != null) {
                // Keys the record did not already have are dropped, as are required fields
                // returned null or blank, so an empty required field never overwrites a stored
                // value. For example, a required "Name" returned as "" is removed, while an
                // optional "Notes" returned as "" is kept and saved.
                userFields.keySet().removeIf(key -> !currentFields.containsKey(key) ||
                        requiredFields.contains(key) && (Objects.isNull(userFields.get(key))
                            || userFields.get(key) instanceof CharSequence
                                && StringUtils.isBlank((CharSequence)userFields.get(key))));
                recordsToUpdate.add(record);
                fieldsToUpdate.add(userFields);
            }
        }
        // recordsToUpdate and fieldsToUpdate are parallel lists, filled together so that index i
        // of one belongs to index i of the other.
        dataRecordManager.setFieldsForRecords(recordsToUpdate, fieldsToUpdate, user);
        return true;
    }

    /**
     * Builds the temporary type: all fields of the type plus its extension fields, forms for
     * fields without a position, and editable copies of the field definitions.
     */
    private TemporaryDataType getTemporaryDataType(DataTypeDefinition dataTypeDefinition,
                    Map<String, VeloxFieldDefinition<?>> fieldNameToDef) throws Throwable {
        TemporaryDataType tempType = dataTypeDefinition.getTemporaryDataType(user);
        // The temporary type gets a fixed name, and every field definition is given the same name
        // further down.
        tempType.setDataTypeName("SystemDevToolsEditor");
        //use all fields of the type together with its extension fields
        tempType.setVeloxFieldDefinitionList(fieldNameToDef.values());
        DataTypeLayout tempLayout = tempType.getDataTypeLayout();
        // The table layout is removed here and again just before returning.
        tempLayout.setTableLayout(null);
        // Only the first tab is used, so the layout must have at least one tab.
        DataTypeTabDefinition tempTab = tempLayout.getDataTypeTabDefinitionList().get(0);
        //fields that already have a position on the first tab
        Set<String> currentFieldPosSet = tempTab.getFieldDefinitionPositionList().stream().map(FieldDefinitionPosition::getDataFieldName)
                .collect(Collectors.toSet());
        Set<String> missingFieldPositions = new HashSet<>();
        Set<String> missingExtensionFieldPositions = new HashSet<>();
        for (String dataField: fieldNameToDef.keySet()) {
            if (!currentFieldPosSet.contains(dataField)) {
                // A name containing a dot is treated as an extension field; the text before the
                // first dot names the extension type.
                if (dataField.contains(".")) {
                    missingExtensionFieldPositions.add(dataField);
                } else {
                    missingFieldPositions.add(dataField);
                }
            }
        }

        // Forms added here are numbered from 1000 upward: the main type's form first, then one per
        // extension type. For example, 1000 for the main type, then 1001 and 1002 for two
        // extension types.
        int formOrder = 1000;

        if (!IterableUtil.isBlank(missingFieldPositions)) {
            String formName = "Other " + dataTypeDefinition.getDisplayName(user) + " Details";
            DataFormComponent form = new DataFormComponent(formName, formName);
            form.setOrder(formOrder ++);
            // Sorted with the alpha-integer comparator into a LinkedHashSet so the positions
            // follow that order, numbered 0, 1, 2 and so on.
            missingFieldPositions = missingFieldPositions.stream().sorted(AlphaIntegerStringComparator.ALPHA_INTEGER)
                    .collect(Collectors.toCollection(LinkedHashSet::new));
            int order = 0;
            List<FieldDefinitionPosition> newPositions = new ArrayList<>();
            for (String missingFieldPos : missingFieldPositions) {
                FieldDefinitionPosition pos = new FieldDefinitionPosition(missingFieldPos);
                pos.setOrder(order ++);
                newPositions.add(pos);
            }
            form.setFieldDefinitionPositionList(newPositions);
            tempTab.setDataTypeLayoutComponent(form);
        }
        if (!IterableUtil.isBlank(missingExtensionFieldPositions)) {
            missingExtensionFieldPositions = missingExtensionFieldPositions.stream().sorted(AlphaIntegerStringComparator.ALPHA_INTEGER)
                    .collect(Collectors.toCollection(LinkedHashSet::new));
            // Fields inside each group keep the sorted order, but groupingBy returns a plain
            // HashMap, so the order in which extension forms receive their numbers follows that
            // map's iteration.
            Map<String, List<String>> typeToExtensionFields = missingExtensionFieldPositions.stream()
                    .collect(Collectors.groupingBy(field -> field.split("\\.")[0]));
            for (String extensionType : typeToExtensionFields.keySet()) {
                String formName = "Other " + dataTypeManager.getDisplayName(extensionType) + " Details";
                DataFormComponent form = new DataFormComponent(formName, formName);
                form.setOrder(formOrder ++);
                int order = 0;
                List<FieldDefinitionPosition> newPositions = new ArrayList<>();
                for (String extensionField : typeToExtensionFields.get(extensionType)) {
                    FieldDefinitionPosition pos = new FieldDefinitionPosition(extensionField);
                    pos.setOrder(order ++);
                    newPositions.add(pos);
                }
                form.setFieldDefinitionPositionList(newPositions);
                tempTab.setDataTypeLayoutComponent(form);
            }
        }
        tempLayout.setDataTypeTabDefinition(tempTab);
        tempType.setDataTypeLayout(tempLayout);
        List<VeloxFieldDefinition<?>> defsToUpdate = new ArrayList<>();
        // Every definition has its default cleared and its type name set. SampleId, OtherSampleId
        // and all non-system fields are also made visible, editable, optional and editable outside
        // workflows.
        for (VeloxFieldDefinition<?> def : tempType.getVeloxFieldDefinitionList()) {
            def.setDefaultValue(null);
            def.setDataTypeName("SystemDevToolsEditor");
            if (def.getDataFieldName().equals("SampleId") || def.getDataFieldName().equals("OtherSampleId") || !def.isSystemField()) {
                def.setVisible(true);
                def.setEditable(true);
                def.setRequired(false);
                def.setWorkflowOnlyEditing(false);
                // Pick lists, selections and booleans lose their dependent field maps and stop
                // hiding disabled fields, and selections become multi-select, so each field can be
                // edited on its own.
                switch(def.getDataFieldType()) {
                    case PICKLIST:
                        VeloxPickListFieldDefinition pickListDef = (VeloxPickListFieldDefinition) (Object) def;
                        pickListDef.setDirectEdit(true);
                        pickListDef.setDependentFieldMap(null);
                        pickListDef.setHideDisabledFields(false);
                        break;
                    case SELECTION:
                        VeloxSelectionFieldDefinition selectionDef = (VeloxSelectionFieldDefinition)def;
                        selectionDef.setDirectEdit(true);
                        selectionDef.setMultiSelect(true);
                        selectionDef.setDependentFieldMap(null);
                        selectionDef.setHideDisabledFields(false);
                        break;
                    case BOOLEAN:
                        VeloxBooleanFieldDefinition booleanDef = (VeloxBooleanFieldDefinition)def;
                        booleanDef.setDependentFieldMap(null);
                        booleanDef.setHideDisabledFields(false);
                        break;
                    case SIDE_LINK:
                        //replace the side link with an editable long field of the same name
                        VeloxSideLinkFieldDefinition sideLinkDef = (VeloxSideLinkFieldDefinition) (Object) def;
                        // The long field copies the side link's display, key and sort settings and
                        // allows the full long range. It is unique only when isUniqueValue returns
                        // Boolean.TRUE, so null counts as false.
                        VeloxLongFieldDefinition longDefForSideLink = VeloxLongFieldDefinition.builder()
                                .boldFont(sideLinkDef.isBoldFont())
                                .approveEdit(sideLinkDef.isApproveEdit())
                                .dataFieldName(sideLinkDef.getDataFieldName())
                                .defaultTableColumnWidth(sideLinkDef.getDefaultTableColumnWidth())
                                .description(sideLinkDef.getDescription())
                                .displayName(sideLinkDef.getDisplayName())
                                .editable(true)
                                .fontSize(sideLinkDef.getFontSize())
                                .identifier(sideLinkDef.isIdentifier())
                                .identifierOrder(sideLinkDef.getIdentifierOrder())
                                .isActive(sideLinkDef.isActive())
                                .isAuditLogged(sideLinkDef.isAuditLogged())
                                .isForPluginUseOnly(sideLinkDef.isForPluginUseOnly())
                                .isKeyField(sideLinkDef.isKeyField())
                                .isRemovable(sideLinkDef.isRemovable())
                                .isRestricted(sideLinkDef.isRestricted())
                                .italicFont(sideLinkDef.isItalicFont())
                                .keyFieldOrder(sideLinkDef.getKeyFieldOrder())
                                .maxValue(Long.MAX_VALUE)
                                .minValue(Long.MIN_VALUE)
                                .required(false)
                                .sortDirection(sideLinkDef.getSortDirection())
                                .sortOrder(sideLinkDef.getSortOrder())
                                .tag(sideLinkDef.getTag())
                                .defaultValue(null)
                                .textDecoration(sideLinkDef.getTextDecoration())
                                .uniqueValue(Boolean.TRUE.equals(sideLinkDef.isUniqueValue()))
                                .visible(true)
                                .workflowOnlyEditing(false)
                                .build();
                        // The type name is copied from the side-link definition, whose name was
                        // set earlier in this loop.
                        longDefForSideLink.setDataTypeName(sideLinkDef.getDataTypeName());
                        defsToUpdate.add(longDefForSideLink);
                        // continue skips the add below so that only the long replacement, not the
                        // side link, goes into the list.
                        continue;
                }
                defsToUpdate.add(def);
            } else {
                // Other system fields keep their settings apart from the cleared default and the
                // new type name.
                defsToUpdate.add(def);
            }
        }
        tempType.setVeloxFieldDefinitionList(defsToUpdate);
        tempType.getDataTypeLayout().setTableLayout(null);
        return tempType;
    }

    /**
     * Performs an unchecked cast and no conversion, so the value passes through unchanged at
     * runtime.
     */
    private <T> T getValue(Object object) {
        return (T) object;
    }
}
