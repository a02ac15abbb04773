// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapio.commons.exemplar.plugin.veloxplugin;

import com.renlavex.api.datamgmtserver.DataMgmtServer;
import com.renlavex.api.datarecord.DataRecordManager;
import com.renlavex.api.eln.notebookmanager.NotebookExperimentManager;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.plugin.invocation.context.VeloxServerPluginContext;
import com.renlavex.api.servermanager.DataTypeManager;
import com.renlavex.api.user.User;
import com.renlavex.api.util.ClientCallbackOperations;
import com.renlavex.api.util.ServerException;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.sapio.commons.exemplar.recordmodel.main.RecordModelManager;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.RecordModelInstanceManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.rmi.RemoteException;

/**
 * Base of the typed server plug-ins (selection lists, action menu items). The host hands it the
 * ExemplarContext, then calls runPlugin with the invocation context.
 */
public abstract class ExemplarVeloxServerPlugin<T extends VeloxServerPluginContext> {

    protected ExemplarContext exemplarContext;
    protected User user;
    protected ClientCallbackOperations clientCallback;
    protected DataMgmtServer dataMgmtServer;
    protected DataRecordManager dataRecordManager;
    protected RecordModelManager recMan;
    protected RecordModelInstanceManager instMan;
    protected NotebookExperimentManager experimentManager;
    protected DataTypeManager dtMan;

    public void setExemplarContext(ExemplarContext exemplarContext) {
        this.exemplarContext = exemplarContext;
        this.user = exemplarContext.getUser();
        this.clientCallback = exemplarContext.getClientCallback();
        this.dataMgmtServer = exemplarContext.getDataMgmtServer();
        this.dataRecordManager = exemplarContext.getDataRecordManager();
        this.recMan = exemplarContext.getInstance(RecordModelManager.class);
        this.instMan = recMan.getInstanceManager();
        this.experimentManager = exemplarContext.getInstance(NotebookExperimentManager.class);
        this.dtMan = exemplarContext.getInstance(DataTypeManager.class);
    }

    public PluginResult runPlugin(T context) throws Throwable {
        return run(context);
    }

    protected abstract PluginResult run(T context) throws Throwable;

    protected <I> I getInstance(Class<I> type) {
        return exemplarContext.getInstance(type);
    }

    protected void displayInfo(String message) throws ServerException, RemoteException {
        clientCallback.displayInfo(message);
    }

    protected void displayWarning(String message) throws ServerException, RemoteException {
        clientCallback.displayWarning(message);
    }

    /** The bytes of a class-path resource (e.g. an icon), or null if there is no such resource. */
    protected byte[] getIcon(String resourcePath) {
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(resourcePath)) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
