// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapioutils.shared.managers;

import java.rmi.RemoteException;
import java.util.List;

import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.util.ServerException;
import com.renlavex.api.workflow.ActiveTask;

public class TaskUtilManager extends ManagerBase {

    public TaskUtilManager(ManagerContext managerContext) {
        setManagerContext(managerContext);
    }

    /** Detaches the records from the task; the caller commits the task. */
    public static void removeRecordsFromTask(ActiveTask activeTask, List<DataRecord> records)
            throws ServerException, RemoteException {
        activeTask.removeTaskAttachments(DataRecordUtilManager.getRecordIds(records));
    }
}
