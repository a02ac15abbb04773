/*
 * Rewrites a user group's per-data-type layout assignments from a batch of UserGroupDataTypeLayout
 * changes. The group's layout map is read once. Each change is decoded by extractAttributes into
 * the dataTypeName and dataTypeLayout fields and applied to the map in place. After the loop, the
 * map is written back with a single setDataTypeLayoutMap call.
 */
package com.renlavex.synergy.process.group;

import com.renlavex.api.user.UserGroup;
import com.renlavex.api.util.ServerException;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.synergy.pojo.change.SynergyChange;
import com.renlavex.synergy.process.FullChangeInfo;
import com.renlavex.synergy.process.SynergyChangeProcessor;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Map;

public class UserGroupDataTypeLayoutProcessor extends SynergyChangeProcessor {
    private String dataTypeName;
    private String dataTypeLayout;

    protected UserGroupDataTypeLayoutProcessor(ExemplarContext exemplarContext) throws Throwable {
        super(exemplarContext);
    }

    public void setLayouts(UserGroup group, Collection<SynergyChange> dataTypeLayouts) throws RemoteException, ServerException {
        Map<String, String> dataTypeLayoutMap = group.getDataTypeLayoutMap();
        for (SynergyChange layoutChange : dataTypeLayouts) {
            extractAttributes(layoutChange);
            switch (layoutChange.getChangeType()) {
                case NEW:
                case CHANGED: {
                    // NEW and CHANGED both overwrite the data type's entry with the layout name.
                    // DELETED removes the entry by data type name only and ignores any layout
                    // value.
                    dataTypeLayoutMap.put(dataTypeName, dataTypeLayout);
                }
                break;
                case DELETED: {
                    dataTypeLayoutMap.remove(dataTypeName);
                }
            }
        }
        // The map is written back even when the collection is empty, in which case it is unchanged
        // from when it was read.
        group.setDataTypeLayoutMap(dataTypeLayoutMap, user);
    }

    /**
     * This must run before setLayouts reads the fields, since it replaces both for the current
     * change. A missing attribute leaves its field null.
     */
    public void extractAttributes(SynergyChange layoutChange) {
        FullChangeInfo fullChangeInfo = separateSubChangesAndAttributes(layoutChange);
        Map<String, Object> attributes = fullChangeInfo.getAttributes();
        if (!fullChangeInfo.getSubChangesByType().isEmpty()) {
            throw new IllegalStateException("There should be no subTypes under UserGroupDataTypeLayout");
        }
        dataTypeName = (String) attributes.get("DataTypeName");
        dataTypeLayout = (String) attributes.get("LayoutName");
    }
}
