// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.servermanager;

import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.datatype.TemporaryDataType;
import com.renlavex.api.user.User;

import java.util.List;

/**
 * The data types of the system, for the user the manager was obtained for.
 */
public interface DataTypeManager {

    DataTypeDefinition getDataTypeDefinition(String dataTypeName);

    List<DataTypeDefinition> getDataTypeDefinitionList();

    List<String> getDataTypeNameList();

    String getDisplayName(String dataTypeName);

    String getPluralDisplayName(String dataTypeName);

    DataTypeDefinition createDataTypeDefinition(User user, String dataTypeName);

    DataTypeDefinition createDataTypeDefinition(User user, TemporaryDataType temporaryDataType);

    void storeDataTypeDefinition(User user, DataTypeDefinition dataTypeDefinition);

    /** Stores every pending change to the data type definitions. */
    void storeDataTypeDefinitions(User user);

    void deleteDataTypeDefinition(User user, DataTypeDefinition dataTypeDefinition);

    boolean isDataTypeDesignerLicensed();
}
