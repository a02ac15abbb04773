// Part of the stand-in for the LIMS host: the notebook field sets of the in-memory system.
package com.renlavex.standin;

import com.renlavex.api.datafielddefinition.DataFieldDefinition;
import com.renlavex.api.datafielddefinition.EnbFieldSet;
import com.renlavex.api.datafielddefinition.EnbFieldSetInfo;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.servermanager.EnbPredefinedFieldManager;
import com.renlavex.api.user.User;

import java.util.ArrayList;
import java.util.List;

/** Hands out the system's field sets; the predefined-field part is not provided yet. */
class StandinEnbFieldSets implements EnbPredefinedFieldManager {
    private final StandinConfiguration configuration;

    StandinEnbFieldSets(StandinConfiguration configuration) {
        this.configuration = configuration;
    }

    private static UnsupportedOperationException notProvided(String method) {
        return new UnsupportedOperationException("stand-in: EnbPredefinedFieldManager." + method + " is not provided");
    }

    /** The summaries of the field sets (without their fields). */
    @Override
    public List<EnbFieldSetInfo> getEnbFieldSetInfoList(User user) {
        List<EnbFieldSetInfo> infos = new ArrayList<>();
        for (EnbFieldSet set : configuration.fieldSets) {
            infos.add(new EnbFieldSetInfo(set.getFieldSetId(), set.getFieldSetName(), set.getFieldSetDisplayName(),
                    set.getDescription(), set.getFieldSetCategory(), set.getEnbDataTypeName(), set.getIsElnAdminOnly()));
        }
        return infos;
    }

    @Override
    public EnbFieldSet getEnbFieldSet(long fieldSetId, User user) {
        return configuration.fieldSets.stream().filter(set -> set.getFieldSetId() == fieldSetId).findFirst().orElse(null);
    }

    @Override
    public EnbFieldSet getEnbFieldSet(String enbDataTypeName, String fieldSetName) {
        return configuration.fieldSets.stream().filter(set -> set.getEnbDataTypeName().equals(enbDataTypeName)
                && set.getFieldSetName().equals(fieldSetName)).findFirst().orElse(null);
    }

    @Override
    public List<VeloxFieldDefinition<?>> getEnbPredefinedFieldsForType(String enbDataTypeName, User user) {
        throw notProvided("getEnbPredefinedFieldsForType");
    }

    @Override
    public VeloxFieldDefinition<?> getEnbPredefinedFieldDefinition(String enbDataTypeName, String dataFieldName, User user) {
        throw notProvided("getEnbPredefinedFieldDefinition");
    }

    @Override
    public DataFieldDefinition getEnbPredefinedField(String enbDataTypeName, String dataFieldName, User user) {
        throw notProvided("getEnbPredefinedField");
    }

    @Override
    public void insertEnbPredefinedFieldList(String enbDataTypeName, List<VeloxFieldDefinition<?>> fieldList, User user) {
        throw notProvided("insertEnbPredefinedFieldList");
    }

    @Override
    public void updateEnbPredefinedFieldList(String enbDataTypeName, List<VeloxFieldDefinition<?>> fieldList, User user) {
        throw notProvided("updateEnbPredefinedFieldList");
    }

    @Override
    public void deleteEnbPredefinedFieldList(List<VeloxFieldDefinition<?>> fieldList, User user) {
        throw notProvided("deleteEnbPredefinedFieldList");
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
        throw notProvided("deleteEnbFieldSet");
    }
}
