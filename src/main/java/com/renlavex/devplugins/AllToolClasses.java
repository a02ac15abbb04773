/*
 * Gathers the tool button classes of this plugin set into one static, ordered list of class
 * literals, each bounded at compile time to subtypes of DefaultButtonPlugin. The list holds Class
 * objects rather than instances, so no button is constructed here, and whatever reads TOOL_CLASSES
 * must create or inspect the tools itself. Referencing a class literal loads that class but does
 * not run its static initializers, so building this list does not initialize any tool. Entries
 * come from the datarecord, ELN entry, entry option, ELN experiment and main toolbar packages and
 * their subpackages, plus one class from a separate synergy package. They are interleaved rather
 * than grouped by package.
 */
package com.renlavex.devplugins;

import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.devplugins.tools.datarecord.AccessControlButton;
import com.renlavex.devplugins.tools.datarecord.ChangeFieldValuesButton;
import com.renlavex.devplugins.tools.datarecord.CheckAclStatus;
import com.renlavex.devplugins.tools.datarecord.DeleteRecordButton;
import com.renlavex.devplugins.tools.datarecord.FindPathToRoot;
import com.renlavex.devplugins.tools.datarecord.GroupAccessControlButton;
import com.renlavex.devplugins.tools.datarecord.LinkRecords;
import com.renlavex.devplugins.tools.datarecord.ManageProcessTracking;
import com.renlavex.devplugins.tools.datarecord.RemoveFromParent;
import com.renlavex.devplugins.tools.datarecord.RevertACLButton;
import com.renlavex.devplugins.tools.datarecord.ShowChildren;
import com.renlavex.devplugins.tools.datarecord.ShowParents;
import com.renlavex.devplugins.tools.datarecord.ShowPaths;
import com.renlavex.devplugins.tools.datarecord.ShowSidelinks;
import com.renlavex.devplugins.tools.datarecord.ViewExperimentRecordButton;
import com.renlavex.devplugins.tools.eln.addpredefinedfield.AddVeloxFieldDefsToEntryFromExperiment;
import com.renlavex.devplugins.tools.eln.addpredefinedfield.AddVeloxFieldDefsToThisEntry;
import com.renlavex.devplugins.tools.eln.entry.AddRecordsToEntryButton;
import com.renlavex.devplugins.tools.eln.entry.ChangeNotebookEntryTypeButton;
import com.renlavex.devplugins.tools.eln.entry.CreateFieldSetFromEntry;
import com.renlavex.devplugins.tools.eln.entry.DisplayEntryFields;
import com.renlavex.devplugins.tools.eln.entry.DisplayStepDetails;
import com.renlavex.devplugins.tools.eln.entry.EditEntryRecordsButton;
import com.renlavex.devplugins.tools.eln.entry.EditEntryVeloxFieldDefsButton;
import com.renlavex.devplugins.tools.eln.entry.ManageDependencies;
import com.renlavex.devplugins.tools.eln.entry.SetColumnsOnTableEntry;
import com.renlavex.devplugins.tools.eln.entry.UpdatePredefinedFields;
import com.renlavex.devplugins.tools.eln.entryoptions.DisplayCurrentEntryOption;
import com.renlavex.devplugins.tools.eln.entryoptions.DisplayEntryOptionsFromExperiment;
import com.renlavex.devplugins.tools.eln.experiment.AddEntryNotebookButton;
import com.renlavex.devplugins.tools.eln.experiment.ClearExperimentConversationHistory;
import com.renlavex.devplugins.tools.eln.experiment.DeleteEntriesButton;
import com.renlavex.devplugins.tools.eln.experiment.EditENotebookOptions;
import com.renlavex.devplugins.tools.eln.experiment.EditEntryNotebookButton;
import com.renlavex.devplugins.tools.eln.experiment.EditEntryVariablesButton;
import com.renlavex.devplugins.tools.eln.experiment.EnableAllEntriesInExperimentButton;
import com.renlavex.devplugins.tools.eln.experiment.ExportExperimentDetails;
import com.renlavex.devplugins.tools.eln.experiment.ModifyFormulaFields;
import com.renlavex.devplugins.tools.eln.experiment.RenameExperimentNameButton;
import com.renlavex.devplugins.tools.eln.experiment.ViewExperimentRecord;
import com.renlavex.devplugins.tools.maintoolbar.AddRemoveTemplateOptions;
import com.renlavex.devplugins.tools.maintoolbar.AdjustTemplateDefaults;
import com.renlavex.devplugins.tools.maintoolbar.CleanupTemplates;
import com.renlavex.devplugins.tools.maintoolbar.CloneCustomReport;
import com.renlavex.devplugins.tools.maintoolbar.CountRecordsAndAuditlog;
import com.renlavex.devplugins.tools.maintoolbar.CreateSamplesForProcess;
import com.renlavex.devplugins.tools.maintoolbar.DataTypeAndFieldReport;
import com.renlavex.devplugins.tools.maintoolbar.DeleteNotebookExperimentMenuButton;
import com.renlavex.devplugins.tools.maintoolbar.DeployClientPlugin;
import com.renlavex.devplugins.tools.maintoolbar.DisplayLog;
import com.renlavex.devplugins.tools.maintoolbar.ExpireUserPassword;
import com.renlavex.devplugins.tools.maintoolbar.ExportRecords;
import com.renlavex.devplugins.tools.maintoolbar.FindDataRecordForRecId;
import com.renlavex.devplugins.tools.maintoolbar.FindDataTypeReferencesInSystem;
import com.renlavex.devplugins.tools.maintoolbar.FindPickListReferenceOnDataTypes;
import com.renlavex.devplugins.tools.maintoolbar.FindPotentialHighVolumeDataTypes;
import com.renlavex.devplugins.tools.maintoolbar.FindReplaceTagsInTemplates;
import com.renlavex.devplugins.tools.maintoolbar.GenerateCustomReportCodeSnippet;
import com.renlavex.devplugins.tools.maintoolbar.GenerateDataTypeInterfaces;
import com.renlavex.devplugins.tools.maintoolbar.GenerateDataTypesExcelButton;
import com.renlavex.devplugins.tools.maintoolbar.GenerateGroupPermissionsFile;
import com.renlavex.devplugins.tools.maintoolbar.GenerateNotebookInterfaces;
import com.renlavex.devplugins.tools.maintoolbar.GeneratePasswordReset;
import com.renlavex.devplugins.tools.maintoolbar.GeneratePickListsInterface;
import com.renlavex.devplugins.tools.maintoolbar.GenerateRecordClasses;
import com.renlavex.devplugins.tools.maintoolbar.GenerateWorkflowInterfaces;
import com.renlavex.devplugins.tools.maintoolbar.ImportRecords;
import com.renlavex.devplugins.tools.maintoolbar.LocateAndDisplayWorkflowsWithTag;
import com.renlavex.devplugins.tools.maintoolbar.ManageHiddenRecords;
import com.renlavex.devplugins.tools.maintoolbar.ManagePluginsLibsWars;
import com.renlavex.devplugins.tools.maintoolbar.ManageSystemConversations;
import com.renlavex.devplugins.tools.maintoolbar.ManageTemplateExperimentsMenuButton;
import com.renlavex.devplugins.tools.maintoolbar.ManageWorkflowAccess;
import com.renlavex.devplugins.tools.maintoolbar.PreferenceManager;
import com.renlavex.devplugins.tools.maintoolbar.ReloadCrossAppWars;
import com.renlavex.devplugins.tools.maintoolbar.RemoveExtraLayoutsAndThemes;
import com.renlavex.devplugins.tools.maintoolbar.RetrieveLogFile;
import com.renlavex.devplugins.tools.maintoolbar.SaveWorkflowInfo;
import com.renlavex.devplugins.tools.maintoolbar.SetFieldValueForAllRecords;
import com.renlavex.devplugins.tools.maintoolbar.ShowActiveSessionsSystemwide;
import com.renlavex.devplugins.tools.maintoolbar.SyncEnbFieldsWithDataDesignButton;
import com.renlavex.devplugins.tools.maintoolbar.SystemFieldsFormatter;
import com.renlavex.devplugins.tools.maintoolbar.SystemMaintenance;
import com.renlavex.devplugins.tools.maintoolbar.TailLogFile;
import com.renlavex.devplugins.tools.maintoolbar.UpdateFieldDefinitionButton;
import com.renlavex.devplugins.tools.maintoolbar.UpdateWebhookHosts;
import com.renlavex.devplugins.tools.maintoolbar.export.hierarchy.ExportHierarchyButton;
import com.renlavex.devplugins.tools.maintoolbar.export.templatedetails.ExportElnTemplateDetails;
import com.renlavex.devplugins.tools.maintoolbar.fieldtypechange.ConvertFieldType;
import com.renlavex.devplugins.tools.maintoolbar.internal.CombineGroupPermissions;
import com.renlavex.devplugins.tools.maintoolbar.internal.CopyElnFieldSetToGlobalType;
import com.renlavex.devplugins.tools.maintoolbar.internal.FixReservedWordsInSystem;
import com.renlavex.devplugins.tools.maintoolbar.internal.ImportExportDataTypeIcons;
import com.renlavex.devplugins.tools.maintoolbar.internal.ReloadLicense;
import com.renlavex.devplugins.tools.maintoolbar.internal.ReloadNonGWTWars;
import com.renlavex.devplugins.tools.maintoolbar.internal.ResetSystemButton;
import com.renlavex.devplugins.tools.maintoolbar.internal.RevertACLButtonOnEntireDataType;
import com.renlavex.devplugins.tools.maintoolbar.internal.SystemMaintenanceLock;
import com.renlavex.devplugins.tools.maintoolbar.internal.UpdateWorkflowPermissions;
import com.renlavex.devplugins.tools.maintoolbar.internal.UserAccessList;
import com.renlavex.devplugins.tools.maintoolbar.manageusers.ManageUsers;
import com.renlavex.devplugins.tools.maintoolbar.pythonaitools.ExportPythonAiLectures;
import com.renlavex.devplugins.tools.maintoolbar.settoolbarfunctionaccess.CopyGroupPermissions;
import com.renlavex.devplugins.tools.maintoolbar.settoolbarfunctionaccess.SetToolbarFunctionAccessTable;
import com.renlavex.synergy.ImportSynergy;

import java.util.Arrays;
import java.util.List;

/**
 * Holds no instance state, and its only member is the static list, so callers read
 * AllToolClasses.TOOL_CLASSES directly. Because no constructor is declared, Java supplies a public
 * no-argument one; an instance can be created but carries nothing of its own. The list is built
 * once, when this class is initialized on its first active use, such as the first read of
 * TOOL_CLASSES. After that, every reader shares the same List object for the life of the class
 * loader.
 */
public class AllToolClasses {
	/**
	 * Arrays.asList wraps the varargs array in a fixed-size list. get, size, contains and
	 * iteration work, and set replaces an element in place, visible to every reader. add, remove
	 * and clear throw UnsupportedOperationException. The final modifier fixes only the reference,
	 * not the contents. Any consumer that walks the list sees the entries in exactly the order
	 * written below. The bound Class<? extends DefaultButtonPlugin> makes the compiler reject any
	 * class literal whose type is not DefaultButtonPlugin or a subclass of it. Every element is a
	 * class literal, so none is null, and contains compares Class objects by identity.
	 */
	public static final List<Class<? extends DefaultButtonPlugin>> TOOL_CLASSES = Arrays.asList(
			AdjustTemplateDefaults.class,
			AddEntryNotebookButton.class,
			AddRecordsToEntryButton.class,
			AddVeloxFieldDefsToEntryFromExperiment.class,
			AddVeloxFieldDefsToThisEntry.class,
			ChangeNotebookEntryTypeButton.class,
			CloneCustomReport.class,
			CreateFieldSetFromEntry.class,
			DeleteEntriesButton.class,
			DeleteNotebookExperimentMenuButton.class,
			DisplayEntryFields.class,
			DisplayCurrentEntryOption.class,
			EditENotebookOptions.class,
			EditEntryNotebookButton.class,
			EditEntryRecordsButton.class,
			EditEntryVariablesButton.class,
			EditEntryVeloxFieldDefsButton.class,
			ExportExperimentDetails.class,
			FindReplaceTagsInTemplates.class,
			ManageDependencies.class,
			ManageTemplateExperimentsMenuButton.class,
			RenameExperimentNameButton.class,
			SetColumnsOnTableEntry.class,
			UpdatePredefinedFields.class,
			ViewExperimentRecord.class,
			AddRemoveTemplateOptions.class,
			CleanupTemplates.class,
			ResetSystemButton.class,
			CountRecordsAndAuditlog.class,
			CreateSamplesForProcess.class,
			DataTypeAndFieldReport.class,
			DeployClientPlugin.class,
			DisplayLog.class,
			ExpireUserPassword.class,
			ExportRecords.class,
			FindDataRecordForRecId.class,
			FindDataTypeReferencesInSystem.class,
			FindPotentialHighVolumeDataTypes.class,
			FindPickListReferenceOnDataTypes.class,
			GenerateCustomReportCodeSnippet.class,
			GenerateDataTypeInterfaces.class,
			GenerateDataTypesExcelButton.class,
			GenerateGroupPermissionsFile.class,
			GenerateNotebookInterfaces.class,
			GeneratePasswordReset.class,
			GeneratePickListsInterface.class,
			GenerateRecordClasses.class,
			GenerateWorkflowInterfaces.class,
			ImportRecords.class,
			LocateAndDisplayWorkflowsWithTag.class,
			ManageHiddenRecords.class,
			ManagePluginsLibsWars.class,
			ManageUsers.class,
			ManageWorkflowAccess.class,
			PreferenceManager.class,
			ReloadCrossAppWars.class,
			RemoveExtraLayoutsAndThemes.class,
			RetrieveLogFile.class,
			SaveWorkflowInfo.class,
			SetFieldValueForAllRecords.class,
			ShowActiveSessionsSystemwide.class,
			SyncEnbFieldsWithDataDesignButton.class,
			SystemFieldsFormatter.class,
			SystemMaintenance.class,
			UpdateFieldDefinitionButton.class,
			UpdateWebhookHosts.class,
			ExportHierarchyButton.class,
			ConvertFieldType.class,
			ExportPythonAiLectures.class,
			CopyGroupPermissions.class,
			SetToolbarFunctionAccessTable.class,
			CombineGroupPermissions.class,
			CopyElnFieldSetToGlobalType.class,
			FixReservedWordsInSystem.class,
			ImportExportDataTypeIcons.class,
			ReloadLicense.class,
			ReloadNonGWTWars.class,
			ResetSystemButton.class,
			RevertACLButtonOnEntireDataType.class,
			SystemMaintenanceLock.class,
			UpdateWorkflowPermissions.class,
			UserAccessList.class,
			DisplayStepDetails.class,
			AccessControlButton.class,
			ChangeFieldValuesButton.class,
			CheckAclStatus.class,
			DeleteRecordButton.class,
			FindPathToRoot.class,
			ShowPaths.class,
			GroupAccessControlButton.class,
			LinkRecords.class,
			ManageProcessTracking.class,
			RemoveFromParent.class,
			RevertACLButton.class,
			ViewExperimentRecordButton.class,
			ShowParents.class,
			ShowChildren.class,
			ShowSidelinks.class,
            DisplayEntryOptionsFromExperiment.class,
            EnableAllEntriesInExperimentButton.class,
            ExportElnTemplateDetails.class,
            ImportSynergy.class,
			TailLogFile.class, 
            ModifyFormulaFields.class,
			ClearExperimentConversationHistory.class,
			ManageSystemConversations.class
			);
}
