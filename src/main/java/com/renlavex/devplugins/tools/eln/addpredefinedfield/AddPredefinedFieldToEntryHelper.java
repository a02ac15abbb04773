/*
 * Lets a user add predefined notebook fields to a form or table entry of an experiment. The
 * entry's editable data type definition is fetched, the predefined fields for the entry's base
 * type are shown in a selection dialog sorted by data field name, and the chosen definitions are
 * set on the definition. The chosen field names are then placed into the entry's own field list or
 * into a layout, depending on entry type and on which layout parts exist. Saving runs in a fixed
 * order: the definition first, then record models, the step and the experiment. An empty or
 * dismissed selection throws a user-cancel exception, so nothing is stored.
 */
package com.renlavex.devplugins.tools.eln.addpredefinedfield;

import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.datatype.TemporaryDataType;
import com.renlavex.api.datatype.datatypelayout.DataFormComponent;
import com.renlavex.api.datatype.datatypelayout.DataTypeLayout;
import com.renlavex.api.datatype.datatypelayout.DataTypeLayoutComponent;
import com.renlavex.api.datatype.datatypelayout.TableColumnDefinition;
import com.renlavex.api.datatype.datatypelayout.TableLayout;
import com.renlavex.api.datatype.fielddefinition.FieldDefinitionPosition;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxStringFieldDefinition;
import com.renlavex.api.eln.experimententry.ExperimentFormEntry;
import com.renlavex.api.eln.experimententry.ExperimentTableEntry;
import com.renlavex.api.eln.notebookexperiment.NotebookExperiment;
import com.renlavex.api.exception.recoverability.serverexception.UserRequestedCancelServerException;
import com.renlavex.api.plugin.EnbPluginResult;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.servermanager.EnbPredefinedFieldManager;
import com.renlavex.devplugins.manager.Manager;
import com.renlavex.devplugins.utils.ExceptionUtil;
import com.renlavex.devplugins.utils.ProtocolUtil;
import com.renlavex.sapio.commons.collection.iterable.IterableUtil;
import com.renlavex.sapio.commons.comparator.AlphaIntegerStringComparator;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.sapio.commons.exemplar.context.ManagerBase;
import com.renlavex.sapio.commons.exemplar.definition.form.FormBuilder;
import com.renlavex.sapio.commons.exemplar.eln.enums.ElnBaseDataType;
import com.renlavex.sapio.commons.exemplar.procedural.elements.Step;
import com.renlavex.sapio.commons.exemplar.procedural.elements.StepType;
import com.renlavex.sapio.commons.exemplar.procedural.elements.eln.EntryTypeImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

public class AddPredefinedFieldToEntryHelper extends ManagerBase {

  /**
   * Only form and table entries are accepted; these two types also choose the branch in
   * addPredefinedFieldToEntry.
   */
  protected static final Set<StepType> VALID_STEP_TYPES = new HashSet<>(Arrays.asList(EntryTypeImpl.FORM, EntryTypeImpl.TABLE));

  //Field names of the temporary data type used in the selection dialog
  private static final String DATA_FIELD_NAME = "DataFieldName";
  private static final String DISPLAY_NAME = "DisplayName";
  private static final String FIELD_TYPE = "FieldType";

  protected AddPredefinedFieldToEntryHelper(ExemplarContext exemplarContext) {
    setExemplarContext(exemplarContext);
  }

  protected static Predicate<Step> getStepPredicate() {
    // A step passes only when its type is one of the two accepted entry types and its data type
    // name counts as a notebook data type, which is what the base-type lookup in
    // getFieldsToAddFromUser relies on.
    return step -> VALID_STEP_TYPES.contains(ExceptionUtil.getOrThrow(step::getStepType)) && ElnBaseDataType.isELNDataType(step.getDataTypeName());
  }
  /**
   * The definition is stored after the entry or layout is changed. Record models, the step and
   * then the experiment are stored last.
   */
  protected PluginResult addPredefinedFieldToEntry(Step step) throws Exception {

    DataTypeDefinition dataTypeDefinition = ProtocolUtil.getEditableDataTypeDefinition(step, getExemplarContext());
    List<VeloxFieldDefinition<?>> defsToAdd = getFieldsToAddFromUser(step);
    dataTypeDefinition.setVeloxFieldDefinitionList(defsToAdd, user);

    if(EntryTypeImpl.TABLE.equals(step.getStepType())) {
      addDefinitionsToTableEntry(step, defsToAdd, dataTypeDefinition);
    } else if (EntryTypeImpl.FORM.equals(step.getStepType())) {
      addDefinitionsToFormEntry(step, defsToAdd, dataTypeDefinition);
    }
    ProtocolUtil.storeEnbDataTypeDef(dataTypeDefinition, getExemplarContext());
    Manager.RECORD_MODEL_MANAGER.get(exemplarContext).storeChanges();
    step.storeChanges();

    // The experiment saved at the end is taken from the source of the step's protocol.
    NotebookExperiment notebookExperiment = (NotebookExperiment) step.getProtocol().getSource();
    Manager.NOTEBOOK_EXPERIMENT_MANAGER.get(exemplarContext).storeNotebookExperimentAndRecords(notebookExperiment, "Added predefined fields",
        clientCallback.getClientCallbackRMI(), user);
    return new EnbPluginResult(true);
  }


  private List<VeloxFieldDefinition<?>> getFieldsToAddFromUser(Step step) throws Exception {
    String enbType = ElnBaseDataType.getBaseDataType(step.getDataTypeName());
    EnbPredefinedFieldManager fieldManager = dataMgmtServer.getEnbPredefinedFieldManager(user);
    List<VeloxFieldDefinition<?>> defs = fieldManager.getEnbPredefinedFieldsForType(enbType, user);
    // Maps data field name to definition so the names returned by the dialog can be turned back
    // into definitions; duplicate data field names in the predefined list would make toMap throw
    // IllegalStateException.
    Map<String, ? extends VeloxFieldDefinition<?>> idToDefToAdd = defs.stream().collect(Collectors.toMap(def -> def.getDataFieldName(), def -> def));

    Collection<String> fieldNamesToAdd = promptUserToSelectFields(defs);
    // Any empty selection is treated as a user cancel, so the caller never receives an empty list
    // of definitions.
    if (fieldNamesToAdd.isEmpty()) {
      throw new UserRequestedCancelServerException();
    }
    return fieldNamesToAdd.stream().map(fieldName -> (VeloxFieldDefinition<?>) idToDefToAdd.get(fieldName)).collect(Collectors.toList());
  }

  private Collection<String> promptUserToSelectFields(List<VeloxFieldDefinition<?>> definitions) throws Exception {

    List<VeloxFieldDefinition<?>> sortedDefinitions = sortDefinitions(definitions);

    // Each definition becomes one row map whose keys match the field names of the temporary data
    // type built for the dialog, so the dialog can show the values and hand the same maps back.
    ArrayList<Map<String, Object>> fieldsForPrompt = new ArrayList<>(definitions.size());

    for (VeloxFieldDefinition<?> definition : sortedDefinitions) {
      HashMap<String, Object> fieldMap = new HashMap<>(4);
      fieldsForPrompt.add(fieldMap);
      fieldMap.put(DATA_FIELD_NAME, definition.getDataFieldName());
      fieldMap.put(DISPLAY_NAME, definition.getDisplayName());
      fieldMap.put(FIELD_TYPE, definition.getDataFieldType().getDisplayName());
    }

    List<Map<String, Object>> userSelection = clientCallback.showDataRecordSelectionDialog(fieldsForPrompt, getTemporaryDataTypeForDialog(), "Select Fields to Add", user);
    if (userSelection == null || userSelection.isEmpty()) {
      throw new UserRequestedCancelServerException();
    }

    // Only the data field name is read back from each selected row; the display name and type
    // columns are there for the user to read.
    return userSelection.stream().map(fieldMap -> (String) fieldMap.get(DATA_FIELD_NAME)).collect(
        Collectors.toList());
  }

  private List<VeloxFieldDefinition<?>> sortDefinitions(List<VeloxFieldDefinition<?>> definitions) {

    return definitions.stream()
        .sorted((o1, o2) -> AlphaIntegerStringComparator.ALPHA_INTEGER
        .compare(o1.getDataFieldName(), o2.getDataFieldName())).collect(Collectors.toList());
  }

  /**
   * Builds the dialog's row type from three string fields named after the row map keys, each
   * read-only so the dialog is used for picking rows, not editing them.
   */
  private TemporaryDataType getTemporaryDataTypeForDialog() throws Exception {
    FormBuilder formBuilder = new FormBuilder();

    Pair<VeloxStringFieldDefinition, FieldDefinitionPosition> dataFieldName = formBuilder.addField(DATA_FIELD_NAME, VeloxStringFieldDefinition.class);
    dataFieldName.getKey().setDisplayName("Data Field Name");
    dataFieldName.getKey().setEditable(false);

    Pair<VeloxStringFieldDefinition, FieldDefinitionPosition> displayName = formBuilder.addField(DISPLAY_NAME, VeloxStringFieldDefinition.class);
    displayName.getKey().setDisplayName("Display Name");
    displayName.getKey().setEditable(false);

    Pair<VeloxStringFieldDefinition, FieldDefinitionPosition> fieldType = formBuilder.addField(FIELD_TYPE, VeloxStringFieldDefinition.class);
    fieldType.getKey().setDisplayName("Field Type");
    fieldType.getKey().setEditable(false);
    return formBuilder.getTemporaryDataType();
  }

  private void addDefinitionsToFormEntry(Step step, List<VeloxFieldDefinition<?>> defsToAdd,
      DataTypeDefinition dataTypeDefinition) throws Exception {
    //Use the entry's layout, falling back to the default layout of the data type
    ExperimentFormEntry entry = ((ExperimentFormEntry) step.getSource());
    List<String> formsOnEntry = entry.getFormNameList();
    // A blank layout name on the entry falls back to the data type's default layout, and stays
    // blank if there is no default layout.
    String layoutName = entry.getDataTypeLayoutName();
    if (StringUtils.isBlank(layoutName)) {
      DataTypeLayout defaultLayout = dataTypeDefinition.getDefaultDataTypeLayout(user);
      if(defaultLayout != null){
        layoutName = defaultLayout.getLayoutName();
      }
    }

    // Without forms on the entry or a usable layout name, the new names are appended to the
    // entry's own field list, which is read, extended and set back.
    if (IterableUtil.isBlank(formsOnEntry) || StringUtils.isBlank(layoutName)) {

      List<String> definitionsToKeep = entry.getDataFieldNameList();
      definitionsToKeep.addAll(defsToAdd.stream().map(field -> field.getDataFieldName()).collect(Collectors.toList()));
      entry.setDataFieldNameList(definitionsToKeep);
      return;
    }

    //Add the fields to the first form of the layout
    String formName = formsOnEntry.iterator().next();
    DataTypeLayout layout = dataTypeDefinition.getDataTypeLayout(layoutName, user);
    DataFormComponent form = layout.getDataFormComponent(formName);

    // New fields go after the highest existing order; for example existing orders 1, 3 and 7 give
    // 8, 9 and so on, and a form without positions starts at 1.
    int fieldOrder = form.getFieldDefinitionPositionList().stream().map(FieldDefinitionPosition::getOrder).max(Integer::compare).orElse(0) + 1;
    //Add the fields after the existing ones, in column 0 of the form with a span of 4
    for(VeloxFieldDefinition<?> field : defsToAdd) {
      FieldDefinitionPosition position = FieldDefinitionPosition.builder().dataFieldName(field.getDataFieldName()).
          formColumn(0).formColumnSpan(4).order(fieldOrder++).build();
      form.setFieldDefinitionPosition(position);
    }
    // The changed layout is written back to the definition, which is saved later by
    // addPredefinedFieldToEntry.
    dataTypeDefinition.setDataTypeLayout(layout, user);
  }

  private void addDefinitionsToTableEntry(Step step, List<VeloxFieldDefinition<?>> defsToAdd,
      DataTypeDefinition dataTypeDefinition) throws Exception {

    ExperimentTableEntry entry = ((ExperimentTableEntry) step.getSource());
    List<String> definitionsToKeep = entry.getDataFieldNameList();
    // A table entry that already names its own columns gets the new names appended to that list,
    // and no layout is touched.
    if (!IterableUtil.isBlank(definitionsToKeep)) {
      //the entry already specifically refers to some fields, just add the new one to the list
      definitionsToKeep.addAll(defsToAdd.stream().map(field -> field.getDataFieldName()).collect(Collectors.toList()));
      entry.setDataFieldNameList(definitionsToKeep);
      return;
    }

    //Otherwise add the fields to the default layout of the data type
    DataTypeLayout layout = dataTypeDefinition.getDefaultDataTypeLayout(user);
    if (layout == null) {
      definitionsToKeep.addAll(defsToAdd.stream().map(field -> field.getDataFieldName()).collect(Collectors.toList()));
      entry.setDataFieldNameList(definitionsToKeep);
      return;
    }
    // With no table layout, the first form component found in the layout's component list is used;
    // if there is none, the names go to the entry's field list.
    TableLayout tableLayout = layout.getTableLayout();
    if (tableLayout == null) {
      //if the layout has no table layout, use the first form of the layout instead
      DataFormComponent form = null;
      for(DataTypeLayoutComponent layoutComponent : layout.getDataTypeLayoutComponentList()) {
        if(layoutComponent instanceof DataFormComponent) {
          form =  (DataFormComponent) layoutComponent;
          break;
        }
      }
      //no form either: add the fields to the entry's field list
      if(form == null) {

        definitionsToKeep.addAll(defsToAdd.stream().map(field -> field.getDataFieldName()).collect(Collectors.toList()));
        entry.setDataFieldNameList(definitionsToKeep);
        return;
      }
      // Same ordering rule as the form entry: each new field takes the next order after the
      // current maximum, starting at 1 on an empty form.
      int fieldOrder = form.getFieldDefinitionPositionList().stream().map(FieldDefinitionPosition::getOrder).max(Integer::compare).orElse(0) + 1;
      //add the fields after the existing ones, in column 0 of the form with a span of 4
      for(VeloxFieldDefinition<?> field : defsToAdd) {
        FieldDefinitionPosition position = FieldDefinitionPosition.builder().dataFieldName(field.getDataFieldName()).
            formColumn(0).formColumnSpan(4).order(fieldOrder++).build();
        form.setFieldDefinitionPosition(position);
      }
      dataTypeDefinition.setDataTypeLayout(layout, user);
      return;
    }
    // With a table layout, each new field is appended as a column at the end of the existing
    // column list, and the table layout and the layout are set back in turn so the definition
    // holds the change.
    List<TableColumnDefinition> columnDefList = tableLayout.getTableColumnDefinitionList();
    for(VeloxFieldDefinition<?> field : defsToAdd) {
      columnDefList.add(TableColumnDefinition.builder().dataFieldName(field.getDataFieldName()).build());
    }
    tableLayout.setTableColumnDefinitionList(columnDefList);
    layout.setTableLayout(tableLayout);
    dataTypeDefinition.setDataTypeLayout(layout, user);
  }
}
