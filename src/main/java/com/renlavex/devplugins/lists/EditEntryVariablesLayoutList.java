/*
 * Lists the layout names of the data type named in the userObject map under DATA_TYPE_NAME, as the
 * options of the LAYOUT_NAME field. EditEntryVariablesFormList reads the value picked under that
 * same key to find its layout.
 */
package com.renlavex.devplugins.lists;

import com.renlavex.api.datatype.datatypelayout.DataTypeLayout;
import com.renlavex.api.layout.LayoutBase;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.devplugins.tools.eln.experiment.EditEntryVariablesButton;
import com.renlavex.sapio.commons.exemplar.plugin.ExemplarGenericPlugin;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Lists the layout names of a data type.
 */
public class EditEntryVariablesLayoutList extends ExemplarGenericPlugin {

  /**
   * Constructor
   */
  public EditEntryVariablesLayoutList() {
    setSelectionDataField(true);
  }

  @Override
  protected boolean shouldRun() throws Throwable {
    return StringUtils.equals(dataFieldName, EditEntryVariablesButton.LAYOUT_NAME); 
  }

  @Override
  protected PluginResult run() throws Throwable {
    // Unlike the form list, this method has no blank check, so the data type name must already be
    // set in userObject. Names keep the order of getDataTypeLayoutList.
    Map<String, Object> fields = (Map<String, Object>) userObject;
    String dataTypeName = (String) fields.get(EditEntryVariablesButton.DATA_TYPE_NAME);
    List<DataTypeLayout> layouts = dataMgmtServer.getDataTypeManager(user)
        .getDataTypeDefinition(dataTypeName).getDataTypeLayoutList(user);
    List<Object> layoutNames = layouts.stream()
        .map(LayoutBase::getLayoutName)
        .collect(Collectors.toList());
    return new PluginResult(true, layoutNames);
  }
}
