// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapioutils.shared.managers;

import java.rmi.RemoteException;
import java.util.List;

import com.renlavex.api.datamgmtserver.DataMgmtServer;
import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.datarecord.DataRecordManager;
import com.renlavex.api.eln.experimententry.ExperimentEntry;
import com.renlavex.api.eln.notebookexperiment.NotebookExperiment;
import com.renlavex.api.user.User;
import com.renlavex.api.util.ClientCallbackOperations;
import com.renlavex.api.util.ServerException;
import com.renlavex.api.workflow.ActiveTask;
import com.renlavex.api.workflow.ActiveWorkflow;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;

/**
 * Base of managers and tools: created with no arguments, then given its context through
 * setManagerContext, which copies the context's handles into the protected fields.
 */
public abstract class ManagerBase {

    protected ManagerContext managerContext;
    protected User user;
    protected ClientCallbackOperations clientCallback;
    protected DataMgmtServer dataMgmtServer;
    protected DataRecordManager dataRecordManager;
    protected NotebookExperiment notebookExperiment;
    protected ExperimentEntry experimentEntry;
    protected DataRecord dataRecord;
    protected List<DataRecord> dataRecordList;
    protected ActiveWorkflow activeWorkflow;
    protected ActiveTask activeTask;
    protected String dataTypeName;

    public void setManagerContext(ManagerContext managerContext) {
        this.managerContext = managerContext;
        if (managerContext == null) {
            user = null;
            clientCallback = null;
            dataMgmtServer = null;
            dataRecordManager = null;
            notebookExperiment = null;
            experimentEntry = null;
            dataRecord = null;
            dataRecordList = null;
            activeWorkflow = null;
            activeTask = null;
            dataTypeName = null;
            return;
        }
        user = managerContext.getUser();
        clientCallback = managerContext.getClientCallback();
        dataMgmtServer = managerContext.getDataMgmtServer();
        dataRecordManager = managerContext.getDataRecordManager();
        notebookExperiment = managerContext.getNotebookExperiment();
        experimentEntry = managerContext.getExperimentEntry();
        dataRecord = managerContext.getDataRecord();
        dataRecordList = managerContext.getDataRecordList();
        activeWorkflow = managerContext.getActiveWorkflow();
        activeTask = managerContext.getActiveTask();
        dataTypeName = managerContext.getDataTypeName();
    }

    public ExemplarContext getExemplarContext() {
        return managerContext.getExemplarContext();
    }

    public <T> T getManager(Class<T> managerClass) {
        return managerContext.getManager(managerClass);
    }

    protected void displayInfo(String message) throws ServerException, RemoteException {
        clientCallback.displayInfo(message);
    }

    protected void displayWarning(String message) throws ServerException, RemoteException {
        clientCallback.displayWarning(message);
    }

    protected void displayError(String message) throws ServerException, RemoteException {
        clientCallback.displayError(message);
    }

    protected void displayError(String message, Throwable error) throws ServerException, RemoteException {
        logError(message, error);
        clientCallback.displayError(error == null ? message : message + error);
    }

    protected void logInfo(String message) throws ServerException {
        managerContext.getPluginLogger().logInfo(message);
    }

    protected void logError(String message) throws ServerException {
        managerContext.getPluginLogger().logError(message);
    }

    protected void logError(String message, Throwable error) throws ServerException {
        managerContext.getPluginLogger().logError(message, error);
    }

    protected void logError(Throwable error) throws ServerException {
        managerContext.getPluginLogger().logError(error);
    }
}
