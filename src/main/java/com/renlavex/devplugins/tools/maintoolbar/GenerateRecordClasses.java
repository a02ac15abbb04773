/*
 * Main-toolbar plugin that turns user-chosen data types into Java wrapper-class source text and
 * sends it to the client, as one .java file or as a zip when more than one type is chosen. run
 * shows a data type selection table, optionally asks whether to strip the namespace prefix, then
 * gets a package name from a dialog backed by a system preference. generateClassFile then builds
 * each class: name constants, a constructor, and accessors from addGetterAndSetterMethods, with
 * javadoc from getDefJavaDoc and constant names from getStaticFieldName. The cached namespace
 * prefix is shared state: the user's answer about stripping can clear it, so this must happen
 * before any class is generated.
 */
package com.renlavex.devplugins.tools.maintoolbar;

import com.renlavex.api.datafielddefinition.DataFieldDefinitions;
import com.renlavex.api.datafielddefinition.DataForm;
import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.portal.VeloxAppConfig;
import com.renlavex.api.portal.VeloxAppConfigOption;
import com.renlavex.api.servermanager.DataFieldDefinitionManager;
import com.renlavex.api.servermanager.EnbPredefinedFieldManager;
import com.renlavex.api.util.ServerException;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.devplugins.objects.DataTypeSelectionTable;
import com.renlavex.sapioutils.shared.managers.ManagerContext;
import com.renlavex.sapioutils.shared.utilities.FormBuilder;
import com.renlavex.sapioutils.shared.utilities.dataentry.DataEntryReturnStatus;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.lang3.StringUtils;

/**
 * Generates java classes from data types that extend {@link AbstractRecordModelWrapper}. The
 * generated data type classes will have getter methods for data fields that are readable and
 * setter methods for data fields that are both readable and writable. Note that on field's
 * that have a list of selectable options the data type of the getter/setter method of said
 * field will be a string and the plugin developer should change this to the enum class. The
 * package name to set on all generated classes can be chosen from an entry dialog opened
 * when the plugin is run. This package name will then be saved to the system preference,
 * "RECORD MODEL PACKAGE NAME", to be reused by this plugin in the future.
 */
public class GenerateRecordClasses extends DefaultButtonPlugin {

    /**
     * Maps each data field type name to the Java value type used in the generated
     * getter/setter and whether a setter may be generated for it.
     */
    private enum DataFieldType {
        /**
         * Field types are matched by constant name against the definition's type string; a null
         * valueType means no accessors are generated, and canWrite false means only a getter is
         * generated.
         */
        ACTION(null, (short) 9, false),
        BOOLEAN("Boolean", (short) 0, true),
        CHILDLINK("String", (short) 16, false),
        DATE("Long", (short) 7, true),
        DOUBLE("Double", (short) 1, true),
        ENUM("Short", (short) 2, true),
        FILE("String", (short) 8, true),
        IDENTIFIER("String", (short) 12, false),
        INTEGER("Integer", (short) 4, true),
        LINK("String", (short) 14, false),
        LONG("Long", (short) 3, true),
        MULTIPARENTLINK("String", (short) 15, false),
        PARENTLINK(null, (short) 11, false),
        PICKLIST("String", (short) 13, true),
        SELECTION("String", (short) 10, true),
        SHORT("Short", (short) 5, true),
        STRING("String", (short) 6, true),
        AUTO_ACCESSION("String", (short) 17, true),
        /**
         * Unlike the other constants, this index comes from the platform's own field type enum
         * rather than a literal.
         */
        SIDE_LINK("Long", (short) VeloxFieldDefinition.FieldType.SIDE_LINK.getIndex(), true),
        DATE_RANGE("DateRange", (short) 18, true);

        /**
         * Java type name written into the generated getter return type and setter parameter.
         */
        String valueType;
        short id;
        boolean canWrite;

        DataFieldType(String valueType, short id, boolean canWrite) {
            this.valueType = valueType;
            this.id = id;
            this.canWrite = canWrite;
        }

        /**
         * Linear scan matching the constant name exactly; returns null for an unknown name, which
         * the caller reports and skips. A null argument throws NullPointerException on the equals
         * call.
         */
        static DataFieldType getFieldType(String id) {
            for (DataFieldType fieldType : DataFieldType.values()) {
                if (id.equals(fieldType.toString())) {
                    return fieldType;
                }
            }
            return null;
        }
    }

    public GenerateRecordClasses(ManagerContext managerContext) {
        super(managerContext);
    }

    @Override
    public String getToolName() {
        return "Generate RecordModel Wrapper Classes";
    }

    @Override
    public ToolType getToolType() {
        return ToolType.MAIN_TOOLBAR;
    }

    /**
     * Returning false means run starts at once, without a confirmation prompt.
     */
    @Override
    public boolean shouldPromptForConfirmation() {
        return false;
    }

    /**
     * The flag lets a null prefix mean "looked up, none found, or stripping declined" without
     * calling the server again on each stripPrefix call.
     */
    private String namespacePrefix = null;
    private boolean isNamespaceRetrieved = false;
    private DataFieldDefinitionManager dfdMan;
    private EnbPredefinedFieldManager enbPredefinedFieldMan;

    /**
     * Fetched lazily once; the config value gets a trailing underscore, so a namespace "ABC"
     * yields the prefix "ABC_". If no config exists, the prefix stays null but the flag still
     * stops further lookups.
     */
    private String getNamespacePrefix() throws ServerException, RemoteException {
        if (namespacePrefix == null && !isNamespaceRetrieved) {
            VeloxAppConfig config = dataMgmtServer.getVeloxApp(user).getConfig(VeloxAppConfigOption.DataTypeAndFieldNameSpace);
            if (config != null) {
                namespacePrefix = config.getConfigValue() + "_";
            }
            isNamespaceRetrieved = true;
        }
        return namespacePrefix;
    }

    /**
     * With a null prefix removeStart returns the name unchanged; with prefix "ABC_", "ABC_Sample"
     * becomes "Sample", and names that don't start with the prefix are left as they are.
     */
    private String stripPrefix(final String dataTypeName) throws ServerException, RemoteException {
        return StringUtils.removeStart(dataTypeName, getNamespacePrefix());
    }

    @Override
    public PluginResult run() throws Throwable {
        dfdMan = dataMgmtServer.getDataFieldDefManager(user);

        DataTypeSelectionTable selectionTable = new DataTypeSelectionTable(managerContext);
        selectionTable.addDataTypes(dataMgmtServer.getDataTypeManager(user).getDataTypeDefinitionList());
        DataEntryReturnStatus result = selectionTable.display(false);

        // Declining clears the cached prefix and marks it retrieved, so every later stripPrefix
        // leaves names intact; this must run before generateClassFile, which reads the prefix.
        if (StringUtils.isNotBlank(getNamespacePrefix())) {
            boolean stripNamespace = clientCallback.showYesNoDialog("Namespace Prefix", "The namespace prefix is set to: " + getNamespacePrefix() + "."
                    + " Would you like to strip this prefix from class names and method signatures?");
            if (!stripNamespace) {
                namespacePrefix = null;
                isNamespaceRetrieved = true;
            }
        }

        if (result == DataEntryReturnStatus.SUBMITTED) {
            List<DataTypeDefinition> selectedDataTypes = selectionTable.getSelectedDataTypes();
            // An empty selection, and below a cancelled package dialog, both end the run with a
            // success result and no file.
            if (selectedDataTypes.isEmpty()) { return new PluginResult(true); }

            String enteredPackageName = getPackageName();
            if (enteredPackageName == null) { return new PluginResult(true); }

            // Zip entries are keyed by stripped file name in a HashMap, so entry order is
            // unspecified and two types whose stripped names match leave only the later one.
            if (selectedDataTypes.size() > 1) {
                Map<String, byte[]> zipContents = new HashMap<>();
                for (DataTypeDefinition dataType : selectedDataTypes) {
                    zipContents.put(stripPrefix(dataType.getDataTypeName()) + "Model.java", generateClassFile(enteredPackageName, dataType).getBytes());
                }

                try (ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream()) {
                    // The inner try closes the zip stream first, which writes the archive's
                    // central directory and flushes the buffer into the byte stream; reading the
                    // bytes before that would give an incomplete archive.
                    try (ZipOutputStream zipOutStream = new ZipOutputStream(new BufferedOutputStream(byteOutStream));) {
                        for (Map.Entry<String, byte[]> fileEntry : zipContents.entrySet()) {
                            zipOutStream.putNextEntry(new ZipEntry(fileEntry.getKey()));
                            zipOutStream.write(fileEntry.getValue());
                            zipOutStream.closeEntry();
                        }
                    }
                    byteOutStream.flush();
                    clientCallback.writeBytes(byteOutStream.toByteArray(), "DataTypes.zip");
                }
            } else {
                // A single selection is sent as a bare source file named after the stripped type
                // name, e.g. "SampleModel.java".
                clientCallback.writeBytes(generateClassFile(enteredPackageName, selectedDataTypes.get(0)).getBytes(), stripPrefix(selectedDataTypes.get(0).getDataTypeName()) + "Model.java");
            }
        }

        return new PluginResult(true);
    }

    /**
     * Looked up on first use and cached, so only ENB data types trigger the lookup.
     */
    private EnbPredefinedFieldManager getEnbPredefinedFieldManager() throws Exception {
        if (enbPredefinedFieldMan == null) {
            enbPredefinedFieldMan = (EnbPredefinedFieldManager) getManager(EnbPredefinedFieldManager.class);
        }
        return enbPredefinedFieldMan;
    }

    /**
     * ENB types take their fields from the predefined-field manager; others use the type's field
     * map including extensions. Fields whose names contain any of the listed substrings are
     * dropped, and the rest are sorted by their natural ordering so constants and accessors come
     * out in that order.
     */
    private String generateClassFile(String packageName, DataTypeDefinition dataType) throws Exception {
        List<VeloxFieldDefinition<?>> defList;
        if (dataType.isEnbDataType()) {
            defList = getEnbPredefinedFieldManager().getEnbPredefinedFieldsForType(dataType.getEnbDataTypeName(), user);
        } else {
            defList = new ArrayList<>(dataType.getVeloxFieldDefinitionMapWithExtensions(user).values());
        }

        defList = defList.stream()
                .filter(def -> !StringUtils.containsAny(
                        def.getDataFieldName(),
                        "RelatedRecord", "MultiParentLink", "RelatedNotebookExperiment", "RelatedChild"))
                .collect(Collectors.toList());
        Collections.sort(defList);

        // For "ABC_Sample" with the prefix kept for stripping, the class is "SampleModel"; if
        // stripping was declined, it is "ABC_SampleModel".
        String className = stripPrefix(dataType.getDataTypeName()) + "Model";

        StringBuilder retString = new StringBuilder();
        // A blank package name omits the package line, putting the class in the default package;
        // generated text uses CRLF line endings throughout.
        if (StringUtils.isNotBlank(packageName)) { retString.append("package ").append(packageName).append(";\r\n\r\n"); }
        retString.append("import com.renlavex.sapio.commons.exemplar.recordmodel.annotation.ExemplarDataTypeModel;\r\n");
        retString.append("import com.renlavex.sapio.commons.exemplar.recordmodel.record.AbstractRecordModelWrapper;\r\n");
        retString.append("import com.renlavex.sapio.commons.exemplar.recordmodel.record.RecordModel;\r\n");
        retString.append("import com.renlavex.util.time.DateRange;\r\n"); //TODO This import might not be needed in some cases
        retString.append("/**\r\n");
        retString.append(" * Automatically generated class for: ").append(dataType.getDisplayName()).append("\r\n");
        retString.append(" */\r\n");
        // The annotation and DATA_TYPE_NAME keep the full, unstripped type name so the wrapper
        // still refers to the real data type.
        retString.append("@ExemplarDataTypeModel(dataTypeName=\"").append(dataType.getDataTypeName()).append("\")\r\n");
        retString.append("public class ").append(className).append(" extends AbstractRecordModelWrapper {\r\n\r\n");

        retString.append("\t/**\r\n");
        retString.append("\t * The name of the Data Type this class represents\r\n");
        retString.append("\t */\r\n");
        retString.append("\tpublic static final String DATA_TYPE_NAME").append(" = \"" + dataType.getDataTypeName() + "\";\r\n\r\n");

        for (VeloxFieldDefinition<?> def : defList) {
            retString.append(getDefJavaDoc(null, null, null, def));
            // The constant name comes from the stripped name with dots removed, but its value is
            // the full field name; "SampleName" gives SAMPLE_NAME = "SampleName".
            retString.append("\tpublic static final String ").append(getStaticFieldName(stripPrefix(def.getDataFieldName()).replaceAll("\\.", ""))).append(" = \"" + def.getDataFieldName() + "\";\r\n\r\n");
        }

        retString.append("\tprotected ").append(className).append("(RecordModel backingModel) {\r\n");
        retString.append("\t\tsuper(backingModel);\r\n");
        retString.append("\t}\r\n");
        addGetterAndSetterMethods(retString, defList);
        retString.append("}");

        return retString.toString();
    }

    /**
     * Appends a getter, and where allowed a setter, for each field after the constants; RecordId
     * keeps only its constant, and fields of unknown type are reported to the user and skipped
     * rather than failing the whole class.
     */
    private void addGetterAndSetterMethods(StringBuilder retString, List<VeloxFieldDefinition<?>> defList) throws Exception {
        for (VeloxFieldDefinition<?> def : defList) {
            if ("RecordId".equals(def.getDataFieldName())) { continue; }

            DataFieldType fieldType = DataFieldType.getFieldType(def.getDataFieldType().toString());
            if (fieldType == null) {
                displayError("Field " + def.getDataFieldName() + " under data type " + def.getDataTypeName()
                        + " has a field type of " + def.getDataFieldType().toString() + ". This field type is unknown, so this field will be skipped.");
                continue;
            }

            String staticName = getStaticFieldName(stripPrefix(def.getDataFieldName()).replaceAll("\\.", ""));
            String valueType = fieldType.valueType;
            boolean canWrite = fieldType.canWrite;
            if (canWrite) {
                String dataFieldName = def.getDataFieldName();
                // Only the part after the first dot is checked, so an extension field
                // "Ext.CreatedBy" is treated like "CreatedBy" and gets no setter.
                if (StringUtils.contains(dataFieldName, ".")) { dataFieldName = StringUtils.substringAfter(dataFieldName, "."); }
                // System-maintained fields lose their setter even when their field type is
                // writable.
                switch (dataFieldName) {
                case "DateCreated":
                case "CreatedBy":
                case "DataRecordName":
                case "VeloxLastModifiedBy":
                case "VeloxLastModifiedDate":
                case "RecordId":
                    canWrite = false;
                    break;
                default:
                    break;
                }
            }

            // Types with no value type (actions and parent links) get no accessors, though their
            // name constant was still emitted.
            if (valueType == null) {
                continue;
            } else {
                retString.append("\t\r\n");
                retString.append(getDefJavaDoc("Retrieves the value stored on the {@link #" + staticName + "} field via {@link #getField(String)}<br/>",
                        "the value stored on the \"" + def.getDataFieldName() + "\" field", null, def));
                // The accessor suffix is the stripped field name with dots removed, matching the
                // constant derivation, so "Ext.Name" yields getExtName.
                retString.append("\tpublic ").append(valueType).append(" get").append(stripPrefix(def.getDataFieldName()).replaceAll("\\.", "")).append("() {\r\n");
                retString.append("\t\treturn getField(").append(staticName).append(");\r\n");
                retString.append("\t}\r\n");

                if (canWrite) {
                    retString.append("\t\r\n");
                    Map<String, String> paramsJavaDoc = new HashMap<>();
                    paramsJavaDoc.put("value", "The value to set on the \"" + def.getDataFieldName() + "\" field");
                    retString.append(getDefJavaDoc("Sets the value stored on the {@link #" + staticName + "} field via {@link #setField(String, Object)}<br/>",
                            null,
                            paramsJavaDoc,
                            def));
                    retString.append("\tpublic void set").append(stripPrefix(def.getDataFieldName()).replaceAll("\\.", "")).append("(").append(valueType).append(" value) {\r\n");
                    retString.append("\t\tsetField(").append(staticName).append(", value);\r\n");
                    retString.append("\t}\r\n");
                }
            }
        }
    }

    private String getDefJavaDoc(String initialMessage, String returnMessage, Map<String, String> parameters, VeloxFieldDefinition<?> def) {
        StringBuilder retString = new StringBuilder("\t/**\r\n");
        if (initialMessage != null) {
            retString.append("\t * ").append(initialMessage).append("\r\n");
            retString.append("\t * <br/>\r\n");
        }
        retString.append("\t * <b>Data Field Name</b>: ").append(def.getDataFieldName()).append("<br/>\r\n");
        retString.append("\t * <br/>\r\n");
        retString.append("\t * <b>Display Name</b>: ").append(def.getDisplayName()).append("<br/>\r\n");
        retString.append("\t * <br/>\r\n");
        retString.append("\t * <b>Description</b>: ").append(StringUtils.isBlank(def.getDescription()) ? "No Description" : def.getDescription()).append("\r\n");

        if (parameters != null) {
            retString.append("\t * \r\n");
            for (Map.Entry<String,String> parameter : parameters.entrySet()) {
                String fieldName = parameter.getKey();
                String javaDoc = parameter.getValue();
                retString.append("\t * @param ").append(fieldName).append(" ").append(javaDoc).append("\r\n");
            }
        }

        if (returnMessage != null) {
            retString.append("\t * \r\n");
            retString.append("\t * @return ").append(returnMessage).append("\r\n");
        }

        retString.append("\t */\r\n");
        return retString.toString();
    }

    /**
     * Converts a name to upper-case constant style by classing each character as upper case, digit
     * or other, and inserting an underscore where the class changes. "Well96" gives "WELL_96", and
     * "3Dx" gives "_3_DX".
     */
    private String getStaticFieldName(String dataFieldName) {
        StringBuilder retString = new StringBuilder();

        int oldState = 0;
        char[] fieldNameChars = dataFieldName.toCharArray();
        for (int i = 0; i < fieldNameChars.length; i++) {
            char c = fieldNameChars[i];

            boolean isNumeric = c >= '0' && c <= '9';
            boolean isUpperCase = c >= 'A' && c <= 'Z';
            boolean isLowerCase = c >= 'a' && c <= 'z';

            int newState = -1;
            if (isUpperCase) {
                newState = 0;
            } else if (isNumeric) {
                newState = 1;
            } else {
                newState = 2;
            }

            // Lower-case letters never get a separator, so "SampleName" splits only before the N;
            // the length check prevents an underscore ahead of the very first character.
            if (newState != oldState && retString.length() > 0 && !isLowerCase) { retString.append("_"); }
            // A leading digit is prefixed with an underscore so the generated constant is a valid
            // Java identifier.
            if (i == 0 && newState == 1) { retString.append("_"); } //If first char is number
            retString.append(Character.toUpperCase(c));

            oldState = newState;
        }

        return retString.toString();
    }

    /**
     * Key of the package field on the dialog form; it links the field built in getPackageNameDefs
     * to the value read back from the dialog result.
     */
    private static final String FIELD_PACKAGE_NAME = "k345j43l6546i45iejri";
    private static final String RECORD_MODEL_PACKAGE_NAME = "RECORD MODEL PACKAGE NAME";
    /**
     * Pre-fills the dialog from the saved preference. A cancelled or empty dialog returns null,
     * which run treats as abort. A blank entry returns "" (no package line) and leaves the saved
     * value untouched; a non-blank entry replaces it. The preference map is written back in both
     * cases.
     */
    private String getPackageName() throws Throwable {
        Map<String, String> systemPrefs = dataMgmtServer.getSystemManager(user).
                getPreferences(2, "0");
        String packageName = systemPrefs.get(RECORD_MODEL_PACKAGE_NAME);

        Map<String, Object> userValues = clientCallback.showFieldEntryDialog("Record Model Package Name", null, getPackageNameDefs(packageName));

        if (userValues == null || userValues.isEmpty()) { return null; }

        packageName = (String) userValues.get(FIELD_PACKAGE_NAME);
        if (StringUtils.isBlank(packageName)) {
            packageName = "";
        } else {
            systemPrefs.put(RECORD_MODEL_PACKAGE_NAME, packageName);
        }
        dataMgmtServer.getSystemManager(user).setPreferences(2, "0", systemPrefs);
        return packageName;
    }

    /**
     * Builds a one-field form whose title "Package Name" is used both to add the field and to
     * fetch the form again so its column span can be widened to match the field's span.
     */
    private DataFieldDefinitions getPackageNameDefs(String defaultValue) throws Throwable {
        FormBuilder formBuilder = new FormBuilder(managerContext);

        Map<String, FormBuilder.FieldDefinitionValues> fields = new HashMap<>();

        FormBuilder.FieldDefinitionValues packageName = formBuilder.new FieldDefinitionValues("Package Name");
        packageName.setDescription("Package name to set on the generated record models.");
        packageName.setFieldType("String");
        packageName.setDefaultValue(defaultValue);
        packageName.setFormCol(0);
        packageName.setFormColSpan(3);
        packageName.setFormOrder(0);
        fields.put(FIELD_PACKAGE_NAME, packageName);

        formBuilder.addFieldDefinitions(fields, "Package Name");
        DataFieldDefinitions defs = formBuilder.getDataFieldDefinitions();
        DataForm form = defs.getDataForm("Package Name");
        form.setColumnSpan(3);

        return defs;
    }
}
