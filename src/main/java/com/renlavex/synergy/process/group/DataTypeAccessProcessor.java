/*
 * Grants or revokes data type access for a user group from a batch of DataTypeAccess changes. For
 * each change, extractAccessAttributes fills the instance fields dataTypeName and
 * accessByAccessId, and setDataTypeAccess then reads them. The two calls must therefore run in
 * that order for every change, and overlapping calls on one instance would mix up changes. Access
 * names become numeric ids through accessStringToId or, for a change without nested changes,
 * through a switch that holds the same pairs.
 */
package com.renlavex.synergy.process.group;

import com.renlavex.api.user.UserGroup;
import com.renlavex.api.util.ServerException;
import com.renlavex.sapio.commons.collection.iterable.IterableUtil;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.synergy.pojo.change.SynergyChange;
import com.renlavex.synergy.process.SynergyChangeProcessor;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.BooleanUtils;

public class DataTypeAccessProcessor extends SynergyChangeProcessor {

    /**
     * Maps change attribute names to the ids passed to grantDataTypeAccess and
     * revokeDataTypeAccess. Names that are not in this map are ignored for nested changes.
     */
    private final static Map<String, Integer> accessStringToId;

    static {
        accessStringToId = new HashMap<>();
        accessStringToId.put("CreateAccess", 4);
        accessStringToId.put("ReadAccess", 0);
        accessStringToId.put("WriteAccess", 1);
        accessStringToId.put("RelationAccess", 7);
        accessStringToId.put("ReportAccess", 3);
        accessStringToId.put("DeleteAccess", 2);
    }

    String dataTypeName = "";
    Map<Integer, Boolean> accessByAccessId;

    protected DataTypeAccessProcessor(ExemplarContext exemplarContext) throws Throwable {
        super(exemplarContext);
    }


    public void setDataTypeAccess(UserGroup group, Collection<SynergyChange> dataTypeAccessSynergyChanges) throws RemoteException, ServerException {
        for (SynergyChange dataTypeAccessSynergyChange : dataTypeAccessSynergyChanges) {
            extractAccessAttributes(dataTypeAccessSynergyChange);
            for (Map.Entry<Integer, Boolean> accessIdToAccess : accessByAccessId.entrySet()) {
                Boolean allowAccess = accessIdToAccess.getValue();
                Integer accessTypeId = accessIdToAccess.getKey();

                // isTrue treats null as false, so an access value that does not read as a boolean
                // revokes that access rather than leaving it alone. For example, {0: true, 1:
                // null} grants id 0 and revokes id 1.
                if (BooleanUtils.isTrue(allowAccess)) {
                    group.grantDataTypeAccess(user, dataTypeName, accessTypeId);
                } else {
                    group.revokeDataTypeAccess(user, dataTypeName, accessTypeId);
                }
            }
        }
    }

    private void extractAccessAttributes(SynergyChange change) {
        dataTypeName = change.getChangedObjectName();
        List<SynergyChange> nestedChanges = change.getNestedChanges();

        // A fresh map for each change keeps ids from an earlier change from being applied again to
        // this change's data type.
        accessByAccessId = new HashMap<>();

        // A change with nested changes carries one attribute per nested change. Unknown names are
        // skipped here, whereas the single-attribute form below throws on them.
        if (!IterableUtil.isBlank(nestedChanges)) {
            for (SynergyChange nestedChange : nestedChanges) {
                String accessTypeName = nestedChange.getChangedAttributeName();
                Integer accessId = accessStringToId.get(accessTypeName);
                if (accessId != null) {
                    Boolean access = getBooleanAttributeValue(nestedChange.getNewAttributeValue());
                    accessByAccessId.put(accessId, access);
                }
            }
        } else {
            int accessID;
            switch (change.getChangedAttributeName()) {
                case "ReadAccess":
                    accessID = 0;
                    break;
                case "WriteAccess":
                    accessID = 1;
                    break;
                case "DeleteAccess":
                    accessID = 2;
                    break;
                case "ReportAccess":
                    accessID = 3;
                    break;
                case "CreateAccess":
                    accessID = 4;
                    break;
                case "RelationAccess":
                    accessID = 7;
                    break;
                default:
                    throw new IllegalStateException("Unknown DataTypeAccess id: " + change.getChangedAttributeName());
            }
            // Only one entry is made here. For example, "DeleteAccess" set to true becomes {2:
            // true}.
            accessByAccessId.put(accessID, getBooleanAttributeValue(change.getNewAttributeValue()));
        }
    }

}
