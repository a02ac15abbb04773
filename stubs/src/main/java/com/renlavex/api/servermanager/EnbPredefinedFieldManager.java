// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.servermanager;

import com.renlavex.api.datafielddefinition.DataFieldDefinition;
import com.renlavex.api.datafielddefinition.EnbFieldSet;
import com.renlavex.api.datafielddefinition.EnbFieldSetInfo;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.user.User;

import java.util.List;

/** The predefined fields of the ELN base data types, and the field sets built from them. */
public interface EnbPredefinedFieldManager {

    List<VeloxFieldDefinition<?>> getEnbPredefinedFieldsForType(String enbDataTypeName, User user);

    VeloxFieldDefinition<?> getEnbPredefinedFieldDefinition(String enbDataTypeName, String dataFieldName, User user);

    DataFieldDefinition getEnbPredefinedField(String enbDataTypeName, String dataFieldName, User user);

    void insertEnbPredefinedFieldList(String enbDataTypeName, List<VeloxFieldDefinition<?>> fieldList, User user);

    void updateEnbPredefinedFieldList(String enbDataTypeName, List<VeloxFieldDefinition<?>> fieldList, User user);

    void deleteEnbPredefinedFieldList(List<VeloxFieldDefinition<?>> fieldList, User user);

    List<EnbFieldSetInfo> getEnbFieldSetInfoList(User user);

    EnbFieldSet getEnbFieldSet(long fieldSetId, User user);

    /** The field set of the given ELN base data type with the given name, or null. */
    EnbFieldSet getEnbFieldSet(String enbDataTypeName, String fieldSetName);

    EnbFieldSet createEnbFieldSet(String fieldSetName, String displayName, String description,
            String enbDataTypeName, List<DataFieldDefinition> fieldList, User user);

    void storeEnbFieldSet(EnbFieldSet fieldSet, User user);

    void deleteEnbFieldSet(long fieldSetId, User user);
}
