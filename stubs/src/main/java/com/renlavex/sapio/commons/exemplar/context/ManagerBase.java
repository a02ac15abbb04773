// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapio.commons.exemplar.context;

import com.renlavex.api.datamgmtserver.DataMgmtServer;
import com.renlavex.api.datarecord.DataRecordManager;
import com.renlavex.api.user.User;
import com.renlavex.api.util.ClientCallbackOperations;
import com.renlavex.api.util.ServerException;

import java.rmi.RemoteException;

/** Base of helpers that work on an ExemplarContext; the context comes in through setExemplarContext. */
public abstract class ManagerBase {

    protected ExemplarContext exemplarContext;
    protected User user;
    protected ClientCallbackOperations clientCallback;
    protected DataMgmtServer dataMgmtServer;
    protected DataRecordManager dataRecordManager;

    public void setExemplarContext(ExemplarContext exemplarContext) {
        this.exemplarContext = exemplarContext;
        this.user = exemplarContext.getUser();
        this.clientCallback = exemplarContext.getClientCallback();
        this.dataMgmtServer = exemplarContext.getDataMgmtServer();
        this.dataRecordManager = exemplarContext.getDataRecordManager();
    }

    public ExemplarContext getExemplarContext() {
        return exemplarContext;
    }

    protected <T> T getInstance(Class<T> type) {
        return exemplarContext.getInstance(type);
    }

    protected void displayError(String message, Throwable error) throws ServerException, RemoteException {
        clientCallback.displayError(message + error);
    }

    protected void logError(String message, Throwable error) {
        exemplarContext.getLogger().error(message, error);
    }
}
