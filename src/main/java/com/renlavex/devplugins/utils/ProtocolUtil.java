package com.renlavex.devplugins.utils;

import com.google.common.collect.Lists;
import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.eln.experimententry.ExperimentEntry;
import com.renlavex.api.eln.notebookexperiment.NotebookExperiment;
import com.renlavex.api.eln.notebookexperiment.TemplateExperimentInfo;
import com.renlavex.api.eln.notebookmanager.NotebookExperimentManager;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.plugin.directive.HomepageDirective;
import com.renlavex.api.user.User;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.sapio.commons.exemplar.procedural.elements.Protocol;
import com.renlavex.sapio.commons.exemplar.procedural.elements.Step;

import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Static helpers for protocols, steps and notebook experiments; not instantiable.
 */
public class ProtocolUtil
{
  private ProtocolUtil()
  {
    // Disallow instantiation.
  }

  /**
   * @param stepName The name of the step to get.
   * @param protocol The protocol to search.
   * @return The entry/step with the given name.  null if no step/entry has the given name.
   */
  public static Step getStep(String stepName, Protocol protocol) throws Exception
  {
    // This is a linear scan where the first step with a matching name wins. The comparison is
    // null-safe, so a null stepName matches a step whose name is null.
    for (Step step : protocol.getStepList())
    {
      if (StringUtils.equals(stepName, step.getName()))
      {
        return step;
      }
    }

    return null;
  }

  /**
   * @param stepName The name of the step fetch.
   * @param protocol The protocol to search.
   * @param exceptionSupplier The supplier of the exception to throw if stepName cannot be found.
   * @return The entry/step
   */
  public static <X extends Throwable> Step getStep(String stepName, Protocol protocol, Supplier<X> exceptionSupplier) throws Exception, X
  {
    // The supplier is invoked only when no step matches.
    Step step = getStep(stepName, protocol);

    if (step == null)
    {
      throw exceptionSupplier.get();
    }

    return step;
  }

  /**
   * @param stepName The name of the step to fetch.
   * @param protocol The protocol to search.
   * @return The step.
   * @throws Exception If the entry was not found or some other exception occurs.
   */
  public static Step getStepOrThrowException(String stepName, Protocol protocol) throws Exception
  {
    Step step = getStep(stepName, protocol);

    if (step == null)
    {
      throw new IllegalStateException("Could not find entry \"" + stepName + "\".");
    }

    return step;
  }

  /**
   * Stores changes made to the Protocol.
   * @param protocol The Protocol.
   * @param updatedSteps the steps to set as the experiment's entries.  May be null to keep the current entries.
   */
  public static void saveChanges(Protocol protocol, Iterable<Step> updatedSteps, ExemplarContext exemplarContext) throws Exception
  {
    // The order of updatedSteps becomes the entry order. Every step's source must be an
    // ExperimentEntry, or the cast fails. storeChanges runs whether or not the entries were
    // replaced.
    if (updatedSteps != null)
    {
      NotebookExperiment notebookExperiment = (NotebookExperiment)protocol.getSource();
      List<ExperimentEntry> entries = Lists.newArrayList(updatedSteps).stream().map(x -> (ExperimentEntry)x.getSource()).collect(Collectors.toList());
      notebookExperiment.setExperimentEntryList(entries, exemplarContext.getUser());
    }

    protocol.storeChanges();
  }

  public static TemplateExperimentInfo getExperimentTemplateForName(String templateName, ExemplarContext exemplarContext) throws Exception
  {
    User user = exemplarContext.getUser();
    NotebookExperimentManager notebookExperimentManager = exemplarContext.getDataMgmtServer().getNotebookExperimentManager(user);
    TemplateExperimentInfo template = null;
    // Keep the highest version among the matching templates
    for (TemplateExperimentInfo experimentInfo : notebookExperimentManager.getTemplateExperimentInfoList(user))
    {
      // Each template's name is compared to templateName exactly, character for character.
      // The strict comparison keeps the first template seen when versions tie. A null templateName
      // throws a NullPointerException, and no match returns null.
      if (templateName.equals(experimentInfo.getTemplateName()) &&
          (template == null || template.getTemplateVersion() < experimentInfo.getTemplateVersion()))
      {
        template = experimentInfo;
      }
    }
    return template;
  }

  /**
   * Active statuses are "New", "None" and "Unlocked".
   */
  public static boolean isActiveStatus(NotebookExperiment.NotebookExperimentStatus status)
  {
    // The constants call equals, so a null status gives false rather than throwing.
    return (NotebookExperiment.NotebookExperimentStatus.New.equals(status) ||
        NotebookExperiment.NotebookExperimentStatus.None.equals(status) ||
        NotebookExperiment.NotebookExperimentStatus.UnlockedChangesRequired.equals(status) ||
        NotebookExperiment.NotebookExperimentStatus.UnlockedElnAdministrator.equals(status));
  }

  /**
   * Complete statuses are "Completed" and "CompletedApproved".
   */
  public static boolean isCompleteStatus(NotebookExperiment.NotebookExperimentStatus status)
  {
    return (NotebookExperiment.NotebookExperimentStatus.Completed.equals(status) ||
        NotebookExperiment.NotebookExperimentStatus.CompletedApproved.equals(status));
  }

  /**
   * Stores the protocol's experiment and its records, then returns to the home page.
   *
   * @param protocol The current Protocol exemplar.
   * @param exemplarContext The context containing needed API objects.
   * @return The result directing to the home page.
   */
  public static PluginResult exitProtocolToHomepage(Protocol protocol, ExemplarContext exemplarContext) throws Exception
  {
    NotebookExperiment notebookExperiment = (NotebookExperiment) protocol.getSource();
    NotebookExperimentManager notebookExperimentManager = exemplarContext.getInstance(NotebookExperimentManager.class);
    // Without a client callback, null is passed in place of the RMI callback.
    notebookExperimentManager.storeNotebookExperimentAndRecords(notebookExperiment, "Exiting Experiment.",
      exemplarContext.getClientCallback() == null ? null : exemplarContext.getClientCallback().getClientCallbackRMI(), exemplarContext.getUser());

    return new PluginResult(true, new HomepageDirective());
  }

  public static void storeEnbDataTypeDef(DataTypeDefinition dataTypeDefinition, ExemplarContext exemplarContext)
    throws Exception
  {
    // Resolves the protocol currently active in the context, then stores through its notebook
    // experiment.
    storeEnbDataTypeDef((Protocol)Protocol.ACTIVE_PROTOCOL.get(exemplarContext), dataTypeDefinition, exemplarContext);
  }

  public static void storeEnbDataTypeDef(Protocol protocol, DataTypeDefinition dataTypeDefinition, ExemplarContext exemplarContext)
        throws Exception
  {
    NotebookExperiment notebookExperiment = (NotebookExperiment)protocol.getSource();

    storeEnbDataTypeDef(notebookExperiment, dataTypeDefinition, exemplarContext);
  }

  public static void storeEnbDataTypeDef(NotebookExperiment notebookExperiment,
      DataTypeDefinition dataTypeDefinition, ExemplarContext exemplarContext) throws Exception
  {
    notebookExperiment.storeEnbDataTypeDefinition(dataTypeDefinition, exemplarContext.getUser());
  }

  /**
   * The step's protocol source must be a NotebookExperiment and the step's source an
   * ExperimentEntry, or the casts fail.
   */
  public static DataTypeDefinition getEditableDataTypeDefinition(Step step, ExemplarContext exemplarContext) throws Exception
  {
    Protocol protocol = step.getProtocol();
    NotebookExperiment notebookExperiment = (NotebookExperiment) protocol.getSource();
    ExperimentEntry experimentEntry = (ExperimentEntry) step.getSource();

    return getEditableDataTypeDefinition(notebookExperiment, experimentEntry, exemplarContext);
  }

  public static DataTypeDefinition getEditableDataTypeDefinition(NotebookExperiment notebookExperiment,
      ExperimentEntry experimentEntry, ExemplarContext exemplarContext) throws Exception
  {
    return notebookExperiment.getEditableEnbDataTypeDefinition(experimentEntry, exemplarContext.getUser());
  }
}
