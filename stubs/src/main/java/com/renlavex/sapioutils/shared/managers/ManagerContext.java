// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapioutils.shared.managers;

import java.util.List;

import com.renlavex.api.datamgmtserver.DataMgmtServer;
import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.datarecord.DataRecordManager;
import com.renlavex.api.eln.experimententry.ExperimentEntry;
import com.renlavex.api.eln.notebookexperiment.NotebookExperiment;
import com.renlavex.api.user.User;
import com.renlavex.api.util.ClientCallbackOperations;
import com.renlavex.api.workflow.ActiveTask;
import com.renlavex.api.workflow.ActiveWorkflow;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;

/** What a running plug-in knows: its user, dialogs, server, selection and managers. */
public interface ManagerContext {

    User getUser();

    ClientCallbackOperations getClientCallback();

    DataMgmtServer getDataMgmtServer();

    DataRecordManager getDataRecordManager();

    ExemplarContext getExemplarContext();

    PluginLogger getPluginLogger();

    /** The shared instance of a manager or helper class for this context. */
    <T> T getManager(Class<T> managerClass);

    NotebookExperiment getNotebookExperiment();

    ExperimentEntry getExperimentEntry();

    DataRecord getDataRecord();

    List<DataRecord> getDataRecordList();

    ActiveWorkflow getActiveWorkflow();

    ActiveTask getActiveTask();

    String getDataTypeName();
}
