/*
 * Lets the user view and edit the notebook experiment's option map in a two-column table. run
 * reads the current options, builds the column definitions through buildFormToDisplay, and fills
 * one row per option plus spare rows. It shows the dialog and turns the returned rows back into a
 * map, which is set on the experiment and stored. Cancelling returns success without touching the
 * experiment.
 */
package com.renlavex.devplugins.tools.eln.experiment;

import com.renlavex.api.datafielddefinition.DataFieldDefinitions;
import com.renlavex.api.datafielddefinition.StringFieldDefinition;
import com.renlavex.api.eln.notebookmanager.NotebookExperimentManager;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.util.ServerException;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.sapioutils.shared.managers.ManagerContext;
import com.renlavex.sapioutils.shared.utilities.FormBuilder;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 *
 * Gets the notebook experiment options and allows the user to modify them in a
 * dialog. If the user commits the changes, the plugin will store the new option
 * map.
 *
 */
public class EditENotebookOptions extends DefaultButtonPlugin {

    /**
     * Column keys used both in the form built by buildFormToDisplay and in each row map read back
     * from the dialog.
     */
    public static final String FIELD_KEY = "SAPIOADMIN_KEY";
    public static final String FIELD_VALUE = "SAPIOADMIN_VALUE";

    public EditENotebookOptions(ManagerContext managerContext) {
        super(managerContext);
    }

    @Override
    public String getToolName() {
        return "View/Edit E-Notebook Options";
    }

    @Override
    public ToolType getToolType() {
        return ToolType.ELN_EXPERIMENT_TOOLBAR;
    }

    @Override
    public boolean shouldPromptForConfirmation() {
        return false;
    }

    @Override
    public PluginResult run() throws Throwable {
        Map<String, String> eNotebookOptions = notebookExperiment.getNotebookExperimentOptionMap(user);
        DataFieldDefinitions defs = buildFormToDisplay();
        List<Map<String, Object>> valuesToDisplay = new ArrayList<Map<String, Object>>();

        // Display previous options
        for (String key : eNotebookOptions.keySet()) {
            HashMap<String, Object> fieldMap = new HashMap<String, Object>();
            fieldMap.put(FIELD_KEY, key);
            fieldMap.put(FIELD_VALUE, eNotebookOptions.get(key));
            valuesToDisplay.add(fieldMap);
        }
        // Ten empty rows give room for up to ten new options in one pass.
        for (int j = 0; j < 10; j++) {
            valuesToDisplay.add(new HashMap<String, Object>());
        }

        List<Map<String, Object>> valuesFromUser = clientCallback.showTableEntryDialog("E-Notebook Options",
                "Following is a list of E-Notebook options from the previously selected task. Feel free to change them, "
                        + " and the changes will be reflected in real time.",
                defs, valuesToDisplay);

        if (valuesFromUser == null) {
            return new PluginResult(true); // nothing changed because user clicked cancel
        }

        Map<String, String> optionsToSet = new HashMap<>();
        // Rows with a blank key, including unused spare rows, are skipped; a later row with the
        // same key overwrites an earlier one.
        for (Map<String, Object> valueMap : valuesFromUser) {

            String keyValue = (String) valueMap.get(FIELD_KEY);
            String optionValue = (String) valueMap.get(FIELD_VALUE);
            if (StringUtils.isNotBlank(keyValue)) {
                // A blank value is stored as null rather than as text, so key "a" with value "  "
                // becomes a mapped to null.
                optionsToSet.put(keyValue, StringUtils.isNotBlank(optionValue) ? optionValue : null);
            }
        }

        // Only keys kept in the table are in this map, so a key deleted from the table is absent
        // from it.
        notebookExperiment.setNotebookExperimentOptionMap(optionsToSet, user);
        NotebookExperimentManager notebookMan = dataMgmtServer.getNotebookExperimentManager(user);
        notebookMan.storeNotebookExperiment(notebookExperiment, clientCallback.getClientCallbackRMI(), user);

        return new PluginResult(true);
    }

    /**
     * Builds the field definitions of the option key/value table shown in the dialog.
     *
     * @return the field definitions, with an unrestricted-length value field
     */
    private DataFieldDefinitions buildFormToDisplay() throws RemoteException, ServerException {

        // FormBuilder collects the two field settings, keyed by column name, and turns them into
        // DataFieldDefinitions.
        FormBuilder fb = new FormBuilder(managerContext);
        Map<String, FormBuilder.FieldDefinitionValues> formMap = new HashMap<>();

        // setup Option Key Field
        FormBuilder.FieldDefinitionValues fv = fb.new FieldDefinitionValues("E-Notebook Option Keys");
        fv.setEditable(true);
        fv.setFieldType("String");
        fv.setRequired(false);
        fv.setVisible(true);
        // Keys start at column 0 and values at column 2, each spanning two columns, with the keys
        // first in form order.
        fv.setFormCol(0);
        fv.setFormOrder(0);
        fv.setFormColSpan(2);
        formMap.put(FIELD_KEY, fv);

        // setup Option Value Field
        fv = fb.new FieldDefinitionValues("E-Notebook Option Values");
        fv.setEditable(true);
        fv.setFieldType("String");
        fv.setRequired(false);
        fv.setVisible(true);
        fv.setFormCol(2);
        fv.setFormOrder(1);
        fv.setFormColSpan(2);
        formMap.put(FIELD_VALUE, fv);
        // The second argument is the title passed along with the field map.
        fb.addFieldDefinitions(formMap, "View/Edit Notebook Options");
        DataFieldDefinitions defs = fb.getDataFieldDefinitions();

        // The cast relies on the value field being built with type "String"; the limit is raised
        // so long values can be entered.
        StringFieldDefinition def = (StringFieldDefinition) defs.get(FIELD_VALUE);
        def.maxLength = 10000000;

        return defs;
    }

}
