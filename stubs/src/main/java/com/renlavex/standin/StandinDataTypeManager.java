// Part of the stand-in for the LIMS host: the data type definitions of the in-memory system.
package com.renlavex.standin;

import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.datatype.TemporaryDataType;
import com.renlavex.api.datatype.datatypelayout.DataFormComponent;
import com.renlavex.api.datatype.datatypelayout.DataTypeLayout;
import com.renlavex.api.datatype.datatypelayout.DataTypeTabDefinition;
import com.renlavex.api.datatype.fielddefinition.FieldDefinitionPosition;
import com.renlavex.api.servermanager.DataTypeManager;
import com.renlavex.api.user.User;

import java.util.ArrayList;
import java.util.List;

/**
 * The system's data type definitions. Definitions are the system's own objects, so a change made
 * on one is seen at once; storing one that is not in the system adds it.
 */
class StandinDataTypeManager implements DataTypeManager {
    private final StandinSystem system;
    private final User user;
    /** Types created through this manager, stored by storeDataTypeDefinitions. */
    private final List<DataTypeDefinition> created = new ArrayList<>();

    StandinDataTypeManager(StandinSystem system, User user) {
        this.system = system;
        this.user = user;
    }

    @Override
    public DataTypeDefinition getDataTypeDefinition(String dataTypeName) {
        return dataTypeName == null ? null : system.dataTypes.values().stream()
                .filter(type -> type.getDataTypeName().equalsIgnoreCase(dataTypeName)).findFirst().orElse(null);
    }

    @Override
    public List<DataTypeDefinition> getDataTypeDefinitionList() {
        return new ArrayList<>(system.dataTypes.values());
    }

    @Override
    public List<String> getDataTypeNameList() {
        return new ArrayList<>(system.dataTypes.keySet());
    }

    @Override
    public String getDisplayName(String dataTypeName) {
        DataTypeDefinition type = getDataTypeDefinition(dataTypeName);
        return type == null ? null : type.getDisplayName(user);
    }

    @Override
    public String getPluralDisplayName(String dataTypeName) {
        DataTypeDefinition type = getDataTypeDefinition(dataTypeName);
        return type == null ? null : type.getPluralDisplayName(user);
    }

    @Override
    public DataTypeDefinition createDataTypeDefinition(User user, String dataTypeName) {
        DataTypeDefinition type = new DataTypeDefinition(system.nextId++, dataTypeName);
        type.setDataTypeLookup(system.dataTypes::get);
        giveDefaultLayout(type);
        created.add(type);
        return type;
    }

    /** The layout a new data type starts with: one tab, one form that places RecordId. */
    private static void giveDefaultLayout(DataTypeDefinition type) {
        DataTypeLayout layout = new DataTypeLayout("Default", "Default", "");
        layout.setDefaultLayout(true);
        DataTypeTabDefinition tab = new DataTypeTabDefinition("Main", "Main");
        DataFormComponent form = new DataFormComponent("MainForm", "Main");
        form.setFieldDefinitionPosition(new FieldDefinitionPosition("RecordId"));
        tab.setDataTypeLayoutComponent(form);
        layout.setDataTypeTabDefinition(tab);
        type.setDataTypeLayout(layout, null);
    }

    @Override
    public DataTypeDefinition createDataTypeDefinition(User user, TemporaryDataType temporaryDataType) {
        DataTypeDefinition type = createDataTypeDefinition(user, temporaryDataType.getDataTypeName());
        type.setDisplayName(temporaryDataType.getDisplayName(), user);
        type.setVeloxFieldDefinitionList(temporaryDataType.getVeloxFieldDefinitionList(), user);
        return type;
    }

    @Override
    public void storeDataTypeDefinition(User user, DataTypeDefinition dataTypeDefinition) {
        system.dataTypes.put(dataTypeDefinition.getDataTypeName(), dataTypeDefinition);
    }

    @Override
    public void storeDataTypeDefinitions(User user) {
        // definitions are the system's own objects: their changes are already stored; new ones are added
        created.forEach(type -> system.dataTypes.put(type.getDataTypeName(), type));
    }

    @Override
    public void deleteDataTypeDefinition(User user, DataTypeDefinition dataTypeDefinition) {
        system.dataTypes.remove(dataTypeDefinition.getDataTypeName());
        system.records.values().removeIf(record -> record.getDataTypeName().equals(dataTypeDefinition.getDataTypeName()));
    }

    /** The stand-in licenses no data type designer. */
    @Override
    public boolean isDataTypeDesignerLicensed() {
        return false;
    }
}
