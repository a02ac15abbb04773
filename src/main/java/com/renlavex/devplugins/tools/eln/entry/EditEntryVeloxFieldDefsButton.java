/*
 * Lets the user edit the field definitions of the ELN data type behind the active step, using a
 * table where each row is one field. The rows are built from the type's definitions, with
 * non-system fields first and then sorted by display name, and are shown with the columns that
 * getDefinitions creates. Each row the user returns is matched back to its original definition by
 * DataFieldName. That definition is either marked for removal or has the edited values copied onto
 * it, and also onto the predefined field of the same name for the type's ENB prefix when one
 * exists. The removals and the kept definitions are then applied and stored, the experiment entry
 * and record models are saved, and everything is committed.
 */
package com.renlavex.devplugins.tools.eln.entry;

import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.datatype.TemporaryDataType;
import com.renlavex.api.datatype.fielddefinition.VeloxBooleanFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxIntegerFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxStringFieldDefinition;
import com.renlavex.api.eln.experimententry.EnbEntry;
import com.renlavex.api.eln.experimententry.ExperimentEntry;
import com.renlavex.api.plugin.EnbPluginResult;
import com.renlavex.api.servermanager.EnbPredefinedFieldManager;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.devplugins.utils.ProtocolUtil;
import com.renlavex.sapio.commons.collection.list.ListUtil;
import com.renlavex.sapio.commons.comparator.AlphaIntegerStringComparator;
import com.renlavex.sapio.commons.exemplar.definition.form.FormBuilder;
import com.renlavex.sapio.commons.exemplar.procedural.elements.Step;
import com.renlavex.sapio.commons.exemplar.recordmodel.main.RecordModelManager;
import com.renlavex.sapioutils.shared.managers.ManagerContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.comparators.BooleanComparator;
import org.apache.commons.lang3.StringUtils;

/**
 * Edit the field definitions of an ELN entry.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class EditEntryVeloxFieldDefsButton extends DefaultButtonPlugin {

  private static final List<EnbEntry.EnbEntryType> VALID_ENTRY_TYPES = Arrays.asList(EnbEntry.EnbEntryType.Form,
      EnbEntry.EnbEntryType.TemplateForm, EnbEntry.EnbEntryType.Table, EnbEntry.EnbEntryType.TemplateTable);

  private static final List<String> SYSTEM_FIELDS = Arrays.asList("DateCreated", "CreatedBy", "DataRecordName");

  private static final String RECORD_ID = "RecordId";

  public EditEntryVeloxFieldDefsButton(ManagerContext managerContext) {
    super(managerContext);
  }

  @Override
  public String getToolName() {
    return "Edit Field Definitions (ENB Types Only)";
  }

  @Override
  public ToolType getToolType() {
    return ToolType.ELN_ENTRY_TOOLBAR;
  }

  @Override
  public boolean shouldPromptForConfirmation() {
    return false;
  }

  // These strings are both the column names built in getDefinitions and the row map keys read in
  // run. Changing one side without the other breaks the lookups and the casts in run.
  public static String FIELD_NAME = "DataFieldName";
  public static String FIELD_DISPLAY = "Display Name";
  public static String REQUIRED = "Required?";
  public static String ACTIVE = "Active?";
  public static String WIDTH = "Table Width";
  public static String BOLD_FONT = "Bold Font?";
  public static String DEFAULT_VALUE = "Default Value";
  public static String DESCRIPTION = "Description        ";
  public static String ITALIC = "Italic?";
  public static String REMOVABLE = "Removable?";
  public static String VISIBLE = "Visible?";
  public static String EDITABLE = "Editable?";
  public static String REMOVE_FROM_DEF = "Remove from Entry?";
  public static String TAG = "Tag";
  public static String SYSTEM = "Is System Field?";

  @Override
  public EnbPluginResult run() throws Throwable {

    Step stepToUse = (Step) Step.ACTIVE_STEP.get(exemplarContext);
    // Only the first data type name is used. The ENB type is the text before its first underscore,
    // so "Abc_1" gives "Abc".
    String dataType = (String) stepToUse.getDataTypeNames().iterator().next();
    String enbType = dataType.split("_")[0];
    DataTypeDefinition dataTypeDefinition =
        ProtocolUtil.getEditableDataTypeDefinition(stepToUse, getExemplarContext());

    EnbPredefinedFieldManager fieldManager = dataMgmtServer.getEnbPredefinedFieldManager(user);

    // Non-ENB types are rejected before any dialog opens, and nothing is changed.
    if (!dataTypeDefinition.isEnbDataType()) {
      clientCallback.displayError("Only available for ELN data types");
      return new EnbPluginResult(false);
    }

    Map<String, VeloxFieldDefinition<?>> veloxFieldDefMap =
        dataTypeDefinition.getVeloxFieldDefinitionMap(user);

    List<Map<String, Object>> entryFieldsList = new ArrayList<>();
    // This snapshot keeps the original definition objects. Edited values are later written back
    // onto these same objects, which are found by field name.
    List<VeloxFieldDefinition<?>> defs = new ArrayList<>(veloxFieldDefMap.values());
    int indexHolder = 0;
    for (VeloxFieldDefinition entry : defs) {
      Map<String, Object> entryFields = new HashMap<>();
      entryFields.put(FIELD_NAME, entry.getDataFieldName());
      entryFields.put(FIELD_DISPLAY, entry.getDisplayName());
      entryFields.put(REQUIRED, entry.isRequired());
      entryFields.put(WIDTH, entry.getDefaultTableColumnWidth());

      // Default values are turned into strings because the DEFAULT_VALUE column is a string field.
      // Further down they are parsed back according to each field's type.
      Object defaultValue = entry.getDefaultValue();
      if (defaultValue != null) {
        defaultValue = String.valueOf(defaultValue);
      }
      entryFields.put(DEFAULT_VALUE, defaultValue);
      entryFields.put(BOLD_FONT, entry.isBoldFont());
      entryFields.put(ITALIC, entry.isItalicFont());
      entryFields.put(REMOVABLE, entry.isRemovable());
      entryFields.put(VISIBLE, entry.isVisible());
      entryFields.put(EDITABLE, entry.isEditable());
      // Every row starts with its remove flag unchecked.
      entryFields.put(REMOVE_FROM_DEF, false);
      entryFields.put(TAG, entry.getTag());
      entryFields.put(DESCRIPTION, entry.getDescription());
      entryFields.put(SYSTEM, entry.isSystemField());
      entryFieldsList.add(entryFields);
    }

    // Rows are sorted with a false SYSTEM value first, so system fields come last. Rows with the
    // same flag are ordered by display name using AlphaIntegerStringComparator.ALPHA_INTEGER.
    entryFieldsList.sort(Comparator.comparing(map -> (Boolean) ((Map<String, Object>) map).get(SYSTEM), BooleanComparator.getFalseFirstComparator())
        .thenComparing(map -> (String) ((Map<String, Object>) map).get(FIELD_DISPLAY), AlphaIntegerStringComparator.ALPHA_INTEGER));

    List<Map<String, Object>> changedFieldsList = clientCallback.showTableEntryDialog(
        "Edit Entry VeloxFieldDefinitions", null, getDefinitions(), entryFieldsList);
    // A null or empty result returns failure before any definition is changed.
    if (ListUtil.isBlank(changedFieldsList)) {
      return new EnbPluginResult(false);
    }

    List<String> defsToRemove = new ArrayList<>();
    List<VeloxFieldDefinition<?>> finalPreDefs = new ArrayList<>();
    List<VeloxFieldDefinition<?>> finalDefs = new ArrayList<>();

    for (Map<String, Object> fields : changedFieldsList) {
      String fieldName = (String) fields.get(FIELD_NAME);
      // Each returned row is matched to the first original definition with the same DataFieldName.
      // The name column is read-only, so this key stays stable.
      VeloxFieldDefinition rawDef = defs.stream()
          .filter(def -> StringUtils.equals(def.getDataFieldName(), fieldName)).findFirst()
          .orElse(null);
      // Every definition is added and then taken out again if flagged. So finalDefs ends up
      // holding only the kept definitions, in the order the rows came back.
      finalDefs.add(rawDef);
      boolean removeFromDefinition = (boolean) fields.get(REMOVE_FROM_DEF);

      if (removeFromDefinition) {
        finalDefs.remove(rawDef);
        defsToRemove.add(rawDef.getDataFieldName());
      } else {
        // Looks up the predefined counterpart by ENB type and field name. If there is none, def
        // refers to the same object as rawDef, so each pair of setters below writes one object
        // twice. Otherwise both objects get the edits, and the predefined one is queued for the
        // optional update.
        VeloxFieldDefinition def = fieldManager.getEnbPredefinedFieldDefinition(enbType, fieldName, user);
        if (def == null) {
          def = rawDef;
        } else {
          finalPreDefs.add(def);
        }

        // Boolean columns are unboxed directly, so a null value would throw. getDefinitions marks
        // these columns as required, which is meant to make the dialog fill them.
        def.setRequired((boolean) fields.get(REQUIRED));
        rawDef.setRequired((boolean) fields.get(REQUIRED));
        def.setDisplayName((String) fields.get(FIELD_DISPLAY));
        rawDef.setDisplayName((String) fields.get(FIELD_DISPLAY));
        def.setVisible((boolean) fields.get(VISIBLE));
        rawDef.setVisible((boolean) fields.get(VISIBLE));
        // When the width is empty, only def is set to 0, and rawDef keeps its width unless it is
        // the same object as def. When a width is given, both objects get it.
        if (fields.get(WIDTH) == null) {
          def.setDefaultTableColumnWidth(0);
        } else {
          def.setDefaultTableColumnWidth((int) fields.get(WIDTH));
          rawDef.setDefaultTableColumnWidth((int) fields.get(WIDTH));
        }

        def.setRemovable((boolean) fields.get(REMOVABLE));
        rawDef.setRemovable((boolean) fields.get(REMOVABLE));
        def.setEditable((boolean) fields.get(EDITABLE));
        rawDef.setEditable((boolean) fields.get(EDITABLE));
        def.setTag((String) fields.get(TAG));
        rawDef.setTag((String) fields.get(TAG));
        def.setDescription((String) fields.get(DESCRIPTION));
        rawDef.setDescription((String) fields.get(DESCRIPTION));

        String defaultValueString = (String) fields.get(DEFAULT_VALUE);
        // A blank default leaves the existing default unchanged. Otherwise the text is parsed by
        // field type: "12" on an INTEGER field gives 12, and for BOOLEAN any text other than
        // "true", ignoring case, gives false. Text that is not a number on a numeric type throws
        // NumberFormatException before anything is stored. Types not listed here keep their old
        // default.
        if (!StringUtils.isBlank(defaultValueString)) {
          VeloxFieldDefinition.FieldType fieldType = def.getDataFieldType();
          if (fieldType.equals(VeloxFieldDefinition.FieldType.BOOLEAN)) {
            def.setDefaultValue(Boolean.parseBoolean(defaultValueString));
            rawDef.setDefaultValue(Boolean.parseBoolean(defaultValueString));
          } else if (fieldType.equals(VeloxFieldDefinition.FieldType.STRING)) {
            def.setDefaultValue(defaultValueString);
            rawDef.setDefaultValue(defaultValueString);
          } else if (fieldType.equals(VeloxFieldDefinition.FieldType.INTEGER)) {
            def.setDefaultValue(Integer.parseInt(defaultValueString));
            rawDef.setDefaultValue(Integer.parseInt(defaultValueString));
          } else if (fieldType.equals(VeloxFieldDefinition.FieldType.DOUBLE)) {
            def.setDefaultValue(Double.parseDouble(defaultValueString));
            rawDef.setDefaultValue(Double.parseDouble(defaultValueString));
          } else if (fieldType.equals(VeloxFieldDefinition.FieldType.LONG)) {
            def.setDefaultValue(Long.parseLong(defaultValueString));
            rawDef.setDefaultValue(Long.parseLong(defaultValueString));
          } else if (fieldType.equals(VeloxFieldDefinition.FieldType.SELECTION)) {
            def.setDefaultValue(defaultValueString);
            rawDef.setDefaultValue(defaultValueString);
          }
        }

        def.setItalicFont((boolean) fields.get(ITALIC));
        rawDef.setItalicFont((boolean) fields.get(ITALIC));
        def.setBoldFont((boolean) fields.get(BOLD_FONT));
        rawDef.setBoldFont((boolean) fields.get(BOLD_FONT));
      }
    }

    // The predefined field list is updated only when the user answers Yes, and the dialog's
    // default answer is No. Property edits are applied to the data type either way.
    if (clientCallback.showYesNoDialog("Update Predefined Fields",
        "Do you want to reflect updates to the original predefined fields? Some properties will not update without this.",
        false)) {
      fieldManager.updateEnbPredefinedFieldList(enbType, finalPreDefs, user);
    }

    // Removals are applied before the kept list is set. Then the type definition is stored, the
    // entry is saved, record model changes are stored, and a single commit finishes the run.
    dataTypeDefinition.removeVeloxFieldDefinitionList(defsToRemove, user);
    dataTypeDefinition.setVeloxFieldDefinitionList(finalDefs, user);
    ProtocolUtil.storeEnbDataTypeDef(dataTypeDefinition, getExemplarContext());
    notebookExperiment.setExperimentEntry(experimentEntry, user);
    ((RecordModelManager) getManager(RecordModelManager.class)).storeChanges();

    dataRecordManager.storeAndCommit("Edited fields defs",
        clientCallback != null ? clientCallback.getClientCallbackRMI() : null, user);
    // The result names the step's source entry rather than the inherited experimentEntry field.
    return new EnbPluginResult(true, new ExperimentEntry[]{(ExperimentEntry) stepToUse.getSource()});
  }

  public static String EDIT_OPTIONS_TAG = "ENTRY_OPTIONS_TAG";

  // Builds the temporary data type that defines the columns of the edit table. Each field name is
  // one of the static column keys that run reads back.
  private TemporaryDataType getDefinitions() throws Throwable {
    FormBuilder formBuilder = new FormBuilder();

    // The name column is read-only because run uses it to match each row back to its original
    // definition.
    VeloxStringFieldDefinition fieldName =
        (VeloxStringFieldDefinition) formBuilder.addField(FIELD_NAME, VeloxStringFieldDefinition.class).getKey();
    fieldName.setEditable(false);

    VeloxStringFieldDefinition fieldDisplay =
        (VeloxStringFieldDefinition) formBuilder.addField(FIELD_DISPLAY, VeloxStringFieldDefinition.class).getKey();
    fieldDisplay.setRequired(true);

    VeloxBooleanFieldDefinition visible =
        (VeloxBooleanFieldDefinition) formBuilder.addField(VISIBLE, VeloxBooleanFieldDefinition.class).getKey();
    visible.setRequired(true);

    VeloxBooleanFieldDefinition editable =
        (VeloxBooleanFieldDefinition) formBuilder.addField(EDITABLE, VeloxBooleanFieldDefinition.class).getKey();
    editable.setRequired(true);

    VeloxBooleanFieldDefinition required =
        (VeloxBooleanFieldDefinition) formBuilder.addField(REQUIRED, VeloxBooleanFieldDefinition.class).getKey();
    required.setRequired(true);


    VeloxBooleanFieldDefinition removable =
        (VeloxBooleanFieldDefinition) formBuilder.addField(REMOVABLE, VeloxBooleanFieldDefinition.class).getKey();
    removable.setRequired(true);

    VeloxIntegerFieldDefinition width =
        (VeloxIntegerFieldDefinition) formBuilder.addField(WIDTH, VeloxIntegerFieldDefinition.class).getKey();
    width.setRequired(true);

    VeloxBooleanFieldDefinition isSystemField =
        (VeloxBooleanFieldDefinition) formBuilder.addField(SYSTEM, VeloxBooleanFieldDefinition.class).getKey();
    isSystemField.setEditable(false);

    // Maps the true value of the system-field flag to the listed columns through
    // setDependentFieldMap on that flag's definition.
    Map<Boolean, Collection<String>> map = new HashMap<>();
    map.put(true,
        Arrays.asList(EDITABLE, REQUIRED, DESCRIPTION, DEFAULT_VALUE, TAG, REMOVE_FROM_DEF));

    isSystemField.setDependentFieldMap(map);

    // Description, default value and tag are free-text string columns that are not set as
    // required, so they may come back empty.
    formBuilder.addField(DESCRIPTION, VeloxStringFieldDefinition.class).getKey();

    formBuilder.addField(DEFAULT_VALUE, VeloxStringFieldDefinition.class).getKey();
    formBuilder.addField(TAG, VeloxStringFieldDefinition.class).getKey();

    VeloxBooleanFieldDefinition bold =
        (VeloxBooleanFieldDefinition) formBuilder.addField(BOLD_FONT, VeloxBooleanFieldDefinition.class).getKey();
    bold.setRequired(true);

    VeloxBooleanFieldDefinition italic =
        (VeloxBooleanFieldDefinition) formBuilder.addField(ITALIC, VeloxBooleanFieldDefinition.class).getKey();
    italic.setRequired(true);

    VeloxBooleanFieldDefinition removeFromEntry =
        (VeloxBooleanFieldDefinition) formBuilder.addField(REMOVE_FROM_DEF, VeloxBooleanFieldDefinition.class).getKey();
    // The remove column is not required and defaults to false, matching the value that run puts in
    // every row.
    removeFromEntry.setDefaultValue(false);

    // The form is completed before its temporary data type is read.
    formBuilder.completeForm("Entry VeloxFieldDefinitions");
    
    return formBuilder.getTemporaryDataType();
  }
}
