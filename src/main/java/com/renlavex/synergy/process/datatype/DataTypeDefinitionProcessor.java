/*
 * Applies one data type definition change to the system. The change is first split into its own
 * attributes and its nested sub-changes, then dispatched by change type to create, update or
 * delete the definition. Creating and updating share the same two steps: attributes are copied
 * onto the definition, then the sub-changes are passed to the inherited handling with that
 * definition. An update aimed at a type that does not exist is reported to the client and skipped,
 * so processing continues instead of failing.
 */
package com.renlavex.synergy.process.datatype;

import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.util.ServerException;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.synergy.pojo.change.SynergyChange;
import com.renlavex.synergy.process.BaseDataTypeDefinitionProcessor;
import com.renlavex.synergy.process.FullChangeInfo;

import java.rmi.RemoteException;

public class DataTypeDefinitionProcessor extends BaseDataTypeDefinitionProcessor {

  public DataTypeDefinitionProcessor(ExemplarContext exemplarContext) throws Throwable {
    super(exemplarContext);
  }

  @Override
  protected void applyChangesFromPojos(SynergyChange change) throws Throwable {
    FullChangeInfo fullChangeInfo = separateSubChangesAndAttributes(change);
    switch (fullChangeInfo.getChangeType()) {
      case NEW :
        addNewDataType(fullChangeInfo);
        break;
      case CHANGED :
        applyChangeToDataType(change, fullChangeInfo);
        break;
      case DELETED :
        deleteDataType(fullChangeInfo);
        break;
      // Any other change type is ignored without error.
      default :
        // Do nothing
        break;
    }
  }

  private void deleteDataType(FullChangeInfo fullChangeInfo) throws RemoteException, ServerException {
    DataTypeDefinition typeDefToDelete = typeMan.getDataTypeDefinition(fullChangeInfo.getObjectName());
    typeMan.deleteDataTypeDefinition(user, typeDefToDelete);
  }

  private void addNewDataType(FullChangeInfo fullChangeInfo) throws Throwable {
    DataTypeDefinition newTypeDef = typeMan.createDataTypeDefinition(user, fullChangeInfo.getObjectName());
    setAttributesOnTypeDef(newTypeDef, fullChangeInfo.getAttributes());
    // Sub-changes are handled only after the new definition exists and has its attributes set.
    handleSubChanges(fullChangeInfo.getSubChangesByType(), newTypeDef);
  }

  private void applyChangeToDataType(SynergyChange change, FullChangeInfo fullChangeInfo) throws Throwable {
    DataTypeDefinition typeDef = typeMan.getDataTypeDefinition(fullChangeInfo.getObjectName());
    if (typeDef == null) {
      exemplarContext.getClientCallback().displayInfo("Data type " + fullChangeInfo.getObjectName() + " does not exist in the system! Skipping change: " + change);
      return;
    }
    setAttributesOnTypeDef(typeDef, fullChangeInfo.getAttributes());
    handleSubChanges(fullChangeInfo.getSubChangesByType(), typeDef);
  }

}
