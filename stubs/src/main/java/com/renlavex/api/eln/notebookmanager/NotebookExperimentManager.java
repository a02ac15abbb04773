// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.eln.notebookmanager;

import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.eln.notebookexperiment.NotebookExperiment;
import com.renlavex.api.eln.notebookexperiment.NotebookExperimentInfo;
import com.renlavex.api.eln.notebookexperiment.TemplateExperiment;
import com.renlavex.api.eln.notebookexperiment.TemplateExperimentInfo;
import com.renlavex.api.user.User;
import com.renlavex.api.util.ClientCallbackRMI;

import java.util.List;

/** The notebook experiments and templates of the system. */
public interface NotebookExperimentManager {

    boolean isENotebookLicensed();

    List<NotebookExperimentInfo> getNotebookExperimentInfoList(User user);

    NotebookExperiment getNotebookExperiment(Long notebookExperimentId, User user);

    /** The experiment whose experiment record has the given record id, or null. */
    NotebookExperiment getNotebookExperimentByRecordId(Long recordId, User user);

    NotebookExperiment createNotebookExperiment(String notebookExperimentName, TemplateExperiment template,
            DataRecord parentRecord, User user);

    /** A new experiment from the given template, or a blank one when the template is null. */
    NotebookExperiment createNotebookExperiment(String notebookExperimentName, TemplateExperiment template, User user);

    void storeNotebookExperiment(NotebookExperiment notebookExperiment, ClientCallbackRMI clientCallback, User user);

    void storeNotebookExperimentAndRecords(NotebookExperiment notebookExperiment, String reason,
            ClientCallbackRMI clientCallback, User user);

    void deleteNotebookExperiment(NotebookExperiment notebookExperiment, User user);

    List<TemplateExperimentInfo> getTemplateExperimentInfoList(User user);

    /** The latest version of each template. */
    List<TemplateExperimentInfo> getLatestTemplateExperimentInfoList(User user);

    /** The active templates. */
    List<TemplateExperimentInfo> getActiveTemplateExperimentInfo(User user);

    TemplateExperiment getTemplateExperiment(Long templateId, User user);

    /** A new template made from the given experiment. */
    TemplateExperiment createTemplateExperiment(String templateName, String templateDescription,
            NotebookExperiment notebookExperiment, User user);

    /** A new version of the given template; the given one stays as the previous version. */
    TemplateExperiment createNewTemplateVersion(TemplateExperiment templateExperiment, User user);

    /** Rebuilds the source template of the given experiment from the experiment. */
    TemplateExperiment updateTemplateExperiment(NotebookExperiment notebookExperiment, User user);

    void storeTemplateExperiment(TemplateExperiment templateExperiment, User user);

    void deleteTemplateExperiment(TemplateExperiment templateExperiment, User user);
}
