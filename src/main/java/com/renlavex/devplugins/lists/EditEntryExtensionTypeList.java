/*
 * Supplies the extension child type names of a data type as the options of the EXTENSION_TYPES
 * selection field. run reads the data type name from the userObject map under DATA_TYPE_NAME, asks
 * the data type manager for that type's definition and maps each extension child type to its name.
 */
package com.renlavex.devplugins.lists;

import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.devplugins.tools.eln.experiment.EditEntryVariablesButton;
import com.renlavex.sapio.commons.collection.iterable.IterableUtil;
import com.renlavex.sapio.commons.exemplar.plugin.ExemplarGenericPlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class EditEntryExtensionTypeList extends ExemplarGenericPlugin {

  public EditEntryExtensionTypeList() {
    setSelectionDataField(true);
  }

  @Override
  protected boolean shouldRun() throws Throwable {
    return StringUtils.equals(dataFieldName, EditEntryVariablesButton.EXTENSION_TYPES);
  }

  @Override
  public PluginResult run() throws Throwable {
    // userObject must be a Map keyed by the EditEntryVariablesButton constants, or this cast
    // fails. Names are returned unsorted, in the order getExtensionChildTypes gives them.
    Map<String, Object> fields = (Map<String, Object>) userObject;
    String dataTypeName = (String) fields.get(EditEntryVariablesButton.DATA_TYPE_NAME);
    List<DataTypeDefinition> extensionChildTypes = dataMgmtServer.getDataTypeManager(user)
        .getDataTypeDefinition(dataTypeName).getExtensionChildTypes(user);
    List<String> allowedSampleTypes = extensionChildTypes.stream().map(
        IterableUtil.throwingFunctionWrapper(
            DataTypeDefinition::getDataTypeName)).collect(Collectors.toList());
    return new PluginResult(true, new ArrayList<>(allowedSampleTypes));
  }
}
