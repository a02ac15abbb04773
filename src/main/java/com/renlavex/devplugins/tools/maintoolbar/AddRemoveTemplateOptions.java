/*
 * Lets a user add key/value option pairs to, or remove option keys from, any number of the latest
 * experiment templates in one pass. run shows three dialogs in order: the add-or-remove choice, a
 * ten-row key/value table, then a table of templates with a Select checkbox. Cancelling, or a
 * blank result at any of these steps, returns an empty result and changes nothing. Rows with a
 * blank key are dropped. Each selected template's option map is then loaded, updated and stored.
 * The two helper methods build the temporary data types that those tables display.
 */
package com.renlavex.devplugins.tools.maintoolbar;

import com.renlavex.api.datatype.TemporaryDataType;
import com.renlavex.api.datatype.fielddefinition.VeloxBooleanFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxLongFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxStringFieldDefinition;
import com.renlavex.api.eln.notebookexperiment.TemplateExperiment;
import com.renlavex.api.eln.notebookexperiment.TemplateExperimentInfo;
import com.renlavex.api.eln.notebookmanager.NotebookExperimentManager;
import com.renlavex.api.plugin.EnbPluginResult;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.util.ServerException;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.sapio.commons.collection.list.ListUtil;
import com.renlavex.sapio.commons.exemplar.definition.form.FormBuilder;
import com.renlavex.sapioutils.shared.managers.ManagerContext;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * This will add options to or remove options from multiple selected templates.
 */
public class AddRemoveTemplateOptions extends DefaultButtonPlugin {

  public AddRemoveTemplateOptions(ManagerContext managerContext) {
    super(managerContext);
  }

  @Override
  public String getToolName() {
    return "Add/Remove Experiment Template Options";
  }

  @Override
  public ToolType getToolType() {
    return ToolType.MAIN_TOOLBAR;
  }

  @Override
  /**
   * We do our own prompting, so no need to run default prompting
   */
  public boolean shouldPromptForConfirmation() {
    return false;
  }

  @Override
  public PluginResult run() throws Throwable {
    NotebookExperimentManager nem = dataMgmtServer.getNotebookExperimentManager(user);
    List<TemplateExperimentInfo> templates = nem.getLatestTemplateExperimentInfoList(user);

    // The returned value is the index of the chosen button, so 2 is Cancel, which matches the
    // check below.
    int option = clientCallback.showOptionDialog("How are we modifying templates?", "Add Options: Will add options to selected templates\n" +
        "\nRemove Options: Will remove options to selected templates\n",
        new String[]{"Add Options", "Remove Options", "Cancel"}, 2);
    if (option == 2)
      return new EnbPluginResult();

    // Index 1 is "Remove Options". The only other index that reaches here is 0, which means add.
    boolean shouldRemove = (option == 1);

    // Make people enter some fields.
    List<Map<String, Object>> emptyRows = new ArrayList<>();
    // Ten blank rows prefill the table so the user can type entries. Their "key" and "value" map
    // keys match the field names in getOptionsTempDataType.
    for (int i = 0; i < 10; i++) {
      Map<String, Object> map = new HashMap<>();
      map.put("key", "");
      map.put("value", "");
      emptyRows.add(map);
    }
    List<Map<String, Object>> optionsToAdd =
        clientCallback.showTableEntryDialog("Options", "", getOptionsTempDataType(), emptyRows);
    // A null or empty table result is treated as a cancel.
    if (ListUtil.isBlank(optionsToAdd))
      return new EnbPluginResult();

    // Rows with a blank key are skipped. If a key appears twice, the later row's value wins
    // through put. In remove mode only the keys are used and the values are ignored.
    Map<String, String> options = new HashMap<>();
    optionsToAdd.stream().filter(map -> !StringUtils.isBlank((String) map.get("key")))
        .forEach(map -> options.put((String) map.get("key"), (String) map.get("value")));

    // Each template gets one row whose keys match the read-only fields of
    // getSelectTemplatesTempDataType. Select is left out, so its default of false applies.
    List<Map<String, Object>> allTemplatesToSelectFrom = new ArrayList<>();
    for (TemplateExperimentInfo template : templates) {
      Map<String, Object> templateFields = new HashMap<>();
      templateFields.put("TemplateId", template.getTemplateId());
      templateFields.put("TemplateName", template.getTemplateName());
      allTemplatesToSelectFrom.add(templateFields);
    }

    List<Map<String, Object>> templatesToAdd =
        clientCallback.showTableEntryDialog("Templates To Modify Options", "", getSelectTemplatesTempDataType(), allTemplatesToSelectFrom);
    if (ListUtil.isBlank(templatesToAdd))
      return new EnbPluginResult();

    // Only rows with Select checked are kept, and their IDs stay in table order.
    List<Long> templateIdsToModify =
        templatesToAdd.stream()
            .filter(fields -> (Boolean) fields.get("Select"))
            .map(fields -> (Long) fields.get("TemplateId"))
            .collect(Collectors.toList());

    if (ListUtil.isBlank(optionsToAdd))
      return new EnbPluginResult();

    // Each template is stored inside the loop. If a later template fails, the ones before it have
    // already been saved.
    for (Long templateId : templateIdsToModify) {
      TemplateExperiment templateExperiment = nem.getTemplateExperiment(templateId, user);
      Map<String, String> templateOptions = templateExperiment.getTemplateExperimentOptionMap(user);
      if (shouldRemove) {
        // Removing a key the template does not have does nothing.
        options.keySet().forEach(key -> templateOptions.remove(key));
        templateExperiment.setTemplateExperimentOptionMap(templateOptions, user);
      } else {
        // putAll overwrites the value of any option key the template already has.
        templateOptions.putAll(options);
        templateExperiment.setTemplateExperimentOptionMap(templateOptions, user);
      }
      nem.storeTemplateExperiment(templateExperiment, user);
    }

    return new EnbPluginResult();
  }

  TemporaryDataType getOptionsTempDataType() throws ServerException, RemoteException {
    FormBuilder fb = new FormBuilder();

    fb.addField(VeloxStringFieldDefinition.builder().dataFieldName("key").displayName("Key                                        ").build());
    fb.addField(VeloxStringFieldDefinition.builder().dataFieldName("value").displayName("Value                                    ").build());
    return fb.completeForm("Options").getTemporaryDataType();
  }

  /**
   * ID and name are not editable, so the Select checkbox is the only column the user can change.
   */
  TemporaryDataType getSelectTemplatesTempDataType() throws ServerException, RemoteException {
    FormBuilder fb = new FormBuilder();
    fb.addField(VeloxLongFieldDefinition.builder().dataFieldName("TemplateId").displayName("ID  ").editable(false).build());
    fb.addField(VeloxStringFieldDefinition.builder().dataFieldName("TemplateName").displayName("Template Name                          ").editable(false)
        .build());
    fb.addField(VeloxBooleanFieldDefinition.builder().dataFieldName("Select").displayName("Select to Modify").defaultValue(false).build());
    return fb.completeForm("Options").getTemporaryDataType();
  }

}
