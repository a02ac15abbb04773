// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapioutils.shared.utilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.renlavex.api.datafielddefinition.BooleanFieldDefinition;
import com.renlavex.api.datafielddefinition.DataFieldDefinition;
import com.renlavex.api.datafielddefinition.DataFieldDefinitions;
import com.renlavex.api.datafielddefinition.DataForm;
import com.renlavex.api.datafielddefinition.IntegerFieldDefinition;
import com.renlavex.api.datafielddefinition.LongFieldDefinition;
import com.renlavex.api.datafielddefinition.SelectionFieldDefinition;
import com.renlavex.api.datafielddefinition.StringFieldDefinition;
import com.renlavex.sapioutils.shared.managers.ManagerContext;

/**
 * Builds the field definitions of a temporary data type for a dialog: fields are described with
 * FieldDefinitionValues and added form by form; getDataFieldDefinitions() returns the result.
 */
public class FormBuilder {

    private static final String DEFAULT_DATA_TYPE_NAME = "TempDataType";

    private final String dataTypeName;
    private final DataFieldDefinitions dataFieldDefinitions;
    private final List<String> formNames = new ArrayList<>();

    public FormBuilder(ManagerContext managerContext) {
        this(managerContext, DEFAULT_DATA_TYPE_NAME);
    }

    /** The context is not needed to build definitions; it is accepted as the host's constructor does. */
    public FormBuilder(ManagerContext managerContext, String dataTypeName) {
        this.dataTypeName = dataTypeName;
        this.dataFieldDefinitions = new DataFieldDefinitions(dataTypeName);
    }

    /** The values of one field to build; unset attributes keep the defaults (editable, visible, optional). */
    public class FieldDefinitionValues {

        private String displayName;
        private String fieldType = "String";
        private String dataType;
        private String description;
        private Object defaultValue;
        private Boolean editable;
        private Boolean required;
        private Boolean visible;
        private Boolean directEntry;
        private Integer formCol;
        private Integer formColSpan;
        private Integer formOrder;
        private Integer numOfLines;

        public FieldDefinitionValues(String displayName) {
            this.displayName = displayName;
        }

        public void setFieldType(String fieldType) {
            this.fieldType = fieldType;
        }

        public void setDataType(String dataType) {
            this.dataType = dataType;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setDefaultValue(Object defaultValue) {
            this.defaultValue = defaultValue;
        }

        public void setEditable(boolean editable) {
            this.editable = editable;
        }

        public void setRequired(boolean required) {
            this.required = required;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        public void setDirectEntry(boolean directEntry) {
            this.directEntry = directEntry;
        }

        public void setFormCol(int formCol) {
            this.formCol = formCol;
        }

        public void setFormColSpan(int formColSpan) {
            this.formColSpan = formColSpan;
        }

        public void setFormOrder(int formOrder) {
            this.formOrder = formOrder;
        }

        public void setNumOfLines(int numOfLines) {
            this.numOfLines = numOfLines;
        }

        /** Copies the attributes that were set onto the definition. */
        private void applyTo(DataFieldDefinition def) {
            if (displayName != null) {
                def.displayName = displayName;
            }
            if (dataType != null) {
                def.dataTypeName = dataType;
            }
            if (description != null) {
                def.description = description;
            }
            if (defaultValue != null) {
                def.defaultValue = defaultValue.toString();
            }
            if (editable != null) {
                def.editable = editable;
            }
            if (required != null) {
                def.required = required;
            }
            if (visible != null) {
                def.visible = visible;
            }
            if (formCol != null) {
                def.formColumn = formCol;
            }
            if (formColSpan != null) {
                def.formColumnSpan = formColSpan;
            }
            if (formOrder != null) {
                def.order = formOrder;
            }
            if (numOfLines != null && def instanceof StringFieldDefinition) {
                ((StringFieldDefinition) def).numLines = numOfLines;
            }
            if (directEntry != null && def instanceof SelectionFieldDefinition) {
                ((SelectionFieldDefinition) def).directEdit = directEntry;
            }
        }

        private DataFieldDefinition build(String dataFieldName, String formName) {
            DataFieldDefinition def = newDefinition(fieldType);
            def.dataFieldName = dataFieldName;
            def.dataTypeName = dataTypeName;
            def.formName = formName;
            def.editable = true;
            def.visible = true;
            def.required = false;
            applyTo(def);
            return def;
        }
    }

    public FieldDefinitionValues getFieldDefinitionValues(Object defaultValue, boolean editable, boolean required,
            boolean visible, String fieldType, int formCol, int formOrder, int formColSpan, String displayName,
            String description) {
        FieldDefinitionValues values = new FieldDefinitionValues(displayName);
        values.setDefaultValue(defaultValue);
        values.setEditable(editable);
        values.setRequired(required);
        values.setVisible(visible);
        values.setFieldType(fieldType);
        values.setFormCol(formCol);
        values.setFormOrder(formOrder);
        values.setFormColSpan(formColSpan);
        values.setDescription(description);
        return values;
    }

    /** Adds one field per entry (key = data field name) on the named form. */
    public void addFieldDefinitions(Map<String, FieldDefinitionValues> fields, String formName) {
        addForm(formName);
        for (Map.Entry<String, FieldDefinitionValues> field : fields.entrySet()) {
            dataFieldDefinitions.set(field.getValue().build(field.getKey(), formName));
        }
    }

    /**
     * Adds existing definitions (with their forms), changed by the values given for their data
     * field names.
     */
    public void addFieldDefinitions(DataFieldDefinitions definitions, Map<String, FieldDefinitionValues> fields) {
        for (DataFieldDefinition def : definitions.getDataFieldDefinitionList()) {
            FieldDefinitionValues values = fields == null ? null : fields.get(def.dataFieldName);
            if (values != null) {
                values.applyTo(def);
            }
            if (def.formName != null && !formNames.contains(def.formName)) {
                DataForm form = definitions.getDataForm(def.formName);
                formNames.add(def.formName);
                dataFieldDefinitions.addDataForm(form != null ? form : new DataForm(def.formName, def.formName, formNames.size() - 1));
            }
            dataFieldDefinitions.set(def);
        }
    }

    public DataFieldDefinitions getDataFieldDefinitions() {
        return dataFieldDefinitions;
    }

    /** The definitions with each field's default value set to the value given for it. */
    public DataFieldDefinitions getFieldsWithValues(DataFieldDefinitions definitions, Map<String, Object> values) {
        if (values != null) {
            for (DataFieldDefinition def : definitions.getDataFieldDefinitionList()) {
                if (values.containsKey(def.dataFieldName)) {
                    Object value = values.get(def.dataFieldName);
                    def.defaultValue = value == null ? null : value.toString();
                }
            }
        }
        return definitions;
    }

    /** A new set holding the same definitions and their forms, without the system-defined fields. */
    public static DataFieldDefinitions copyAndRemoveSystemFields(DataFieldDefinitions definitions) {
        List<DataFieldDefinition> kept = new ArrayList<>();
        String typeName = null;
        for (DataFieldDefinition def : definitions.getDataFieldDefinitionList()) {
            if (typeName == null) {
                typeName = def.dataTypeName;
            }
            if (!def.isSystemDefined()) {
                kept.add(def);
            }
        }
        DataFieldDefinitions copy = new DataFieldDefinitions(typeName);
        List<String> copiedForms = new ArrayList<>();
        for (DataFieldDefinition def : kept) {
            if (def.formName != null && !copiedForms.contains(def.formName)) {
                copiedForms.add(def.formName);
                DataForm form = definitions.getDataForm(def.formName);
                if (form != null) {
                    copy.addDataForm(form);
                }
            }
            copy.set(def);
        }
        return copy;
    }

    private void addForm(String formName) {
        if (!formNames.contains(formName)) {
            formNames.add(formName);
            dataFieldDefinitions.addDataForm(new DataForm(formName, formName, formNames.size() - 1));
        }
    }

    private static DataFieldDefinition newDefinition(String fieldType) {
        String type = fieldType == null ? "String" : fieldType.trim();
        switch (type.toLowerCase()) {
            case "string":
                return new StringFieldDefinition();
            case "boolean":
                return new BooleanFieldDefinition();
            case "long":
                return new LongFieldDefinition();
            case "integer":
                return new IntegerFieldDefinition();
            case "selection":
                return new SelectionFieldDefinition();
            default:
                throw new IllegalArgumentException("Unsupported field type for a form field: " + fieldType);
        }
    }
}
