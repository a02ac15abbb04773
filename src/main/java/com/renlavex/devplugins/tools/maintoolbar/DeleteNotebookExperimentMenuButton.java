/*
 * Lets a user tick notebook experiments in a table dialog and deletes the ticked ones. run() first
 * stores the notebook experiment manager in a field, which parseNotebookExperimentInfoList reads,
 * so that assignment must come before parsing. The parsed rows are keyed by the class constants
 * and shown against the temporary data type from getTempType, whose field names are the same
 * constants. Each returned row with Delete set to true is looked up by ID and deleted on its own,
 * and a failure is reported without stopping the rest. An empty experiment list or an empty dialog
 * reply ends with an unsuccessful result.
 */
package com.renlavex.devplugins.tools.maintoolbar;

import com.renlavex.api.datatype.TemporaryDataType;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.eln.notebookexperiment.NotebookExperiment;
import com.renlavex.api.eln.notebookexperiment.NotebookExperimentInfo;
import com.renlavex.api.eln.notebookexperiment.TemplateExperimentInfo;
import com.renlavex.api.eln.notebookmanager.NotebookExperimentManager;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.sapio.commons.collection.iterable.IterableUtil;
import com.renlavex.sapio.commons.exemplar.definition.form.FormBuilder;
import com.renlavex.sapioutils.shared.managers.ManagerContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class DeleteNotebookExperimentMenuButton extends DefaultButtonPlugin {
    /**
     * These names are both the temporary data type's field names and the keys of every row map.
     * Renaming one means changing getTempType and parseNotebookExperimentInfoList together, or the
     * dialog will not match the row values.
     */
    private static final String DELETE = "Delete";
    private static final String ID = "NotebookExperimentId";
    private static final String NAME = "Name";
    private static final String TEMPLATE_NAME = "TemplateName";
    private static final String STATUS = "Status";
    private static final String OWNER = "Owner";
    private static final String LAST_MODIFIED_BY = "LastModifiedBy";
    private static final String LAST_MODIFIED_DATE = "LastModifiedDate";
    private static final String APPROVAL_DUE_DATE = "ApprovalDueDate";
    private static final String CREATED_BY = "CreatedBy";
    private static final String DATE_CREATED = "DateCreated";
    /**
     * Assigned at the start of run() and null before that, so the private helpers may only be
     * called after run() has set it.
     */
    private NotebookExperimentManager notebookExperimentMan;

    public DeleteNotebookExperimentMenuButton(ManagerContext managerContext) {
        super(managerContext);
    }

    @Override
    public String getToolName() {
        return "Delete Notebook Experiments";
    }

    @Override
    public ToolType getToolType() {
        return ToolType.MAIN_TOOLBAR;
    }

    @Override
    public PluginResult run() throws Throwable {
        notebookExperimentMan = getManager(NotebookExperimentManager.class);

        // collect and parse notebook experiments
        List<Map<String, Object>> parsedNotebookExperimentInfoList = parseNotebookExperimentInfoList();

        // show table dialog of notebook experiments with deletion checkboxes
        if (IterableUtil.isBlank(parsedNotebookExperimentInfoList)) {
            displayInfo("There are no Notebook Experiments to delete.");
            return new PluginResult(false);
        }

        // Each row map goes in as one table row. The returned maps are read with the same keys,
        // and DELETE carries the user's checkbox value.
        List<Map<String, Object>> userValuesList = clientCallback.showTableEntryDialog("Delete Notebook Experiments",
                "Select the Notebook Experiments to delete.", getTempType(), parsedNotebookExperimentInfoList);

        // A null or empty reply is treated as a cancel, and nothing is deleted.
        if (IterableUtil.isBlank(userValuesList)) {
            //no-op (cancel or no entry)
            return new PluginResult(false);
        }

        // delete each notebook experiment marked for deletion
        for (Map<String, Object> userValues : userValuesList) {
            // Boolean.TRUE.equals skips rows whose Delete value is false, null or absent, without
            // unboxing a possible null.
            if (!Boolean.TRUE.equals(userValues.get(DELETE))) {
                continue;
            }

            try {
                // get notebook experiment
                Long eNotebookId = (Long) userValues.get(ID);
                // Rows without an ID cannot be looked up, so they are passed over silently.
                if (eNotebookId == null) {
                    continue;
                }
                NotebookExperiment notebookExperimentToDelete = notebookExperimentMan.getNotebookExperiment(eNotebookId, user);
                // The experiment may have been removed after the table was built. That case is
                // reported and the loop moves to the next row.
                if (notebookExperimentToDelete == null) {
                    displayError("No Notebook Experiment found with ID: " + eNotebookId);
                    continue;
                }

                notebookExperimentMan.deleteNotebookExperiment(notebookExperimentToDelete, user);
            }
            catch (Throwable t) {
                displayError("Unable to delete Notebook Experiment '" + userValues.get(NAME) + " ("
                        + userValues.get(ID) + ")': ", t);
            }
        }

        // Success is returned whenever the dialog gave rows back, even if none were ticked or
        // every deletion failed.
        return new PluginResult(true);
    }

    @Override
    public boolean shouldPromptForConfirmation() {
        return false;
    }

    /**
     * Collect all the notebook experiment infos and parse them into table rows.
     *  1. Experiment ID
     *  2. Name
     *  3. Source Template Name
     *  4. Status
     *  5. Owner
     *  6. Last Modified By
     *  7. Last Modified Date
     *  8. Approval Due Date
     *  9. Created By
     *  10. Date Created
     *
     * @return one field map per notebook experiment
     */
    private List<Map<String, Object>> parseNotebookExperimentInfoList() throws Throwable {
        List<Map<String, Object>> parsedNotebookExperimentInfoList = new ArrayList<>();

        // Maps template ID to display name so each experiment's source template can be named.
        // Collectors.toMap throws IllegalStateException if two templates share an ID.
        Map<Long, String> idToTemplateExperimentInfo = notebookExperimentMan.getTemplateExperimentInfoList(user).stream()
                .collect(Collectors.toMap(TemplateExperimentInfo::getTemplateId, TemplateExperimentInfo::getDisplayName));

        for (NotebookExperimentInfo notebookExperimentInfo : notebookExperimentMan.getNotebookExperimentInfoList(user)) {
            // 1. Experiment ID
            Long id = notebookExperimentInfo.getNotebookExperimentId();

            // 2. Name
            String name = notebookExperimentInfo.getNotebookExperimentName();

            // 3. Source Template Name
            String templateName = notebookExperimentInfo.getSourceTemplateId() == null ? "" : StringUtils.defaultIfBlank(
                    idToTemplateExperimentInfo.get(notebookExperimentInfo.getSourceTemplateId()), "");

            // 4. Status
            String status = notebookExperimentInfo.getNotebookExperimentStatus() == null ? "" :
                    notebookExperimentInfo.getNotebookExperimentStatus().getDescription();

            // 5. Owner
            String owner = notebookExperimentInfo.getNotebookExperimentOwner();

            // 6. Last Modified By
            String lastModifiedBy = notebookExperimentInfo.getLastModifiedBy();

            // 7. Last Modified Date
            Long lastModifiedDate = notebookExperimentInfo.getLastModifiedDate() == null ? null :
                    notebookExperimentInfo.getLastModifiedDate().getTime();

            // 8. Approval Due Date
            Long approvalDueDate = notebookExperimentInfo.getApprovalDueDate() == null ? null :
                    notebookExperimentInfo.getApprovalDueDate().getTime();

            // 9. Created By
            String createdBy = notebookExperimentInfo.getCreatedBy();

            // 10. Date Created
            Long dateCreated = notebookExperimentInfo.getDateCreated() == null ? null :
                    notebookExperimentInfo.getDateCreated().getTime();

            // Column order comes from the field order in getTempType, not from this unordered map.
            Map<String, Object> parsedNotebookExperimentInfo = new HashMap<>();
            parsedNotebookExperimentInfo.put(ID, id);
            parsedNotebookExperimentInfo.put(NAME, name);
            parsedNotebookExperimentInfo.put(TEMPLATE_NAME, templateName);
            parsedNotebookExperimentInfo.put(STATUS, status);
            parsedNotebookExperimentInfo.put(OWNER, owner);
            parsedNotebookExperimentInfo.put(LAST_MODIFIED_BY, lastModifiedBy);
            parsedNotebookExperimentInfo.put(LAST_MODIFIED_DATE, lastModifiedDate);
            parsedNotebookExperimentInfo.put(APPROVAL_DUE_DATE, approvalDueDate);
            parsedNotebookExperimentInfo.put(CREATED_BY, createdBy);
            parsedNotebookExperimentInfo.put(DATE_CREATED, dateCreated);

            // Rows keep the order in which the manager lists the experiments.
            parsedNotebookExperimentInfoList.add(parsedNotebookExperimentInfo);
        }

        return parsedNotebookExperimentInfoList;
    }

    /**
     * Build the temporary data type for displaying the notebook experiments in a table
     *
     * @return the temporary data type of the table
     */
    private TemporaryDataType getTempType() throws Throwable {
        FormBuilder fb = new FormBuilder();

        // Delete is the only editable column. It is required and defaults to false, so rows the
        // user leaves alone come back unticked.
        fb.addField(VeloxFieldDefinition.booleanFieldBuilder()
                .dataFieldName(DELETE).displayName("Delete?").required(true).editable(true)
                .defaultValue(false).build());

        // The remaining columns are read-only. Each field type matches the value stored under its
        // key: a Long for the ID, Strings for the text columns, and Long milliseconds for the date
        // columns.
        fb.addField(VeloxFieldDefinition.longFieldBuilder().dataFieldName(ID)
                .displayName("ID").editable(false).build());

        fb.addField(VeloxFieldDefinition.stringFieldBuilder().dataFieldName(NAME)
                .displayName("Name").editable(false).build());

        fb.addField(VeloxFieldDefinition.stringFieldBuilder().dataFieldName(TEMPLATE_NAME)
                .displayName("Source Template Name").editable(false).build());

        fb.addField(VeloxFieldDefinition.stringFieldBuilder().dataFieldName(STATUS)
                .displayName("Status").editable(false).build());

        fb.addField(VeloxFieldDefinition.stringFieldBuilder().dataFieldName(OWNER)
                .displayName("Owner").editable(false).build());

        fb.addField(VeloxFieldDefinition.stringFieldBuilder().dataFieldName(LAST_MODIFIED_BY)
                .displayName("Last Modified By").editable(false).build());

        fb.addField(VeloxFieldDefinition.dateFieldBuilder().dataFieldName(LAST_MODIFIED_DATE)
                .displayName("Last Modified Date").editable(false).build());

        fb.addField(VeloxFieldDefinition.dateFieldBuilder().dataFieldName(APPROVAL_DUE_DATE)
                .displayName("Approval Due Date").editable(false).build());

        fb.addField(VeloxFieldDefinition.stringFieldBuilder().dataFieldName(CREATED_BY)
                .displayName("Created By").editable(false).build());

        fb.addField(VeloxFieldDefinition.dateFieldBuilder().dataFieldName(DATE_CREATED)
                .displayName("Date Created").editable(false).build());

        // The form is completed under the tool's title, and only its temporary data type is kept
        // for the table dialog.
        return fb.completeForm("Delete Notebook Experiments").getTemporaryDataType();
    }
}
