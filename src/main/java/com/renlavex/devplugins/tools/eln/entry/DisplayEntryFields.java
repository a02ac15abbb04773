/*
 * Shows a read-only table listing each field of the current entry's data type with its data field
 * name, display name and tag. run reads the type's DataFieldDefinitions, builds a three-column
 * definition of non-editable string fields and turns each field into one row keyed by those column
 * names. Both go to the table entry dialog, whose returned rows are ignored; the run reports
 * success whenever no call throws.
 */
package com.renlavex.devplugins.tools.eln.entry;

import com.renlavex.api.datafielddefinition.DataFieldDefinition;
import com.renlavex.api.datafielddefinition.DataFieldDefinitions;
import com.renlavex.api.datafielddefinition.StringFieldDefinition;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.servermanager.DataFieldDefinitionManager;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.devplugins.staticstrings.DevToolsStaticStrings;
import com.renlavex.sapioutils.shared.managers.ManagerContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DisplayEntryFields extends DefaultButtonPlugin {

  /**
   * Arrays.asList gives a fixed-size list backed by DevToolsStaticStrings.GROUP_ARRAY.
   */
  public static final List<String> AUTHORIZED_GROUPS = Arrays.asList(DevToolsStaticStrings.GROUP_ARRAY);

  public DisplayEntryFields(ManagerContext managerContext) {
    super(managerContext);
  }

  @Override
  public String getToolName() {
    return "Display Entry's Data Type Fields";
  }

  @Override
  public ToolType getToolType() {
    return ToolType.ELN_ENTRY_TOOLBAR;
  }

  @Override
  public boolean shouldPromptForConfirmation() {
    return false;
  }

  @Override
  public PluginResult run() throws Exception {
    DataFieldDefinitionManager defMan = (DataFieldDefinitionManager)this.getManager(DataFieldDefinitionManager.class);
    String dataType = this.experimentEntry.getDataTypeName();
    DataFieldDefinitions entryDefs = defMan.getDataFieldDefinitions(dataType);

    List<DataFieldDefinition> defList = entryDefs.getDataFieldDefinitionList();
    // This definition set exists only to describe the dialog's three columns; it is not tied to
    // the entry's data type.
    DataFieldDefinitions tableDefs = new DataFieldDefinitions("TableDefs");

    DataFieldDefinition fieldName = new StringFieldDefinition();
    fieldName.dataFieldName = "FieldName";
    fieldName.displayName = "Field Name";
    fieldName.editable = false;
    tableDefs.set(fieldName);


    DataFieldDefinition displayName = new StringFieldDefinition();
    displayName.dataFieldName = "DisplayName";
    displayName.displayName = "Display Name";
    displayName.editable = false;
    tableDefs.set(displayName);

    DataFieldDefinition tag = new StringFieldDefinition();
    tag.dataFieldName = "Tag";
    tag.displayName = "Tag";
    tag.editable = false;
    tableDefs.set(tag);

    List<Map<String,Object>> contents = new ArrayList<>();

    // Row keys equal the column data field names, so each value lands in its column, and rows
    // follow the order of getDataFieldDefinitionList.
    for (DataFieldDefinition def : defList) {
      HashMap<String, Object> content = new HashMap<>();
      content.put("FieldName", def.dataFieldName);
      content.put("DisplayName", def.displayName);
      content.put("Tag", def.tag);

      contents.add(content);
    }

    // The dialog's result is discarded; every column is non-editable, so the table only displays.
    this.clientCallback.showTableEntryDialog("Entry Data Type Fields", "", tableDefs, contents);
    return new PluginResult(true);
  }
}
