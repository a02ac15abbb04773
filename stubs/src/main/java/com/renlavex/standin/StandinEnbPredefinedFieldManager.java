// Part of the stand-in for the LIMS host: the predefined fields of the ELN base data types.
package com.renlavex.standin;

import com.renlavex.api.datafielddefinition.DataFieldDefinition;
import com.renlavex.api.datafielddefinition.EnbFieldSet;
import com.renlavex.api.datafielddefinition.EnbFieldSetInfo;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.servermanager.EnbPredefinedFieldManager;
import com.renlavex.api.user.User;

import java.util.ArrayList;
import java.util.List;

/**
 * The predefined fields of each ELN base data type (the system's "enbPredefinedFields"); inserts,
 * updates and deletes change them; the system's field sets are handed out and deleted (creating or changing one is not provided yet).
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
        return new ArrayList<>(fields(enbDataTypeName));
    }

    @Override
    public VeloxFieldDefinition<?> getEnbPredefinedFieldDefinition(String enbDataTypeName, String dataFieldName, User user) {
        return fields(enbDataTypeName).stream().filter(f -> f.getDataFieldName().equals(dataFieldName)).findFirst().orElse(null);
    }

    @Override
    public DataFieldDefinition getEnbPredefinedField(String enbDataTypeName, String dataFieldName, User user) {
        throw new UnsupportedOperationException("stand-in: EnbPredefinedFieldManager.getEnbPredefinedField is not provided");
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

    /** The summaries of the system's field sets (without their fields). */
    @Override
    public List<EnbFieldSetInfo> getEnbFieldSetInfoList(User user) {
        List<EnbFieldSetInfo> infos = new ArrayList<>();
        for (EnbFieldSet set : system.fieldSetsAndIcons.fieldSets) {
            infos.add(new EnbFieldSetInfo(set.getFieldSetId(), set.getFieldSetName(), set.getFieldSetDisplayName(),
                    set.getDescription(), set.getFieldSetCategory(), set.getEnbDataTypeName(), set.getIsElnAdminOnly()));
        }
        return infos;
    }

    @Override
    public EnbFieldSet getEnbFieldSet(long fieldSetId, User user) {
        return system.fieldSetsAndIcons.fieldSets.stream().filter(set -> set.getFieldSetId() == fieldSetId).findFirst().orElse(null);
    }

    @Override
    public EnbFieldSet getEnbFieldSet(String enbDataTypeName, String fieldSetName) {
        return system.fieldSetsAndIcons.fieldSets.stream().filter(set -> set.getEnbDataTypeName().equals(enbDataTypeName)
                && set.getFieldSetName().equals(fieldSetName)).findFirst().orElse(null);
    }

    @Override
    public EnbFieldSet createEnbFieldSet(String fieldSetName, String displayName, String description, String enbDataTypeName,
            List<DataFieldDefinition> fieldList, User user) {
        throw notProvided("createEnbFieldSet");
    }

    @Override
    public void storeEnbFieldSet(EnbFieldSet fieldSet, User user) {
        throw notProvided("storeEnbFieldSet");
    }

    @Override
    public void deleteEnbFieldSet(long fieldSetId, User user) {
        system.fieldSetsAndIcons.fieldSets.removeIf(set -> set.getFieldSetId() == fieldSetId);
    }

    private static UnsupportedOperationException notProvided(String method) {
        return new UnsupportedOperationException("stand-in: EnbPredefinedFieldManager." + method + " is not provided");
    }
}
