package com.renlavex.devplugins.utils;

import com.renlavex.api.datafielddefinition.DataFieldDefinition;
import com.renlavex.api.datafielddefinition.DataFieldDefinitions;
import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.util.ServerException;
import com.renlavex.api.workflow.ActiveTask;
import com.renlavex.devplugins.objects.TimeDateInMillis;
import com.renlavex.sapioutils.shared.managers.ManagerBase;
import com.renlavex.sapioutils.shared.managers.ManagerContext;
import com.renlavex.sapioutils.shared.utilities.FieldDefinitions;
import com.renlavex.sapioutils.shared.utilities.FormBuilder;
import com.renlavex.sapioutils.shared.utilities.ListUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;

public class DevToolsUtils extends ManagerBase
{
   public DevToolsUtils(ManagerContext managerContext)
   {
      setManagerContext(managerContext);
   }

   /**
     * Shows a user dialog to select a task within the active workflow. The displayed names are prefixed
     * with a number to ensure each is a unique value.
    *
     * @param message
     *           Message to show the user
    * @return Selected task
     * @throws RemoteException
     * @throws ServerException
     */
   public ActiveTask getTaskSelectionFromUser(String message) throws RemoteException, ServerException
   {
      if (activeTask == null)
      {
         clientCallback.displayInfo("Must be within a running workflow.");
         return null;
      }

      Map<String, ActiveTask> taskKeyToTask = new HashMap<>();
      List<String> taskNameList = new ArrayList<String>();

      int taskCounter = 1;
      for (ActiveTask task : activeWorkflow.getActiveTaskList())
      {
         String taskKey = "(" + taskCounter++ + ") " + task.getTask().getTaskName();
         taskKeyToTask.put(taskKey, task);
         taskNameList.add(taskKey);
      }

      List<Object> selectedItems = clientCallback.showListDialog(message, taskNameList, false, user);

      if (selectedItems == null || selectedItems.isEmpty())
      {
         return null;
      }

      ActiveTask selectedTask = taskKeyToTask.get(selectedItems.get(0));
      return selectedTask;
   }

   /**
     * Shows a user dialog to select tasks within the active workflow. The displayed names are prefixed
     * with a number to ensure each is a unique value.
    *
     * @param message
     *           Message to show the user
    * @return The selected tasks
     * @throws RemoteException
     * @throws ServerException 
     */
   public List<ActiveTask> getTaskSelectionsFromUser(String message) throws RemoteException, ServerException
   {
      if (activeTask == null)
      {
         displayInfo("Must be within a running workflow.");
         return new ArrayList<>();
      }

      Map<String, ActiveTask> taskKeyToTask = new HashMap<>();
      List<String> taskNameList = new ArrayList<String>();

      int taskCounter = 1;
      for (ActiveTask task : activeWorkflow.getActiveTaskList())
      {
         String taskKey = "(" + taskCounter++ + ") " + task.getTask().getTaskName();
         taskKeyToTask.put(taskKey, task);
         taskNameList.add(taskKey);
      }

      List<String> selectedItems = clientCallback.showListDialog(message, taskNameList, true, user);

      if (ListUtils.isBlank(selectedItems))
      {
         return new ArrayList<>();
      }

      List<ActiveTask> selectedTasks = selectedItems.stream().map(item -> taskKeyToTask.get(item)).collect(Collectors.toList());
      return selectedTasks;
   }

   /**
    * Convert the object to a byte array and store it in system preferences.
    * 
    * @param variableName variable name to use in system preferences
    * @param objectToStore object to store
    * @throws IOException
    * @throws ServerException
    */
   public void storeObject(String variableName, Serializable objectToStore) throws IOException, ServerException
   {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      ObjectOutputStream oos = new ObjectOutputStream(baos);

      oos.writeObject(objectToStore);
      oos.close();

      String serializedString = new Base64().encodeToString(baos.toByteArray());

      Map<String, String> systemPrefs = dataMgmtServer.getSystemManager(user).getPreferences(2, "0");
      systemPrefs.put(variableName, serializedString);
      dataMgmtServer.getSystemManager(user).setPreferences(2, "0", systemPrefs);
   }

   public Object getStoredObject(String variableName) throws ServerException, IOException, ClassNotFoundException
   {
      Map<String, String> systemPrefs = dataMgmtServer.getSystemManager(user).getPreferences(2, "0");
      if (!systemPrefs.containsKey(variableName))
      {
         return null;
      }

      byte[] data = new Base64().decode(systemPrefs.get(variableName));
      ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
      Object decodedObject = ois.readObject();
      ois.close();

      return decodedObject;
   }

   /**
    * Converts a time span in milliseconds to a somewhat human readable text.
    * 
    * @param time time span in milliseconds
    * @return human readable of the ellapsed time
    */
   public static String convertTimeToReadable(long time)
   {
      long left = time;

      long days = left / TimeDateInMillis.DAY.getMillis();
      left -= days * TimeDateInMillis.DAY.getMillis();

      long hours = left / TimeDateInMillis.HOUR.getMillis();
      left -= hours * TimeDateInMillis.HOUR.getMillis();

      long mins = left / TimeDateInMillis.MINUTE.getMillis();
      left -= mins * TimeDateInMillis.MINUTE.getMillis();

      long secs = left / TimeDateInMillis.SECOND.getMillis();
      left -= secs * TimeDateInMillis.SECOND.getMillis();

      long millis = left;

      String days_Text = days > 0 ? Long.toString(days) + " days" : "";
      String hours_Text = hours > 0 ? Long.toString(hours) + " hrs" : "";
      String mins_Text = mins > 0 ? Long.toString(mins) + " mins" : "";
      String secs_Text = secs > 0 ? Long.toString(secs) + " secs" : "";
      String millis_Text = millis > 0 ? Long.toString(millis) + " millis" : "";

      String readable = Arrays.asList(days_Text, hours_Text, mins_Text, secs_Text, millis_Text).stream()
            .filter(StringUtils::isNotEmpty).collect(Collectors.joining(" "));
      return readable.isEmpty() ? "0 millis" : readable;
   }

   /**
    * Escapes text for a Java string literal in generated source: backslashes, double quotes and line
    * breaks. Null stays null.
    */
   public static String escapeJavaString(String value)
   {
      if (value == null)
      {
         return null;
      }
      return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\r", "\\r").replace("\n", "\\n");
   }

   /**
    * Displays a selection of records to the user. Returns all selected records.
    * 
    * @param recordsToChooseFrom records to allow user to select from
    * @return the selected records or null
    * @throws RemoteException
    * @throws ServerException
    */
   public List<DataRecord> getRecordSelectionFromUser(List<DataRecord> recordsToChooseFrom) throws RemoteException, ServerException
   {
      if (recordsToChooseFrom.isEmpty())
      {
         return new ArrayList<>();
      }
      FormBuilder formBuilder = new FormBuilder(managerContext);
      FieldDefinitions fieldDefinitions = new FieldDefinitions(recordsToChooseFrom.get(0).getDataTypeName(), managerContext);

      DataFieldDefinitions fieldDefs = fieldDefinitions.getDefinitions();

      Map<String, FormBuilder.FieldDefinitionValues> fields = new HashMap<>();
      for (DataFieldDefinition field : fieldDefs.getDataFieldDefinitionList())
      {
         FormBuilder.FieldDefinitionValues fieldUpdate = formBuilder.new FieldDefinitionValues(field.displayName);
         fieldUpdate.setEditable(false);
         fields.put(field.dataFieldName, fieldUpdate);
      }
      formBuilder.addFieldDefinitions(fieldDefs, fields);

      fields = new HashMap<>();
      String selectFieldName = "Dadfak3454kfakfjASDasdf";
      String selectFormName = "ASDfa4fw434fdsafTR";

      FormBuilder.FieldDefinitionValues selectRecordField = formBuilder.new FieldDefinitionValues("Select?");
      selectRecordField.setDefaultValue(false);
      selectRecordField.setFieldType("Boolean");
      selectRecordField.setRequired(true);

      fields.put(selectFieldName, selectRecordField);

      formBuilder.addFieldDefinitions(fields, selectFormName);

      fieldDefs = formBuilder.getDataFieldDefinitions();

      fieldDefs.getDataForm(selectFormName).setOrder(-1);

      List<Map<String, Object>> recValues = clientCallback.showTableEntryDialog("Select a Record", null, fieldDefs,
            dataRecordManager.getFieldsForRecords(ListUtils.removeNullValues(recordsToChooseFrom), user));

      if (recValues == null)
      {
         return null;
      }

      Map<Object, DataRecord> recIdToRecord = new HashMap<>();
      for (DataRecord record : ListUtils.removeNullValues(recordsToChooseFrom))
      {
         recIdToRecord.put(record.getRecordId(), record);
      }

      List<DataRecord> selectedRecords = new ArrayList<>();
      for (Map<String, Object> recMap : recValues)
      {
         if (Boolean.TRUE.equals(recMap.get(selectFieldName)))
         {
            selectedRecords.add(recIdToRecord.get(recMap.get("RecordId")));
         }
      }

      return selectedRecords;
   }
}
