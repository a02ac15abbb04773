/*
 * Applies DataFieldAccess changes to a user group, one change at a time. Each change is split by
 * the inherited separateSubChangesAndAttributes into attributes and sub-changes, and any
 * sub-change is rejected. A NEW change builds one field access record and stores it, together with
 * the data type's existing records, through groupMan. A CHANGED change finds an existing record by
 * its "<dataType>:::<field>" object name and sets one access flag. Deletions are refused, since
 * they belong to removing the data type.
 */
package com.renlavex.synergy.process.group;

import com.renlavex.api.access.DataFieldAccess;
import com.renlavex.api.user.UserGroup;
import com.renlavex.api.util.ServerException;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.synergy.pojo.change.SynergyChange;
import com.renlavex.synergy.process.FullChangeInfo;
import com.renlavex.synergy.process.SynergyChangeProcessor;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DataFieldAccessProcessor extends SynergyChangeProcessor {
    protected DataFieldAccessProcessor(ExemplarContext exemplarContext) throws Throwable {
        super(exemplarContext);
    }

    /**
     * UserGroupProcessor calls this after the group has been committed. A change that throws stops
     * the loop, and changes processed before it are already stored.
     */
    public void setDataFieldAccess(UserGroup group, Collection<SynergyChange> dataFieldAccessChanges) throws ServerException, RemoteException {
        for (SynergyChange change : dataFieldAccessChanges) {
            FullChangeInfo fullChangeInfo = separateSubChangesAndAttributes(change);
            Map<String, Object> attributes = fullChangeInfo.getAttributes();
            if (!fullChangeInfo.getSubChangesByType().isEmpty()) {
                throw new IllegalStateException("Shouldn't have subTypes under DataFieldAccess");
            }
            switch (fullChangeInfo.getChangeType()) {
                case NEW: {
                    String dataTypeName = (String) attributes.get("DataTypeName");
                    String dataFieldName = (String) attributes.get("DataFieldName");
                    // The existing records are copied into a mutable set so the new record can
                    // join them, and the data type's whole list is written back in one store call.
                    Set<DataFieldAccess> dataFieldAccessSet = new HashSet<>(group.getDataFieldAccessList(dataTypeName));
                    // A missing or null ReadAccess or WriteAccess attribute yields null here. The
                    // matching setAccess call below is then skipped, so that flag keeps whatever
                    // value a new DataFieldAccess starts with.
                    Boolean readGrant = getBooleanAttributeValue(attributes.get("ReadAccess"));
                    Boolean writeGrant = getBooleanAttributeValue(attributes.get("WriteAccess"));
                    DataFieldAccess dataFieldAccess = new DataFieldAccess(group.getGroupId(), dataTypeName, dataFieldName);
                    // access id 0 is read, 1 is write
                    if (readGrant != null) {
                        dataFieldAccess.setAccess(0, readGrant);
                    }
                    if (writeGrant != null) {
                        dataFieldAccess.setAccess(1, writeGrant);
                    }
                    dataFieldAccessSet.add(dataFieldAccess);
                    groupMan.storeDataFieldAccess(group, dataTypeName, new ArrayList<>(dataFieldAccessSet), user);
                }
                break;
                case CHANGED: {
                    // changed object name is "<dataType>:::<field>"
                    String[] split = change.getChangedObjectName().split(":::");
                    String changedDataTypeName = split[0];
                    String changedFieldName = split[1];
                    List<DataFieldAccess> fieldAccessList = group.getDataFieldAccessList(changedDataTypeName);
                    for (DataFieldAccess fieldAccess : fieldAccessList) {
                        if (fieldAccess.getDataFieldName().equals(changedFieldName)) {
                            // Only the one attribute named by the change is applied. Any attribute
                            // name other than ReadAccess or WriteAccess sets nothing, but the list
                            // is still stored.
                            String alteredAccessType = change.getChangedAttributeName();
                            Boolean newValue = getBooleanAttributeValue(change.getNewAttributeValue());
                            if (alteredAccessType.equals("ReadAccess")) {
                                fieldAccess.setAccess(0, newValue);
                            } else if (alteredAccessType.equals("WriteAccess")) {
                                fieldAccess.setAccess(1, newValue);
                            }
                            // The full list for the data type is stored, so the record edited
                            // inside it is saved together with the unchanged records.
                            groupMan.storeDataFieldAccess(group, changedDataTypeName, fieldAccessList, user);
                        }
                    }
                }
                break;
                case DELETED: {
                    throw new IllegalStateException("Deleting DataFieldAccess should be covered by deleting a data type");
                }
            }
        }
    }
}
