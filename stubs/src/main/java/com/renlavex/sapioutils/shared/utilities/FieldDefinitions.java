// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapioutils.shared.utilities;

import java.rmi.RemoteException;

import com.renlavex.api.datafielddefinition.DataFieldDefinition;
import com.renlavex.api.datafielddefinition.DataFieldDefinitions;
import com.renlavex.api.util.ServerException;
import com.renlavex.sapioutils.shared.managers.ManagerContext;

/** The field definitions of one data type, read once from the server, with type checks by field name. */
public class FieldDefinitions {

    private static final int DOUBLE_TYPE = 1;
    private static final int LONG_TYPE = 3;
    private static final int SHORT_TYPE = 5;
    private static final int STRING_TYPE = 6;
    private static final int DATE_TYPE = 7;

    private final String dataTypeName;
    private final ManagerContext managerContext;
    private DataFieldDefinitions definitions;

    public FieldDefinitions(String dataTypeName, ManagerContext managerContext) {
        this.dataTypeName = dataTypeName;
        this.managerContext = managerContext;
    }

    public DataFieldDefinitions getDefinitions() throws ServerException, RemoteException {
        if (definitions == null) {
            definitions = managerContext.getDataMgmtServer().getDataFieldDefManager(managerContext.getUser())
                    .getDataFieldDefinitions(dataTypeName);
        }
        return definitions;
    }

    /** The definition of the field, or null when the data type has no such field. */
    public DataFieldDefinition getDefinition(String dataFieldName) throws ServerException, RemoteException {
        for (DataFieldDefinition def : getDefinitions().getDataFieldDefinitionList()) {
            if (def.dataFieldName != null && def.dataFieldName.equalsIgnoreCase(dataFieldName)) {
                return def;
            }
        }
        return null;
    }

    public boolean isFieldExist(String dataFieldName) throws ServerException, RemoteException {
        return getDefinition(dataFieldName) != null;
    }

    public boolean isStringField(String dataFieldName) throws ServerException, RemoteException {
        return isOfType(dataFieldName, STRING_TYPE);
    }

    public boolean isLongField(String dataFieldName) throws ServerException, RemoteException {
        return isOfType(dataFieldName, LONG_TYPE);
    }

    public boolean isDateField(String dataFieldName) throws ServerException, RemoteException {
        return isOfType(dataFieldName, DATE_TYPE);
    }

    public boolean isDoubleField(String dataFieldName) throws ServerException, RemoteException {
        return isOfType(dataFieldName, DOUBLE_TYPE);
    }

    public boolean isShortField(String dataFieldName) throws ServerException, RemoteException {
        return isOfType(dataFieldName, SHORT_TYPE);
    }

    private boolean isOfType(String dataFieldName, int dataFieldType) throws ServerException, RemoteException {
        DataFieldDefinition def = getDefinition(dataFieldName);
        return def != null && def.dataFieldType == dataFieldType;
    }

    /** A new set of definitions of the same data type without the system-defined fields. */
    public static DataFieldDefinitions getNonSystemFieldDefinitions(DataFieldDefinitions definitions) {
        return FormBuilder.copyAndRemoveSystemFields(definitions);
    }
}
