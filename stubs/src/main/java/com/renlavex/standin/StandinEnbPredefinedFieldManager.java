// Part of the stand-in for the LIMS host: the predefined fields of the ELN base data types.
package com.renlavex.standin;

import com.renlavex.api.datafielddefinition.DataFieldDefinition;
import com.renlavex.api.datafielddefinition.EnbFieldSet;
import com.renlavex.api.datafielddefinition.EnbFieldSetInfo;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.servermanager.EnbPredefinedFieldManager;
import com.renlavex.api.user.User;

import org.apache.commons.lang3.SerializationUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The predefined fields of each ELN base data type (the system's "enbPredefinedFields"); inserts,
 * updates and deletes change them (a caller gets copies, as from a server); field sets (StandinEnbFieldSets) are kept as they are stored.
 */
class StandinEnbPredefinedFieldManager implements EnbPredefinedFieldManager {
    private final StandinSystem system;

    StandinEnbPredefinedFieldManager(StandinSystem system) {
        this.system = system;
    }

    private List<VeloxFieldDefinition<?>> fields(String enbDataTypeName) {
        return system.notebooks.predefinedFields.computeIfAbsent(enbDataTypeName, name -> new ArrayList<>());
    }

    @Override
    public List<VeloxFieldDefinition<?>> getEnbPredefinedFieldsForType(String enbDataTypeName, User user) {
        List<VeloxFieldDefinition<?>> copies = new ArrayList<>();
        fields(enbDataTypeName).forEach(field -> copies.add(SerializationUtils.clone(field)));
        return copies;
    }

    @Override
    public VeloxFieldDefinition<?> getEnbPredefinedFieldDefinition(String enbDataTypeName, String dataFieldName, User user) {
        return fields(enbDataTypeName).stream().filter(f -> f.getDataFieldName().equals(dataFieldName)).findFirst()
                .map(SerializationUtils::clone).orElse(null);
    }

    @Override
    public DataFieldDefinition getEnbPredefinedField(String enbDataTypeName, String dataFieldName, User user) {
        VeloxFieldDefinition<?> field = getEnbPredefinedFieldDefinition(enbDataTypeName, dataFieldName, user);
        return field == null ? null : StandinDataFieldDefinitionManager.convert(dataFieldName, field, null);
    }

    @Override
    public void insertEnbPredefinedFieldList(String enbDataTypeName, List<VeloxFieldDefinition<?>> fieldList, User user) {
        for (VeloxFieldDefinition<?> field : fieldList) {
            if (getEnbPredefinedFieldDefinition(enbDataTypeName, field.getDataFieldName(), user) != null) {
                throw new IllegalArgumentException("Predefined field " + field.getDataFieldName() + " already exists on " + enbDataTypeName);
            }
            fields(enbDataTypeName).add(field);
        }
    }

    @Override
    public void updateEnbPredefinedFieldList(String enbDataTypeName, List<VeloxFieldDefinition<?>> fieldList, User user) {
        List<VeloxFieldDefinition<?>> fields = fields(enbDataTypeName);
        for (VeloxFieldDefinition<?> field : fieldList) {
            fields.removeIf(f -> f.getDataFieldName().equals(field.getDataFieldName()));
            fields.add(field);
        }
    }

    @Override
    public void deleteEnbPredefinedFieldList(List<VeloxFieldDefinition<?>> fieldList, User user) {
        for (VeloxFieldDefinition<?> field : fieldList) {
            system.notebooks.predefinedFields.values().forEach(fields -> fields.removeIf(f -> f.getDataFieldName().equals(field.getDataFieldName())));
        }
    }

    @Override
    public List<EnbFieldSetInfo> getEnbFieldSetInfoList(User user) {
        return new ArrayList<>(system.notebooks.fieldSets.fieldSets.values());
    }

    @Override
    public EnbFieldSet getEnbFieldSet(long fieldSetId, User user) {
        return system.notebooks.fieldSets.fieldSets.get(fieldSetId);
    }

    @Override
    public EnbFieldSet getEnbFieldSet(String enbDataTypeName, String fieldSetName) {
        return system.notebooks.fieldSets.get(enbDataTypeName, fieldSetName);
    }

    @Override
    public EnbFieldSet createEnbFieldSet(String fieldSetName, String displayName, String description, String enbDataTypeName,
            List<DataFieldDefinition> fieldList, User user) {
        return system.notebooks.fieldSets.create(system.nextId++, fieldSetName, displayName, description, enbDataTypeName, fieldList,
                getEnbPredefinedFieldsForType(enbDataTypeName, user));
    }

    @Override
    public void storeEnbFieldSet(EnbFieldSet fieldSet, User user) {
        system.notebooks.fieldSets.fieldSets.put(fieldSet.getFieldSetId(), fieldSet);
    }

    @Override
    public void deleteEnbFieldSet(long fieldSetId, User user) {
        system.notebooks.fieldSets.fieldSets.remove(fieldSetId);
    }
}
