// Part of the stand-in for the LIMS host: what the host hands a running plug-in.
package com.renlavex.standin;

import com.renlavex.accessionservice.AccessionServiceBasicManager;
import com.renlavex.api.datamgmtserver.DataMgmtServer;
import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.datarecord.DataRecordManager;
import com.renlavex.api.eln.experimententry.ExperimentEntry;
import com.renlavex.api.eln.notebookexperiment.NotebookExperiment;
import com.renlavex.api.plugin.invocation.context.ActionMenuContext;
import com.renlavex.api.plugin.invocation.context.FormToolbarContext;
import com.renlavex.api.plugin.invocation.context.OnFormToolbarContext;
import com.renlavex.api.user.User;
import com.renlavex.api.util.ClientCallbackOperations;
import com.renlavex.api.workflow.ActiveTask;
import com.renlavex.api.workflow.ActiveWorkflow;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.sapio.commons.exemplar.context.singleton.SingletonManager;
import com.renlavex.sapio.commons.exemplar.recordmodel.ancestor.RecordModelExemplarAncestorManager;
import com.renlavex.sapio.commons.exemplar.recordmodel.main.RecordModelManager;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.RecordModelInstanceManager;
import com.renlavex.sapio.commons.exemplar.recordmodel.relationship.RecordModelRelationshipManager;
import com.renlavex.sapio.commons.exemplar.recordmodel.transaction.RecordModelTransactionManager;
import com.renlavex.sapioutils.shared.managers.ManagerContext;
import com.renlavex.sapioutils.shared.managers.PluginLogger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The context of one plug-in run (also the action-menu and form-toolbar invocation the host hands
 * such a plug-in): user, dialogs, server, selection, and one instance per run of
 * each manager or helper class asked for. A server manager comes from the server for the user; any
 * other class is created with its (ManagerContext), (ExemplarContext) or no-argument constructor
 * and, where it has one, given this context through setManagerContext or setExemplarContext.
 */
public class StandinContext implements ManagerContext, ExemplarContext, SingletonManager, PluginLogger,
        com.renlavex.sapio.commons.exemplar.context.plugin.ExemplarPluginContext, ActionMenuContext, FormToolbarContext,
        OnFormToolbarContext {
    static {
        // the plug-ins' log goes to the console; no logging back end is part of the stand-in
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
    }

    private static final List<Class<?>> RECORD_MODEL_TYPES = List.of(RecordModelManager.class, RecordModelInstanceManager.class,
            RecordModelRelationshipManager.class, RecordModelTransactionManager.class, RecordModelExemplarAncestorManager.class);
    final StandinSystem system;
    final StandinServer server;
    final User user;
    final ScriptedClientCallback clientCallback;
    private final Map<Class<?>, Object> instances = new HashMap<>();
    private final Logger logger = LogManager.getLogger("plugin");
    NotebookExperiment notebookExperiment;
    ExperimentEntry experimentEntry;
    List<DataRecord> dataRecordList = new ArrayList<>();
    ActiveWorkflow activeWorkflow;
    ActiveTask activeTask;
    String dataTypeName;

    public StandinContext(StandinServer server, User user, ScriptedClientCallback clientCallback) {
        this.server = server;
        this.system = server.system;
        this.user = user;
        this.clientCallback = clientCallback;
        system.notebooks.open = null;
        StandinRecordModels models = new StandinRecordModels(system);
        RECORD_MODEL_TYPES.forEach(type -> instances.put(type, models));
        instances.put(AccessionServiceBasicManager.class, new StandinAccessionService(system));
    }

    @Override
    public User getUser() {
        return user;
    }

    @Override
    public ClientCallbackOperations getClientCallback() {
        return clientCallback;
    }

    @Override
    public DataMgmtServer getDataMgmtServer() {
        return server;
    }

    @Override
    public DataRecordManager getDataRecordManager() {
        return server.getDataRecordManager(user);
    }

    @Override
    public ExemplarContext getExemplarContext() {
        return this;
    }

    @Override
    public PluginLogger getPluginLogger() {
        return this;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public SingletonManager getSingletonManager() {
        return this;
    }

    @Override
    public <T> T getManager(Class<T> managerClass) {
        return getInstance(managerClass);
    }

    @Override
    public synchronized <T> T getInstance(Class<T> type) {
        Object instance = instances.get(type);
        if (instance == null) {
            instance = create(type);
            instances.put(type, instance);
        }
        return type.cast(instance);
    }

    /** Puts what the host hands the run for this type, e.g. the active Protocol of the open experiment. */
    <T> void setInstance(Class<T> type, T instance) {
        instances.put(type, instance);
    }

    private Object create(Class<?> type) {
        try {
            for (Method getter : DataMgmtServer.class.getMethods()) {
                if (getter.getReturnType() == type) {
                    return getter.getParameterCount() == 0 ? getter.invoke(server) : getter.invoke(server, user);
                }
            }
            for (Constructor<?> constructor : type.getDeclaredConstructors()) {
                Class<?>[] parameters = constructor.getParameterTypes();
                if (parameters.length == 1 && parameters[0].isInstance(this)) {
                    constructor.setAccessible(true);
                    return constructor.newInstance(this);
                }
            }
            if (type.isInterface()) {
                return StandinServer.notYet(type);
            }
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object instance = constructor.newInstance();
            for (Method setter : type.getMethods()) {
                if ((setter.getName().equals("setManagerContext") || setter.getName().equals("setExemplarContext"))
                        && setter.getParameterCount() == 1 && setter.getParameterTypes()[0].isInstance(this)) {
                    setter.invoke(instance, this);
                }
            }
            return instance;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("stand-in: cannot create " + type.getName() + ": " + e, e);
        }
    }

    @Override
    public <T> T wrap(Class<T> contextType) {
        return contextType.cast(this);
    }

    @Override
    public NotebookExperiment getNotebookExperiment() {
        return notebookExperiment;
    }

    @Override
    public ExperimentEntry getExperimentEntry() {
        return experimentEntry;
    }

    @Override
    public DataRecord getDataRecord() {
        return dataRecordList.isEmpty() ? null : dataRecordList.get(0);
    }

    @Override
    public List<DataRecord> getDataRecordList() {
        return dataRecordList;
    }

    @Override
    public ActiveWorkflow getActiveWorkflow() {
        return activeWorkflow;
    }

    @Override
    public ActiveTask getActiveTask() {
        return activeTask;
    }

    @Override
    public String getDataTypeName() {
        return dataTypeName;
    }

    @Override
    public void logInfo(String message) {
        System.out.println("[log] " + message);
    }

    @Override
    public void logError(String message) {
        System.out.println("[log error] " + message);
    }

    @Override
    public void logError(String message, Throwable error) {
        System.out.println("[log error] " + message + ": " + error);
    }

    @Override
    public void logError(Throwable error) {
        System.out.println("[log error] " + error);
    }
}
