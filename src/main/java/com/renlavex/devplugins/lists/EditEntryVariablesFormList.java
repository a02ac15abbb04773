/*
 * Lists the names of the form components in one layout of a data type, for the FORM_NAME_LIST
 * selection field. Both the data type name and the layout name are read from the userObject map,
 * so the layout field has to hold a value before this list has any entries. The layout is fetched
 * through the data type manager and scanned once.
 */
package com.renlavex.devplugins.lists;

import com.renlavex.api.datatype.datatypelayout.DataFormComponent;
import com.renlavex.api.datatype.datatypelayout.DataTypeLayout;
import com.renlavex.api.datatype.datatypelayout.DataTypeLayoutComponent;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.devplugins.tools.eln.experiment.EditEntryVariablesButton;
import com.renlavex.sapio.commons.exemplar.plugin.ExemplarGenericPlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Lists the form names in the selected layout of a data type.
 */
public class EditEntryVariablesFormList extends ExemplarGenericPlugin {

  /**
   * Constructor
   */
  public EditEntryVariablesFormList() {
    setSelectionDataField(true);
  }

  @Override
  protected boolean shouldRun() throws Throwable {
    return StringUtils.equals(dataFieldName, EditEntryVariablesButton.FORM_NAME_LIST);
  }

  @Override
  protected PluginResult run() throws Throwable {
    Map<String, Object> fields = (Map<String, Object>) userObject;
    String dataTypeName = (String) fields.get(EditEntryVariablesButton.DATA_TYPE_NAME);
    String layoutName = (String) fields.get(EditEntryVariablesButton.LAYOUT_NAME);
    // A blank or missing data type or layout name gives an empty option list instead of a lookup
    // with incomplete keys.
    if (StringUtils.isAnyBlank(dataTypeName, layoutName)) {
      return new PluginResult(true, new ArrayList<>());
    }
    DataTypeLayout layout = dataMgmtServer.getDataTypeManager(user)
        .getDataTypeDefinition(dataTypeName).getDataTypeLayout(layoutName, user);
    List<Object> forms = new ArrayList<>();
    // Only DataFormComponent entries are kept and other layout components are skipped; form names
    // keep layout order, with no sorting or de-duplication.
    for (DataTypeLayoutComponent component : layout.getDataTypeLayoutComponentList()) {
      if (component instanceof DataFormComponent) {
        String formName = component.getComponentName();
        forms.add(formName);
      }
    }
    return new PluginResult(true, forms);
  }
}
