/*
 * Lists the editable properties of each non-system field of the current data type in a table
 * dialog and writes the user's changes back into the data type definition. run turns each field
 * not flagged by isSystemField into a row map keyed by the FIELD_* constants. It sorts the rows by
 * field name and passes them, with the column layout from getFieldDefinitionsForForm, to the
 * dialog. The returned rows are matched to the server's field definitions by field name, applied,
 * and the whole definition is stored. The system-field set is cached in an instance field on first
 * use, so it reflects the data type seen on that first call.
 */
package com.renlavex.devplugins.workflowdev;

import com.renlavex.api.datafielddefinition.DataFieldDefinition;
import com.renlavex.api.datafielddefinition.DataFieldDefinitions;
import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.servermanager.DataTypeManager;
import com.renlavex.api.util.ServerException;
import com.renlavex.devplugins.staticstrings.DevToolsStaticStrings;
import com.renlavex.sapioutils.server.plugin.DefaultGenericPlugin;
import com.renlavex.sapioutils.shared.enums.PluginOrder;
import com.renlavex.sapioutils.shared.utilities.FieldDefinitions;
import com.renlavex.sapioutils.shared.utilities.FormBuilder;
import com.renlavex.sapioutils.shared.utilities.ResourceLoader;
import com.renlavex.sapioutils.shared.utilities.comparator.NumberAwareStringComparator;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * This class defines a plugin that allows the user to view
 * the fields of a given table and also allows for editing
 * all the vital information within those fields
 *
 */
public class ViewEditFieldInfo extends DefaultGenericPlugin{

    /**
     * Filled once by findSystemFields on the first isSystemField call and reused afterwards; it
     * holds the list returned by FieldDefinitions.getNonSystemFieldDefinitions, so a field whose
     * name is not among them is a system field.
     */
    private Set<DataFieldDefinition> systemFieldDefs;
    
    /**
     * Keys shared by the row maps sent to the dialog and the column definitions built in
     * getFieldDefinitionsForForm; a row value appears in the column whose definition is stored
     * under the same key.
     */
    public static final String FIELD_NAME = "FieldName";
    public static final String FIELD_DISPLAY_NAME = "FieldDisplayName";
    public static final String FIELD_FORM_NAME = "FormName";
    public static final String FIELD_DESCRIPTION = "FieldDescription";
    public static final String FIELD_EDITABLE = "IsEditable";
    public static final String FIELD_REQUIRED = "IsRequired";
    public static final String FIELD_VISIBLE = "IsVisible";
    public static final String FIELD_TAG = "FieldTag";
    
    public ViewEditFieldInfo() {
    
        this.setTaskToolbar(true);
        this.setLine1Text("View / Edit");
        this.setLine2Text("Data Fields");
        this.setUserGroupList(DevToolsStaticStrings.GROUP_ARRAY);
        this.setIcon(ResourceLoader.getIcon(this.getClass(), "com/renlavex/devplugins/resources/toolkit_24.gif"));
        this.setOrder(PluginOrder.LAST.getOrder() + 24);
    
    }

    @Override
    public PluginResult run() throws ServerException, RemoteException {
        
        // The plugin works on the data type of the active task, so without one it only tells the
        // user and makes no change.
        if (activeTask == null) {
            clientCallback.displayInfo("Must be within a running workflow.");
            return new PluginResult();
        }
    
        FieldDefinitions fieldDefs = new FieldDefinitions(dataTypeName, managerContext);
        List<Map<String, Object>> fieldDefMapList = new ArrayList<>();
        
        // Length of the longest non-blank tag, used only to pad the Tag column header; it stays 0
        // when every tag is blank.
        int longestTag = 0;
        for (DataFieldDefinition fieldDef : fieldDefs.getDefinitions().getDataFieldDefinitionList()) {
        
            // isSystemField compares by field name against the cached non-system list, so only
            // fields found in that list become rows.
            if (isSystemField(dataTypeName, fieldDef)) {
                continue;
            }
            
            Map<String, Object> fieldDefMap = new HashMap<>();
            fieldDefMapList.add(fieldDefMap);
            
            // All eight values are copied, but only description, display name, the three flags and
            // tag are written back later; field name serves as the lookup key and form name is
            // shown read-only.
            fieldDefMap.put(ViewEditFieldInfo.FIELD_DESCRIPTION, fieldDef.description);
            fieldDefMap.put(ViewEditFieldInfo.FIELD_DISPLAY_NAME, fieldDef.displayName);
            fieldDefMap.put(ViewEditFieldInfo.FIELD_FORM_NAME, fieldDef.formName);
            fieldDefMap.put(ViewEditFieldInfo.FIELD_EDITABLE, fieldDef.editable);
            fieldDefMap.put(ViewEditFieldInfo.FIELD_NAME, fieldDef.dataFieldName);
            fieldDefMap.put(ViewEditFieldInfo.FIELD_REQUIRED, fieldDef.required);
            fieldDefMap.put(ViewEditFieldInfo.FIELD_TAG, fieldDef.tag);
            fieldDefMap.put(ViewEditFieldInfo.FIELD_VISIBLE, fieldDef.visible);
            
            if (StringUtils.isNotBlank(fieldDef.tag)) {
            
                if (longestTag < fieldDef.tag.length()) { longestTag = fieldDef.tag.length(); }
                
            }
    
        }
        
        // Sort it, for easier readability
        Collections.sort(fieldDefMapList, new CustomComparator());
    
        // The dialog returns the edited rows; on null or an empty list the method returns without
        // touching the definition.
        List<Map<String, Object>> userInput = clientCallback.showTableEntryDialog(
            "Field Definitions for \"" + dataTypeName + "\"",
            "Following are field definitions for data type \"" + dataTypeName + "\". Changing these values will be reflected within the system.",
            getFieldDefinitionsForForm(longestTag),
            fieldDefMapList
        );
        
        if ( userInput == null || userInput.isEmpty() ) { return new PluginResult(); }
    
        DataTypeManager dataTypeMan = dataMgmtServer.getDataTypeManager(user);
        DataTypeDefinition dataTypeDef = dataTypeMan.getDataTypeDefinition(dataTypeName);
        // Definitions are fetched from the data type manager, keyed by field name, so each
        // returned row is located through its FieldName value, which the form marks non-editable.
        Map<String, VeloxFieldDefinition<?>> veloxFieldDefs = dataTypeDef.getVeloxFieldDefinitionMap(user);

        // Each row overwrites six properties on its definition; form name is not among them.
        for (Map<String, Object> userInputMap : userInput) {
            
            VeloxFieldDefinition<?> fieldDef = veloxFieldDefs.get( (String)userInputMap.get(ViewEditFieldInfo.FIELD_NAME) );
    
            fieldDef.setDescription( (String)userInputMap.get(ViewEditFieldInfo.FIELD_DESCRIPTION));
            fieldDef.setDisplayName( (String)userInputMap.get(ViewEditFieldInfo.FIELD_DISPLAY_NAME));
            fieldDef.setEditable( (Boolean)userInputMap.get(ViewEditFieldInfo.FIELD_EDITABLE));
            fieldDef.setRequired( (Boolean)userInputMap.get(ViewEditFieldInfo.FIELD_REQUIRED));
            fieldDef.setVisible( (Boolean)userInputMap.get(ViewEditFieldInfo.FIELD_VISIBLE));
            fieldDef.setTag( (String)userInputMap.get(ViewEditFieldInfo.FIELD_TAG));
    
        }
    
        // The edited definitions are set on the data type definition before it is stored, so the
        // stored definition carries the changed values.
        dataTypeDef.setVeloxFieldDefinitionList(new ArrayList<>(veloxFieldDefs.values()), this.user);
        dataTypeMan.storeDataTypeDefinition(user, dataTypeDef);
        
        return new PluginResult(true);
        
    }
    
    /**
     * Builds one column per FIELD_* key in a single "Field Values" section, with setFormOrder 0 to
     * 7 fixing the column order; only Field Name and Form Name are non-editable. The trailing
     * spaces in the labels pad the header text, and the Tag label's padding grows with longestTag.
     */
    private DataFieldDefinitions getFieldDefinitionsForForm(int longestTag) throws RemoteException, ServerException {
        
        FormBuilder formBuilder = new FormBuilder(managerContext);
        Map<String, FormBuilder.FieldDefinitionValues> formBuilderFieldDefs = new HashMap<>();
        
        FormBuilder.FieldDefinitionValues fieldName = formBuilder.new FieldDefinitionValues("Field Name     ");
        fieldName.setEditable(false);
        fieldName.setFieldType("String");
        fieldName.setFormCol(0);
        fieldName.setFormColSpan(4);
        fieldName.setFormOrder(0);
        formBuilderFieldDefs.put(ViewEditFieldInfo.FIELD_NAME, fieldName);
        
        FormBuilder.FieldDefinitionValues fieldDisplayName = formBuilder.new FieldDefinitionValues("Display Name       ");
        fieldDisplayName.setEditable(true);
        fieldDisplayName.setFieldType("String");
        fieldDisplayName.setFormCol(0);
        fieldDisplayName.setFormColSpan(4);
        fieldDisplayName.setFormOrder(1);
        formBuilderFieldDefs.put(ViewEditFieldInfo.FIELD_DISPLAY_NAME, fieldDisplayName);
        
        FormBuilder.FieldDefinitionValues formName = formBuilder.new FieldDefinitionValues("Form Name       ");
        formName.setEditable(false);
        formName.setFieldType("String");
        formName.setFormCol(0);
        formName.setFormColSpan(4);
        formName.setFormOrder(2);
        formBuilderFieldDefs.put(ViewEditFieldInfo.FIELD_FORM_NAME, formName);
        
        FormBuilder.FieldDefinitionValues description = formBuilder.new FieldDefinitionValues("Description                                ");
        description.setEditable(true);
        description.setFieldType("String");
        description.setFormCol(0);
        description.setFormColSpan(4);
        description.setFormOrder(3);
        formBuilderFieldDefs.put(ViewEditFieldInfo.FIELD_DESCRIPTION, description);
    
        // The three Boolean columns are the only ones marked required, and run casts their
        // returned values to Boolean when writing back.
        FormBuilder.FieldDefinitionValues editable = formBuilder.new FieldDefinitionValues("Editable");
        editable.setEditable(true);
        editable.setFieldType("Boolean");
        editable.setRequired(true);
        editable.setFormCol(0);
        editable.setFormColSpan(4);
        editable.setFormOrder(4);
        formBuilderFieldDefs.put(ViewEditFieldInfo.FIELD_EDITABLE, editable);
        
        FormBuilder.FieldDefinitionValues required = formBuilder.new FieldDefinitionValues("Required");
        required.setEditable(true);
        required.setFieldType("Boolean");
        required.setRequired(true);
        required.setFormCol(0);
        required.setFormColSpan(4);
        required.setFormOrder(5);
        formBuilderFieldDefs.put(ViewEditFieldInfo.FIELD_REQUIRED, required);
    
        FormBuilder.FieldDefinitionValues visible = formBuilder.new FieldDefinitionValues("Visible");
        visible.setEditable(true);
        visible.setFieldType("Boolean");
        visible.setRequired(true);
        visible.setFormCol(0);
        visible.setFormColSpan(4);
        visible.setFormOrder(6);
        formBuilderFieldDefs.put(ViewEditFieldInfo.FIELD_VISIBLE, visible);
        
        String tagDisplayName = "Tag";
        // Pads "Tag" by 90% of the gap to the longest tag, rounding up. With longestTag 23, diff
        // is 20 and the loop runs while i < 18.0, adding 18 spaces. When longestTag is 3 or less,
        // diff is zero or negative and nothing is added.
        int diff = longestTag - tagDisplayName.length();
        for (int i = 0; i < (diff * .9); i++) { tagDisplayName+=" "; }
    
        FormBuilder.FieldDefinitionValues tag = formBuilder.new FieldDefinitionValues(tagDisplayName);
        tag.setEditable(true);
        tag.setFieldType("String");
        tag.setFormCol(0);
        tag.setFormColSpan(4);
        tag.setFormOrder(7);
        formBuilderFieldDefs.put(ViewEditFieldInfo.FIELD_TAG, tag);
        
        formBuilder.addFieldDefinitions(formBuilderFieldDefs, "Field Values");
        
        return formBuilder.getDataFieldDefinitions();
        
    }
    
    /**
     * Builds a fresh FieldDefinitions for dataType and keeps the definitions
     * getNonSystemFieldDefinitions returns, as a set for later lookups.
     */
    private void findSystemFields(String dataType) throws RemoteException, ServerException {
    
        systemFieldDefs = new HashSet<>(
            FieldDefinitions.getNonSystemFieldDefinitions( new FieldDefinitions(dataType, managerContext).getDefinitions() ).getDataFieldDefinitionList()
        );
    
    }
    
    private boolean isSystemField(String dataType, DataFieldDefinition fieldDef) throws RemoteException, ServerException {
        
        // The cache is filled only while null, so later calls reuse the first data type's set
        // whatever dataType they pass.
        if (systemFieldDefs == null) { findSystemFields(dataType); }
        
        // Matches on dataFieldName rather than object equality, scanning the set once per field;
        // true means no cached definition has this name.
        return systemFieldDefs.stream().noneMatch(def -> def.dataFieldName.equals(fieldDef.dataFieldName));
    
    }
    
    /**
     * Orders rows by their FieldName value using NumberAwareStringComparator, creating a new
     * comparator on each comparison.
     */
    private class CustomComparator implements Comparator<Map<String, Object>> {
        @Override
        public int compare(Map<String, Object> o1, Map<String, Object> o2) {
        
            return new NumberAwareStringComparator().compare(
                (String)o1.get(ViewEditFieldInfo.FIELD_NAME), (String)o2.get(ViewEditFieldInfo.FIELD_NAME)
            );
        
        }
    }
}
