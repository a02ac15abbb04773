// Part of the stand-in for the LIMS host: the user's side of a run, printed and answered from a script.
package com.renlavex.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.renlavex.api.clientcallback.DataRecordSelectionCriteria;
import com.renlavex.api.clientcallback.InputDialogCriteria;
import com.renlavex.api.clientcallback.ReadFileDialogCriteria;
import com.renlavex.api.datafielddefinition.BooleanFieldDefinition;
import com.renlavex.api.datafielddefinition.DataFieldDefinition;
import com.renlavex.api.datafielddefinition.DataFieldDefinitions;
import com.renlavex.api.datafielddefinition.EnumFieldDefinition;
import com.renlavex.api.datafielddefinition.IntegerFieldDefinition;
import com.renlavex.api.datafielddefinition.LongFieldDefinition;
import com.renlavex.api.datafielddefinition.SelectionFieldDefinition;
import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.datatype.TemporaryDataType;
import com.renlavex.api.datatype.fielddefinition.VeloxEnumFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.io.RemoteOutputStream;
import com.renlavex.api.user.User;
import com.renlavex.api.util.ClientCallbackOperations;
import com.renlavex.api.util.ClientCallbackRMI;
import com.renlavex.api.util.InputDialogResult;
import com.renlavex.api.util.PopupType;
import com.renlavex.api.util.SearchCriteria;
import com.renlavex.api.util.ShowListDialogCriteria;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Prints every dialog and message of a plug-in run and answers each dialog with the next entry of
 * the answers (a JSON array): a list dialog an array of the chosen items, a yes/no dialog a boolean,
 * an input dialog a string, a form an object of field values, a table an array of objects (row i
 * taking the given row i with the answer's values put over it), an option dialog an index, a file
 * dialog a path on this machine, a record selection an array of record ids or of objects that the
 * chosen rows match. No answer left is the user pressing cancel. Files handed to the user are
 * written into the output folder.
 */
public class ScriptedClientCallback implements ClientCallbackOperations, ClientCallbackRMI {
    private final Iterator<JsonNode> answers;
    private final File outDir;
    private final PrintStream out;
    private final StandinSystem system;
    /** Fills a field's choices from the selection-list plug-in it names, when the host knows how. */
    Function<VeloxFieldDefinition<?>, List<String>> selectionLists = field -> null;
    /** The same for a field of the older kind. */
    Function<DataFieldDefinition, List<String>> fieldSelectionLists = field -> null;
    /** The data type name and the values of the form (or table row) shown, as a selection-list plug-in is given them. */
    String shownDataTypeName;
    Map<String, Object> shownValues = new LinkedHashMap<>();

    public ScriptedClientCallback(ArrayNode answers, File outDir, PrintStream out, StandinSystem system) {
        this.answers = answers.iterator();
        this.outDir = outDir;
        this.out = out;
        this.system = system;
    }

    /** The answers not used by the run. */
    public List<JsonNode> unusedAnswers() {
        List<JsonNode> rest = new ArrayList<>();
        answers.forEachRemaining(rest::add);
        return rest;
    }

    private JsonNode answer() {
        JsonNode answer = answers.hasNext() ? answers.next() : null;
        out.println("   > " + (answer == null ? "(cancel)" : answer));
        return answer;
    }

    private void dialog(String kind, String title, String message) {
        out.println("== " + kind + ": " + (title == null ? "" : title));
        if (message != null && !message.isBlank()) {
            out.println("   " + message.replace("\n", "\n   "));
        }
    }

    @Override
    public ClientCallbackRMI getClientCallbackRMI() {
        return this;
    }

    /** The address of the user's client: the system's "clientRootURL" setting (it names the active app). */
    @Override
    public String getClientRootURL() {
        return system.settings.getOrDefault("clientRootURL", "http://localhost/");
    }

    @Override
    public boolean isAborted() {
        return false;
    }

    @Override
    public void displayInfo(String message) {
        dialog("info", null, message);
    }

    @Override
    public void displayError(String message) {
        dialog("error", null, message);
    }

    @Override
    public void displayWarning(String message) {
        dialog("warning", null, message);
    }

    @Override
    public void displayPopup(String title, String message, PopupType popupType) {
        dialog("popup " + popupType, title, message);
    }

    @Override
    public void displayPopupInfo(String message) {
        dialog("popup", null, message);
    }

    @Override
    public void updateStatus(String message, double percentComplete) {
        out.println("-- status: " + message + " (" + percentComplete + "%)");
    }

    @Override
    public void updateMessage(String message) {
        out.println("-- status: " + message);
    }

    @Override
    public void updatePercentComplete(double percentComplete) {
        out.println("-- status: " + percentComplete + "%");
    }

    @Override
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public <L extends List> L showListDialog(String title, List<?> itemList, boolean multiSelect, User user) {
        return (L) chooseItems("list dialog", title, itemList, multiSelect);
    }

    @Override
    public <T> List<T> showListDialog(String title, ShowListDialogCriteria<T> criteria, User user) {
        return chooseItems("list dialog", title, criteria.getItemList(), criteria.isMultiSelect());
    }

    private <T> List<T> chooseItems(String kind, String title, List<T> items, boolean multiSelect) {
        dialog(kind + (multiSelect ? " (multi-select)" : ""), title, null);
        items.forEach(item -> out.println("   - " + item));
        JsonNode answer = answer();
        if (answer == null) {
            return null;
        }
        List<T> chosen = new ArrayList<>();
        for (JsonNode value : answer.isArray() ? answer : List.of(answer)) {
            items.stream().filter(item -> String.valueOf(item).equals(value.asText())).findFirst().ifPresentOrElse(chosen::add,
                    () -> out.println("   (not offered: " + value.asText() + ")"));
        }
        return chosen;
    }

    @Override
    public List<Map<String, Object>> showTableEntryDialog(String title, String message, TemporaryDataType temporaryDataType,
            List<? extends Map<String, Object>> fieldMapList) {
        dialog("table", title, message);
        shownDataTypeName = temporaryDataType.getDataTypeName();
        shownValues = fieldMapList.isEmpty() ? new LinkedHashMap<>() : new LinkedHashMap<>(fieldMapList.get(0));
        printFields(temporaryDataType);
        for (int i = 0; i < fieldMapList.size(); i++) {
            printChoices(temporaryDataType, new LinkedHashMap<>(fieldMapList.get(i)), "row " + i + ":");
        }
        return withDefaults(editRows(fieldMapList), temporaryDataType);
    }

    /** A row gives back a field's default value where it has no entry for that field (a null entry stays null), as the client shows it. */
    private static List<Map<String, Object>> withDefaults(List<Map<String, Object>> rows, TemporaryDataType type) {
        for (Map<String, Object> row : rows == null ? List.<Map<String, Object>>of() : rows) {
            type.getVeloxFieldDefinitionList().stream().filter(f -> f.getDefaultValue() != null && !row.containsKey(f.getDataFieldName()))
                    .forEach(f -> row.put(f.getDataFieldName(), f.getDefaultValue()));
        }
        return rows;
    }

    @Override
    public List<Map<String, Object>> showTableEntryDialog(String title, String message, DataFieldDefinitions fieldDefinitions,
            List<? extends Map<String, Object>> fieldMapList) {
        dialog("table", title, message);
        printFields(fieldDefinitions);
        return editRows(fieldMapList);
    }

    private List<Map<String, Object>> editRows(List<? extends Map<String, Object>> rows) {
        rows.forEach(row -> out.println("   | " + row));
        JsonNode answer = answer();
        if (answer == null) {
            return null;
        }
        List<Map<String, Object>> result = new ArrayList<>();
        for (int i = 0; i < answer.size(); i++) {
            Map<String, Object> row = i < rows.size() ? new LinkedHashMap<>(rows.get(i)) : new LinkedHashMap<>();
            row.putAll(StandinSystem.MAPPER.convertValue(answer.get(i), Map.class));
            result.add(row);
        }
        return result;
    }

    @Override
    public Map<String, Object> showFieldEntryDialog(String title, String message, DataFieldDefinitions fieldDefinitions) {
        dialog("form", title, message);
        printFields(fieldDefinitions);
        Map<String, Object> values = formValues(fieldDefinitions.getDataFieldDefinitionList().stream()
                .collect(Collectors.toMap(f -> f.dataFieldName, f -> f instanceof EnumFieldDefinition ? (Object) ((EnumFieldDefinition) f).defaultValue
                        : f.defaultValue == null ? "" : (Object) f.defaultValue,
                        (a, b) -> a, LinkedHashMap::new)));
        // the client gives a Long field's value as a Long and a Boolean field's as a Boolean
        for (DataFieldDefinition field : values == null ? List.<DataFieldDefinition>of() : fieldDefinitions.getDataFieldDefinitionList()) {
            Object value = values.get(field.dataFieldName);
            if (field instanceof LongFieldDefinition && (value instanceof Number || String.valueOf(value).matches("-?\\d{1,18}"))) {
                values.put(field.dataFieldName, Long.valueOf(String.valueOf(value)));
            } else if (field instanceof BooleanFieldDefinition && value instanceof String text && !text.isEmpty()) {
                values.put(field.dataFieldName, Boolean.valueOf(text));
            } else if (field instanceof IntegerFieldDefinition && (value instanceof Number || String.valueOf(value).matches("-?\\d{1,9}"))) {
                values.put(field.dataFieldName, Integer.valueOf(String.valueOf(value)));
            } else if (field instanceof EnumFieldDefinition && (value instanceof Number || String.valueOf(value).matches("\\d{1,4}"))) {
                values.put(field.dataFieldName, Short.valueOf(String.valueOf(value)));
            } else if ((field instanceof LongFieldDefinition || field instanceof IntegerFieldDefinition || field instanceof EnumFieldDefinition)
                    && "".equals(value)) {
                values.put(field.dataFieldName, null);
            }
        }
        return values;
    }

    @Override
    public Map<String, Object> showFieldEntryDialog(String title, String message, TemporaryDataType temporaryDataType) {
        dialog("form", title, message);
        Map<String, Object> defaults = new LinkedHashMap<>();
        temporaryDataType.getVeloxFieldDefinitionList().forEach(f -> defaults.put(f.getDataFieldName(), f.getDefaultValue()));
        shownDataTypeName = temporaryDataType.getDataTypeName();
        shownValues = new LinkedHashMap<>(defaults);
        printFields(temporaryDataType);
        Map<String, Object> values = formValues(defaults);
        if (values != null) {
            printChoices(temporaryDataType, values, "with the answer:");
            // the client gives a list field's chosen index as a Short
            for (VeloxFieldDefinition<?> field : temporaryDataType.getVeloxFieldDefinitionList()) {
                if (field instanceof VeloxEnumFieldDefinition && values.get(field.getDataFieldName()) instanceof Number number) {
                    values.put(field.getDataFieldName(), number.shortValue());
                }
            }
        }
        return values;
    }

    /**
     * Prints the choices each selection-list field offers with the given values of the form, as the
     * client shows them when the user opens the list, and the given values it does not offer.
     */
    private void printChoices(TemporaryDataType type, Map<String, Object> values, String label) {
        shownDataTypeName = type.getDataTypeName();
        shownValues = values;
        for (VeloxFieldDefinition<?> field : type.getVeloxFieldDefinitionList()) {
            List<String> choices = selectionLists.apply(field);
            if (choices == null) {
                continue;
            }
            StringBuilder line = new StringBuilder("   " + label + " [" + field.getDataFieldName() + "] choices " + choices);
            Object value = values.get(field.getDataFieldName());
            for (String item : value == null ? new String[0] : value.toString().split("\\s*,\\s*")) {
                if (!item.isBlank() && !choices.contains(item.trim())) {
                    line.append(" (not offered: ").append(item.trim()).append(")");
                }
            }
            out.println(line);
        }
    }

    @Override
    public Map<String, Object> showFieldEntryDialog(String title, String message, TemporaryDataType temporaryDataType, User user) {
        return showFieldEntryDialog(title, message, temporaryDataType);
    }

    /** The form's default values with the answer's values put over them. */
    private Map<String, Object> formValues(Map<String, Object> defaults) {
        JsonNode answer = answer();
        if (answer == null) {
            return null;
        }
        defaults.putAll(StandinSystem.MAPPER.convertValue(answer, Map.class));
        return defaults;
    }

    private void printFields(TemporaryDataType type) {
        if (type == null) {
            return;
        }
        for (VeloxFieldDefinition<?> field : type.getVeloxFieldDefinitionList()) {
            List<String> choices = selectionLists.apply(field);
            out.println("   [" + field.getDataFieldName() + "] " + field.getDisplayName() + " (" + field.getDataFieldType()
                    + (field.isEditable() ? "" : ", read-only") + (field.getDefaultValue() == null ? "" : ", default " + field.getDefaultValue())
                    + (choices == null ? "" : ", choices " + choices)
                    + (field instanceof VeloxEnumFieldDefinition ? ", values " + java.util.Arrays.toString(((VeloxEnumFieldDefinition) field).getValues()) : "") + ")");
        }
    }

    private void printFields(DataFieldDefinitions definitions) {
        for (DataFieldDefinition field : definitions.getDataFieldDefinitionList()) {
            List<String> choices = fieldSelectionLists.apply(field);
            out.println("   [" + field.dataFieldName + "] " + field.displayName + (field.editable ? "" : " (read-only)")
                    + (field.defaultValue == null ? "" : " (default " + field.defaultValue + ")") + (choices == null ? "" : " (choices " + choices + ")")
                    + (field instanceof EnumFieldDefinition ? " (values " + java.util.Arrays.toString(((EnumFieldDefinition) field).values) + ")" : ""));
        }
    }

    @Override
    public List<Map<String, Object>> showDataRecordSelectionDialog(List<Map<String, Object>> fieldMapList,
            TemporaryDataType temporaryDataType, String message, User user) {
        dialog("record selection", null, message);
        printFields(temporaryDataType);
        fieldMapList.forEach(row -> out.println("   | " + row));
        JsonNode answer = answer();
        if (answer == null) {
            return null;
        }
        List<Map<String, Object>> chosen = new ArrayList<>();
        for (JsonNode pick : answer) {
            Map<String, Object> wanted = StandinSystem.MAPPER.convertValue(pick, Map.class);
            fieldMapList.stream().filter(row -> wanted.entrySet().stream()
                    .allMatch(e -> String.valueOf(row.get(e.getKey())).equals(String.valueOf(e.getValue()))))
                    .forEach(chosen::add);
        }
        return chosen;
    }

    @Override
    public List<Map<String, Object>> showDataRecordSelectionDialog(String message, DataRecordSelectionCriteria criteria, User user) {
        return showDataRecordSelectionDialog(criteria.getRecords(), criteria.getTemporaryDataType(), message, user);
    }

    @Override
    public List<DataRecord> showInputSelectionDialog(String dataTypeName, String message, User user) {
        dialog("record search", dataTypeName, message);
        system.records.values().stream().filter(r -> r.getDataTypeName().equalsIgnoreCase(dataTypeName))
                .forEach(r -> out.println("   - " + r.getRecordId() + " " + r.getFields(user)));
        JsonNode answer = answer();
        if (answer == null) {
            return null;
        }
        List<DataRecord> chosen = new ArrayList<>();
        answer.forEach(id -> chosen.add(system.getRecord(id.asLong())));
        return chosen;
    }

    @Override
    public List<DataRecord> showInputSelectionDialog(String dataTypeName, String message, SearchCriteria searchCriteria, User user) {
        return showInputSelectionDialog(dataTypeName, message, user);
    }

    @Override
    public boolean showYesNoDialog(String title, String message) {
        dialog("yes/no", title, message);
        JsonNode answer = answer();
        return answer != null && answer.asBoolean();
    }

    @Override
    public boolean showYesNoDialog(String title, String message, boolean defaultYes) {
        return showYesNoDialog(title, message);
    }

    @Override
    public boolean showOkCancelDialog(String title, String message) {
        return showYesNoDialog(title, message);
    }

    @Override
    public int showOptionDialog(String title, String message, String[] options, int defaultOption) {
        dialog("options", title, message);
        for (int i = 0; i < options.length; i++) {
            out.println("   " + i + ": " + options[i]);
        }
        JsonNode answer = answer();
        return answer == null ? -1 : answer.asInt();
    }

    @Override
    public int showOptionDialog(String title, String message, String[] options, int defaultOption, boolean cancelable) {
        return showOptionDialog(title, message, options, defaultOption);
    }

    @Override
    public String showInputDialog(String message) {
        dialog("input", null, message);
        JsonNode answer = answer();
        return answer == null ? null : answer.asText();
    }

    @Override
    public InputDialogResult showInputDialog(InputDialogCriteria criteria) {
        dialog("input", criteria.getTitle(), criteria.getMessage());
        JsonNode answer = answer();
        return answer == null ? null : new InputDialogResult(answer.asText());
    }

    @Override
    public boolean showESignatureDialog(String title, String message, boolean showComment, String reason, User user) {
        dialog("e-signature", title, message);
        JsonNode answer = answer();
        return answer != null && answer.asBoolean();
    }

    @Override
    public String showFileDialog(String title, String extension) {
        dialog("file dialog" + (extension == null ? "" : " (" + extension + ")"), title, null);
        JsonNode answer = answer();
        return answer == null ? null : answer.asText();
    }

    @Override
    public String showFileDialog(ReadFileDialogCriteria criteria) {
        return showFileDialog(criteria.getTitle(), criteria.getExtension());
    }

    @Override
    public List<String> showMultiFileDialog(String title, String extension) {
        dialog("multi-file dialog" + (extension == null ? "" : " (" + extension + ")"), title, null);
        JsonNode answer = answer();
        if (answer == null) {
            return null;
        }
        List<String> names = new ArrayList<>();
        answer.forEach(path -> {
            names.add(new File(path.asText()).getName());
            uploaded.put(new File(path.asText()).getName(), path.asText());
        });
        return names;
    }

    /** Files uploaded through a multi-file dialog: as on the host, the plug-in gets their names, and reads them by name. */
    private final Map<String, String> uploaded = new LinkedHashMap<>();

    /** The bytes of a file the user picked; a relative path is read from the working folder. */
    @Override
    public byte[] readBytes(String filePath) {
        try {
            return Files.readAllBytes(new File(uploaded.getOrDefault(filePath, filePath)).toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void writeBytes(byte[] bytes, String fileName) {
        writeBytesReturnStatus(bytes, fileName);
    }

    @Override
    public boolean writeBytesReturnStatus(byte[] bytes, String fileName) {
        try {
            File file = new File(outDir, new File(fileName).getName());
            Files.createDirectories(outDir.toPath());
            Files.write(file.toPath(), bytes);
            out.println("== file to user: " + file.getPath() + " (" + bytes.length + " bytes)");
            return true;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public RemoteOutputStream openFileOutputStream(String fileName) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        return new RemoteOutputStream() {
            @Override
            public void write(byte[] bytes, int offset, int length) {
                buffer.write(bytes, offset, length);
            }

            @Override
            public void close() {
                writeBytes(buffer.toByteArray(), fileName);
            }
        };
    }
}
