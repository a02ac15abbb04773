/*
 * Enumerates toolbar and grabber-list functions, each constant pairing a two-part button label, a
 * description text, a string function identifier and the set of UserGroupFunctionCategory values
 * it is filed under. All of this state is fixed by the constructor when the enum class loads and
 * is shared by every user of a constant. Callers read it through getters. getText joins the
 * trimmed label parts with a single space, and toString yields the function identifier rather than
 * the constant name. getCategoryIds hands out the stored set itself, so whatever a caller does to
 * that set is seen by every other caller of the same constant.
 */
package com.renlavex.devplugins.tools.maintoolbar.settoolbarfunctionaccess;

import com.renlavex.api.user.UserGroupFunctionCategory;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Constants are listed in alphabetical order of their names, so values(), ordinal() and compareTo
 * follow that order. Inserting a constant in its alphabetical place shifts the ordinal of every
 * constant after it.
 */
public enum CoreFunction {

  /**
   * Arguments are, in order: the first label part, the second label part, the description, the
   * function identifier, then one or more categories. Here getText yields "Access Control", and
   * getCategoryIds holds FORM_TOOLBAR and TABLE_TOOLBAR.
   */
  ACCESS_CONTROL("Access", "Control", "Click to modify the access control properties for this record.",
      "accessControl", UserGroupFunctionCategory.FORM_TOOLBAR, UserGroupFunctionCategory.TABLE_TOOLBAR),

  ADD_EXPERIMENT_DETAILS("Add Experiment", "Details", "Add a new row of experiment details to this table entry.",
      "addExperimentDetails", UserGroupFunctionCategory.ELN_ENTRY_TOOLBAR),

  /**
   * The order in which categories are listed carries no meaning, because the constructor stores
   * them in a HashSet. This constant ends up in three categories, and the set's iteration order is
   * not tied to this listing.
   */
  ADD_RECORDS("Add", "Record(s)", "Add data record(s)...", "addRecords", UserGroupFunctionCategory.FORM_TOOLBAR,
      UserGroupFunctionCategory.TABLE_TOOLBAR, UserGroupFunctionCategory.HIERACHY_NODE_TOOLBAR),

  ADVANCED_SEARCH("Advanced", "Search", "Perform complex structured searches across heirarchies of data.",
      "advancedSearch", UserGroupFunctionCategory.MAIN_TOOLBAR),

  ANNOTATE_IMAGE("Annotate", "Image",
      "Click to annotate this image. Add shapes, text, or free draw on top of the image.", "annotateImage",
      UserGroupFunctionCategory.FORM_TOOLBAR, UserGroupFunctionCategory.ELN_ENTRY_TOOLBAR),

  /**
   * The function identifier "applicationManager" is not derived from the constant name APP_SETUP.
   * Code that finds a constant by identifier must therefore compare against getFunctionId rather
   * than against name().
   */
  APP_SETUP("App", "Setup",
      "Access the data designer, workflow building utilities, list management, and other administrative interfaces for managing this application.",
      "applicationManager", UserGroupFunctionCategory.MAIN_TOOLBAR),

  ASSIGN_EXPERIMENT_ROLES("Assign", "Roles",
      "Click to assign author, approver, witness, & reviewer roles for this notebook experiment.",
      "assignExperimentRoles", UserGroupFunctionCategory.ELN_MAIN_TOOLBAR),

  AUDIT_LOG("Audit", "Log", "Perform structured searches on audit log data.", "auditLog",
      UserGroupFunctionCategory.MAIN_TOOLBAR, UserGroupFunctionCategory.FORM_TOOLBAR,
      UserGroupFunctionCategory.ELN_MAIN_TOOLBAR),

  /**
   * The second label part is null, so hasLine2Text is false and getText returns just "Auto-Fill",
   * with no trailing space.
   */
  AUTO_FILL("Auto-Fill", null, "Auto-fill value to selected cells in column", "autofill",
      UserGroupFunctionCategory.ELN_ENTRY_TOOLBAR, UserGroupFunctionCategory.TABLE_TOOLBAR),

  CANCEL_CHECK_OUT("Cancel", "Check Out", "Cancel the current check out.", "cancelCheckOut",
      UserGroupFunctionCategory.FORM_TOOLBAR),

  CANCEL_ENTRY("Cancel Experiment", "Entry Changes", "Click to cancel any changes made to this entry.",
      "cancelExperimentEntry", UserGroupFunctionCategory.ELN_ENTRY_TOOLBAR),

  CHECK_IN("Check", "In", "Click to check in this file as a new version.", "checkIn",
      UserGroupFunctionCategory.FORM_TOOLBAR, UserGroupFunctionCategory.TABLE_TOOLBAR),

  CHECK_OUT("Check", "Out", "Click to check out this file for editing.", "checkOut",
      UserGroupFunctionCategory.FORM_TOOLBAR, UserGroupFunctionCategory.TABLE_TOOLBAR),

  COLLAPSE_ATTACHMENT("Collapse", "Attachment", "Click to display only the first page of this attachment.",
      "collapseAttachment", UserGroupFunctionCategory.ELN_ENTRY_TOOLBAR),

  CREATE_ENB_DASHBOARD("Create", "Chart", "Click to create a chart from this data.", "createEnbDashboard",
      UserGroupFunctionCategory.ELN_ENTRY_TOOLBAR),

  CREATE_EXP_TEMPLATE("Create", "Template", "Click to create a template from this experiment.", "createExpTemplate",
      UserGroupFunctionCategory.ELN_MAIN_TOOLBAR),

  CROP_IMAGE("Crop", "Image", "Click to crop this image. Save a subsection of this image as a new version.",
      "cropImage", UserGroupFunctionCategory.ELN_ENTRY_TOOLBAR, UserGroupFunctionCategory.FORM_TOOLBAR),

  DATA_RECORD_SUBSCRIPTIONS("Data Record", "Subscriptions",
      "Manage the subscribed data records that show up in your data record feed.", "dataRecordSubscriptions",
      UserGroupFunctionCategory.MAIN_TOOLBAR),

  DELETE_NOTEBOOK_EXPERIMENT("Delete", "Experiment", "Click to delete this notebook experiment.",
      "deleteNotebookExperiment", UserGroupFunctionCategory.ELN_MAIN_TOOLBAR),

  DELETE_RECORD("Delete", "Record", "Click to delete this data record.", "deleteRecord",
      UserGroupFunctionCategory.FORM_TOOLBAR, UserGroupFunctionCategory.HIERACHY_NODE_TOOLBAR),

  /**
   * A label part may hold several words. getText trims each part and joins them, giving "Finish
   * Editing Office Document".
   */
  DONE_EDIT_OFFICE_FILE("Finish Editing", "Office Document", "Click to save your changes and close the editor.",
      "doneEditOfficeFile", UserGroupFunctionCategory.ELN_ENTRY_TOOLBAR),

  DOWNLOAD_FILE("Download", "File", "Click to download this file.", "downloadFile",
      UserGroupFunctionCategory.FORM_TOOLBAR),

  DUPLICATE_RECORD("Duplicate", "Record", "Click to make a copy of this record.", "duplicateRecord",
      UserGroupFunctionCategory.FORM_TOOLBAR),

  DUPLICATE_RECORDS("Duplicate", "Record(s)", "Duplicate the selected sample detail records.", "duplicateRecords",
      UserGroupFunctionCategory.ELN_ENTRY_TOOLBAR),

  EDIT_ENB_DASHBOARD("Edit", "Chart", "Click to modify the definition of this chart.", "editEnbDashboard",
      UserGroupFunctionCategory.ELN_ENTRY_TOOLBAR),

  EDIT_IN_OFFICE("Edit in", "Office", "Click to edit this file using Microsoft Office.", "editInOffice",
      UserGroupFunctionCategory.ELN_ENTRY_TOOLBAR, UserGroupFunctionCategory.FORM_TOOLBAR,
      UserGroupFunctionCategory.TABLE_TOOLBAR),

  EDIT_OFFICE_FILE("Edit Office", "Document", "Click to edit this document using embedded Office viewer.",
      "editOfficeFile", UserGroupFunctionCategory.ELN_ENTRY_TOOLBAR),

  EDIT_RECORD("Edit", "Record", "Edit the fields of this record.", "editRecord",
      UserGroupFunctionCategory.HIERACHY_NODE_TOOLBAR),

  EXPAND_ATTACHMENT("Expand", "Attachment", "Click to display an extended preview of this attachment.",
      "expandAttachment", UserGroupFunctionCategory.ELN_ENTRY_TOOLBAR),

  EXPAND_RECORD("Go to", "Record", "Click to navigate to the current record.", "expandRecord",
      UserGroupFunctionCategory.FORM_TOOLBAR),

  EXPAND_TABLE("Expand", "Table", "Click to maximize this view.", "expandTable",
      UserGroupFunctionCategory.FORM_TOOLBAR, UserGroupFunctionCategory.HIERACHY_NODE_TOOLBAR,
      UserGroupFunctionCategory.TABLE_TOOLBAR),

  EXPORT_CHART_AS_IMAGE("Export", "Chart", "Click to export this chart as an image.", "exportChart",
      UserGroupFunctionCategory.ELN_ENTRY_TOOLBAR),

  /**
   * The second part begins in lowercase because it continues the first. getText gives "Export Data
   * to CSV".
   */
  EXPORT_TABLE("Export Data", "to CSV", "Click to export this data to a CSV file.", "exportTable",
      UserGroupFunctionCategory.ELN_ENTRY_TOOLBAR, UserGroupFunctionCategory.TABLE_TOOLBAR),

  FILTER_TABLE("Filter", "Table", "Click to toggle the ability to edit the search criteria of this data.",
      "filterTable", UserGroupFunctionCategory.TABLE_TOOLBAR),

  GENERATE_NOTEBOOK_EXPERIMENT_PDF("Download", "PDF", "Click to download this notebook experiment as a PDF.",
      "generateNotebookExperimentPdf", UserGroupFunctionCategory.ELN_MAIN_TOOLBAR),

  /**
   * The identifier "importFromCsv" drops the EXCEL part of the constant name, so the name cannot
   * be rebuilt from the identifier.
   */
  IMPORT_FROM_CSV_EXCEL("Import", "from CSV", "Import data records using a CSV file.", "importFromCsv",
      UserGroupFunctionCategory.MAIN_TOOLBAR, UserGroupFunctionCategory.FORM_TOOLBAR,
      UserGroupFunctionCategory.TABLE_TOOLBAR),

  MANAGE_CHART_DASHBOARDS("Manage", "Charts", "Click to manage saved charts or create a new one from this data.",
      "manageChartDashboards", UserGroupFunctionCategory.HIERACHY_NODE_TOOLBAR,
      UserGroupFunctionCategory.TABLE_TOOLBAR, UserGroupFunctionCategory.FORM_TOOLBAR),

  MANAGE_EXPERIMENT_LOCATIONS("Manage Data", "Locations",
      "Modify or create hierarchies of locations where Notebook Experiments can be placed. Role candidates can be setup per location to determine what certain users can do in notebook experiments placed in the location.",
      "manageExpLocations", UserGroupFunctionCategory.ELN_MAIN_TOOLBAR),

  MANAGE_NOTEBOOK_EXPERIMENTS("Manage", "Experiments", "Click to load or delete an existing notebook experiment.",
      "manageNotebookExperiments", UserGroupFunctionCategory.ELN_MAIN_TOOLBAR),

  MANAGE_SCRIPTS("Manage", "Scripts", "Manage scripting plugins...", "manageScripts",
      UserGroupFunctionCategory.ELN_ENTRY_TOOLBAR),

  MANAGE_TABLE_LAYOUT("Manage Table", "Layout",
      "Click to make changes to your table layout preferences. Set a new preferred layout, clear the existing layout, or view the default layout.",
      "manageTableLayout", UserGroupFunctionCategory.ELN_ENTRY_TOOLBAR, UserGroupFunctionCategory.TABLE_TOOLBAR),

  MANAGE_TEMPLATES("Manage", "Templates", "Click to create or edit notebook experiment templates.", "manageTemplates",
      UserGroupFunctionCategory.ELN_MAIN_TOOLBAR),

  MANAGE_WORKFLOWS("Manage", "Workflows",
      "Manage active workflows, view completed workflows or create new 'direct-launch' workflows from templates.",
      "manageWorkflows", UserGroupFunctionCategory.MAIN_TOOLBAR),

  MOVE_RECORD("Move", "Record", "Click to assign this record under another record.", "moveRecord",
      UserGroupFunctionCategory.HIERACHY_NODE_TOOLBAR),

  MY_FAVORITES("My Favorites", null, "Click to view a list of your favorited places.", "myFavorites",
      UserGroupFunctionCategory.MAIN_TOOLBAR),

  MY_RECENT_PLACES("My Recent Places", null, "Click to view a list of places you recently visited.", "myRecentPlaces",
      UserGroupFunctionCategory.MAIN_TOOLBAR),

  /**
   * Each grabber constant is filed only under ELN_GRABBER_LIST and has a null second label part.
   * For these constants, getText returns the first part alone, for example "Boolean Field".
   */
  NEW_BOOLEAN_FIELD_GRABBER("Boolean Field", null,
      "Drag this over the experiment view or an existing entry to add a new boolean field.", "newBooleanFieldGrabber",
      UserGroupFunctionCategory.ELN_GRABBER_LIST),

  NEW_COMMENT("New", "Note", "Click to create a new note.", "newComment", UserGroupFunctionCategory.ELN_ENTRY_TOOLBAR),

  NEW_DATE_FIELD_GRABBER("Date Field", null,
      "Drag this over the experiment view or an existing entry to add a new date field.", "newDateFieldGrabber",
      UserGroupFunctionCategory.ELN_GRABBER_LIST),

  NEW_FIELD_SET_GRABBER("Field Sets", null,
      "Drag this over the experiment view or an existing entry to add a set of fields.", "newFieldSetGrabber",
      UserGroupFunctionCategory.ELN_GRABBER_LIST),

  NEW_FORMULA_FIELD_GRABBER("Formula Field", null,
      "Drag this over the experiment view or an existing entry to add a new formula field.", "newFormulaFieldGrabber",
      UserGroupFunctionCategory.ELN_GRABBER_LIST),

  NEW_NOTEBOOK_EXPERIMENT("New", "Experiment", "Click to create a new notebook experiment.", "newNotebookExperiment",
      UserGroupFunctionCategory.ELN_MAIN_TOOLBAR),

  NEW_NUMERIC_FIELD_GRABBER("Numeric Field", null,
      "Drag this over the experiment view or an existing entry to add a new numeric field.", "newNumericFieldGrabber",
      UserGroupFunctionCategory.ELN_GRABBER_LIST),

  NEW_PICK_LIST_FIELD_GRABBER("Pick List Field", null,
      "Drag this over the experiment view or an existing entry to add a new pick list field.",
      "newPickListFieldGrabber", UserGroupFunctionCategory.ELN_GRABBER_LIST),

  NEW_SELECTION_FIELD_GRABBER("Selection List Field", null,
      "Drag this over the experiment view or an existing entry to add a new selection list field.",
      "newSelectionFieldGrabber", UserGroupFunctionCategory.ELN_GRABBER_LIST),

  NEW_TEXT_FIELD_GRABBER("Text Field", null,
      "Drag this over the experiment view or an existing entry to add a new text field.", "newTextFieldGrabber",
      UserGroupFunctionCategory.ELN_GRABBER_LIST),

  NOTIFICATIONS("Notifications", null, "Click to view your recent notifications.", "notifications",
      UserGroupFunctionCategory.MAIN_TOOLBAR),

  OPEN_ATTACHMENT("Open", "Attachment", "View or download the attachment associated with this entry.",
      "openAttachment", UserGroupFunctionCategory.ELN_ENTRY_TOOLBAR),

  PROMOTE_DRAFT("Promote", "Draft", "Click to promote the current draft as a final version.", "promoteDraft",
      UserGroupFunctionCategory.FORM_TOOLBAR),

  QUERY_BY_EXAMPLE("Query", "by Example", "Click to show the QBE dialog again to modify the query further.",
      "queryByExample", UserGroupFunctionCategory.MAIN_TOOLBAR),

  RECEIVED_EMAILS("Received Emails", null, "Click to view a list of your emails.", "receivedEmails",
      UserGroupFunctionCategory.MAIN_TOOLBAR),

  REFRESH_NOTEBOOK_EXPERIMENT("Refresh", "Experiment", "Click to refresh and reload this notebook experiment.",
      "refreshNotebookExperiment", UserGroupFunctionCategory.ELN_MAIN_TOOLBAR),

  SAVED_SEARCHES("Saved", "Searches", "Click to view, edit, or run saved searches.", "savedSearches",
      UserGroupFunctionCategory.MAIN_TOOLBAR),

  SUBMIT_ENTRY("Submit Experiment", "Entry Changes", "Click to submit and validate this entry.",
      "submitExperimentEntry", UserGroupFunctionCategory.ELN_ENTRY_TOOLBAR),

  /**
   * The whole label sits in the first part. getText returns it trimmed as "Subscribe to /
   * Unsubscribe from Updates".
   */
  SUBSCRIBE_OR_UNSUBSCRIBE("Subscribe to / Unsubscribe from Updates", null,
      "Click to subscribe to / unsubscribe from updates to this record.", "subscribeOrUnsubscribeRecord",
      UserGroupFunctionCategory.FORM_TOOLBAR),

  /**
   * The identifier "deleteRecords" differs from DELETE_RECORD's "deleteRecord" by a single
   * trailing letter. Identifier comparisons must be exact to tell the two apart.
   */
  TABLE_DELETE_RECORDS("Delete", "Record(s)", "Click to delete the selected data record(s).", "deleteRecords",
      UserGroupFunctionCategory.ELN_ENTRY_TOOLBAR, UserGroupFunctionCategory.TABLE_TOOLBAR),

  TABLE_MOVE_RECORDS("Move", "Record(s)", "Click to assign the selected records under another record.", "moveRecords",
      UserGroupFunctionCategory.TABLE_TOOLBAR),

  TABLE_SUBSCRIBE("Subscribe", "to Updates",
      "Subscribe to the selected data records if you would like the status update feed to display notifications when these records or any of their child records are updated.",
      "subscribeRecord", UserGroupFunctionCategory.TABLE_TOOLBAR),

  TABLE_UNSUBSCRIBE("Unsubscribe", "from Updates",
      "Unsubscribe from these data records if you would like the status update feed to stop displaying notifications when these records or any of their child records are updated.",
      "unsubscribeRecord", UserGroupFunctionCategory.TABLE_TOOLBAR),

  TOGGLE_ANNOTATIONS("Toggle", "Annotations", "Click to toggle annotations on / off.", "toggleAnnotations",
      UserGroupFunctionCategory.ELN_ENTRY_TOOLBAR),

  TOGGLE_DEFAULT_LAYOUT("Toggle Default", "Layout", "Click to toggle between this layout and the default layout.",
      "toggleDefaultLayout", UserGroupFunctionCategory.ELN_ENTRY_TOOLBAR, UserGroupFunctionCategory.TABLE_TOOLBAR),

  /**
   * The identifier "traverseNode" is shorter than the constant name, and the label is a single
   * word because the second part is null.
   */
  TRAVERSE_TO_HIERACHY_NODE("Traverse", null, "View the record hierarchy from this record as the root / reference node.",
      "traverseNode", UserGroupFunctionCategory.HIERACHY_NODE_TOOLBAR),

  VERSION_HISTORY("Version", "History", "Click to show the version history of this record.", "versionHistory",
      UserGroupFunctionCategory.ELN_ENTRY_TOOLBAR, UserGroupFunctionCategory.TABLE_TOOLBAR,
      UserGroupFunctionCategory.FORM_TOOLBAR),

  VIEW_FILE("View", "File", "Click to view the contents of this file.", "viewFile",
      UserGroupFunctionCategory.FORM_TOOLBAR),

  /**
   * The semicolon closes the constant list. Fields, constructors and methods follow it.
   */
  VIEW_OFFICE_FILE("View Office", "Document", "Click to view this document using embedded Office viewer.",
      "viewOfficeFile", UserGroupFunctionCategory.ELN_ENTRY_TOOLBAR);


  /**
   * The fields are not final, but within this enum they are only assigned in the constructors. No
   * setter is defined here, so the values stay as declared for the life of the class.
   */
  private String line1Text;
  private String line2Text;
  private String description;
  private String functionId;
  /**
   * Holds the categories a constant belongs to. It is built fresh for each constant by the varargs
   * constructor, so no two constants share one set instance.
   */
  private Set<UserGroupFunctionCategory> categoryIds;

  /**
   * This constructor leaves categoryIds null, so getCategoryIds would return null for any constant
   * built through it. Every constant listed above passes at least one category and so goes through
   * the varargs constructor instead.
   */
  private CoreFunction(String line1Text, String line2Text, String description, String functionId) {
    this.line1Text = line1Text;
    this.line2Text = line2Text;
    this.description = description;
    this.functionId = functionId;
  }

  /**
   * Java prefers the non-varargs overload when no category is given, so this constructor is
   * reached only when at least one category is passed. The array is copied into a new HashSet, so
   * a category listed twice is stored once.
   */
  private CoreFunction(String line1Text, String line2Text, String description, String functionId,
      UserGroupFunctionCategory... categoryIds) {
    this.line1Text = line1Text;
    this.line2Text = line2Text;
    this.description = description;
    this.functionId = functionId;
    this.categoryIds = new HashSet<>(Arrays.asList(categoryIds));
  }

  /**
   * Returns the function identifier, not the constant name. String concatenation and logging
   * therefore show values such as "accessControl", while name() still returns "ACCESS_CONTROL".
   * Enum valueOf expects the constant name, so passing it this output, for example
   * "accessControl", throws IllegalArgumentException.
   */
  public String toString() {
    return functionId;
  }

  public String getLine1Text() {
    return line1Text;
  }

  /**
   * Returns true only for a non-null value that still has characters after trim() strips leading
   * and trailing whitespace and control characters. Both null and "   " give false, and " Check "
   * gives true.
   */
  public boolean hasLine1Text() {
    return (line1Text != null && !(line1Text.trim().equals("")));
  }

  public String getLine2Text() {
    return line2Text;
  }

  /**
   * Uses the same test as hasLine1Text, applied to the second label part. getText relies on it to
   * decide whether to append that part.
   */
  public boolean hasLine2Text() {
    return (line2Text != null && !(line2Text.trim().equals("")));
  }

  /**
   * Returns the stored set itself rather than a copy. Adding or removing a category through the
   * result changes that constant for every caller.
   */
  public Set<UserGroupFunctionCategory> getCategoryIds() {
    return categoryIds;
  }

  /**
   * Builds the display text from both label parts, trimming each one. For CHECK_OUT, " Check "
   * would become "Check", then "Check Out". When both parts are absent, the result is null rather
   * than an empty string.
   */
  public String getText() {
    // Starting from null means that when neither part passes its has-check, the method returns
    // null unchanged.
    String text = null;
    if (hasLine1Text()) {
      text = line1Text.trim();
    }
    if (hasLine2Text()) {
      // The separating space is added only when a first part was already taken. This keeps the
      // result from starting with a space.
      if (text != null) {
        text = text + " ";
      }
      text = text + line2Text.trim();
    }
    return text;
  }

  /**
   * Returns the description exactly as passed to the constructor, with no trimming and no null
   * check.
   */
  public String getDescription() {
    return description;
  }

  /**
   * Returns the same value as toString.
   */
  public String getFunctionId() {
    return functionId;
  }

}
