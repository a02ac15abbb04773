// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapio.commons.exemplar.definition.form;

import com.renlavex.api.datatype.TemporaryDataType;
import com.renlavex.api.datatype.datatypelayout.DataFormComponent;
import com.renlavex.api.datatype.datatypelayout.DataTypeLayout;
import com.renlavex.api.datatype.datatypelayout.DataTypeTabDefinition;
import com.renlavex.api.datatype.fielddefinition.FieldDefinitionPosition;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Builds a temporary data type for a dialog: fields are added in order, each with a position in
 * its form; completeForm closes the fields added since the last form into a named form.
 * getTemporaryDataType returns the type with one tab holding those forms (fields not yet in a
 * form go into a last form named after the type).
 */
public class FormBuilder {

    /** Width of a form, in field columns, when completeForm is given no column count. */
    private static final int DEFAULT_FORM_COLUMNS = 4;

    private final String dataTypeName;
    private final String displayName;
    private final List<VeloxFieldDefinition<?>> fields = new ArrayList<>();
    private final List<FormPart> completedForms = new ArrayList<>();
    private List<FieldDefinitionPosition> pendingPositions = new ArrayList<>();

    public FormBuilder() {
        this("FormBuilderDataType", "Form");
    }

    public FormBuilder(String dataTypeName, String displayName) {
        this.dataTypeName = dataTypeName;
        this.displayName = displayName;
    }

    /** Adds the field to the current form: next in order, at column 0 across the full width. */
    public <T extends VeloxFieldDefinition<?>> Pair<T, FieldDefinitionPosition> addField(T field) {
        FieldDefinitionPosition position = FieldDefinitionPosition.builder()
                .dataFieldName(field.getDataFieldName())
                .formColumn(0)
                .formColumnSpan(DEFAULT_FORM_COLUMNS)
                .order(fields.size())
                .build();
        fields.add(field);
        pendingPositions.add(position);
        return Pair.of(field, position);
    }

    /** Adds the field under the given data field name. */
    public <T extends VeloxFieldDefinition<?>> Pair<T, FieldDefinitionPosition> addField(String dataFieldName, T field) {
        field.setDataFieldName(dataFieldName);
        return addField(field);
    }

    /** Adds a new field of the given definition class, named (and labelled) dataFieldName. */
    public <T extends VeloxFieldDefinition<?>> Pair<T, FieldDefinitionPosition> addField(String dataFieldName, Class<T> fieldClass) {
        T field;
        try {
            field = fieldClass.getDeclaredConstructor().newInstance();
        } catch (InstantiationException | IllegalAccessException | NoSuchMethodException e) {
            throw new IllegalArgumentException(fieldClass.getName() + " cannot be created with a no-arg constructor", e);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Creating " + fieldClass.getName() + " failed", e.getCause());
        }
        field.setDataFieldName(dataFieldName);
        field.setDisplayName(dataFieldName);
        return addField(field);
    }

    public void addFields(List<? extends VeloxFieldDefinition<?>> fieldList) {
        for (VeloxFieldDefinition<?> field : fieldList) {
            addField(field);
        }
    }

    public FormBuilder completeForm(String formName) {
        return completeForm(formName, DEFAULT_FORM_COLUMNS);
    }

    /** Closes the fields added since the last form into a form of the given name and column count. */
    public FormBuilder completeForm(String formName, int columns) {
        for (FieldDefinitionPosition position : pendingPositions) {
            if (position.getFormColumnSpan() > columns) {
                position.setFormColumnSpan(columns);
            }
        }
        completedForms.add(new FormPart(formName, columns, pendingPositions));
        pendingPositions = new ArrayList<>();
        return this;
    }

    public TemporaryDataType getTemporaryDataType() {
        List<FormPart> forms = new ArrayList<>(completedForms);
        if (!pendingPositions.isEmpty() || forms.isEmpty()) {
            forms.add(new FormPart(displayName, DEFAULT_FORM_COLUMNS, pendingPositions));
        }
        DataTypeTabDefinition tab = new DataTypeTabDefinition(dataTypeName, displayName);
        for (int i = 0; i < forms.size(); i++) {
            FormPart part = forms.get(i);
            DataFormComponent form = new DataFormComponent(part.name, part.name);
            for (FieldDefinitionPosition position : part.positions) {
                position.setFormName(part.name);
            }
            form.setFieldDefinitionPositionList(new ArrayList<>(part.positions));
            form.setColumn(0);
            form.setColumnSpan(part.columns);
            form.setOrder(i);
            tab.setDataTypeLayoutComponent(form);
        }
        DataTypeLayout layout = new DataTypeLayout(dataTypeName, displayName, "");
        layout.setDataTypeTabDefinition(tab);
        TemporaryDataType temporaryDataType = new TemporaryDataType(dataTypeName, displayName);
        temporaryDataType.setVeloxFieldDefinitionList(new ArrayList<>(fields));
        temporaryDataType.setDataTypeLayout(layout);
        return temporaryDataType;
    }

    private static final class FormPart {
        private final String name;
        private final int columns;
        private final List<FieldDefinitionPosition> positions;

        private FormPart(String name, int columns, List<FieldDefinitionPosition> positions) {
            this.name = name;
            this.columns = columns;
            this.positions = positions;
        }
    }
}
