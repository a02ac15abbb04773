// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.util;

import com.renlavex.api.clientcallback.DataRecordSelectionCriteria;
import com.renlavex.api.clientcallback.InputDialogCriteria;
import com.renlavex.api.clientcallback.ReadFileDialogCriteria;
import com.renlavex.api.datafielddefinition.DataFieldDefinitions;
import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.datatype.TemporaryDataType;
import com.renlavex.api.io.RemoteOutputStream;
import com.renlavex.api.user.User;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

/**
 * The user's side of a plug-in run: dialogs, messages and files.
 */
public interface ClientCallbackOperations {

    ClientCallbackRMI getClientCallbackRMI();

    String getClientRootURL();

    boolean isAborted();

    void displayInfo(String message) throws RemoteException;

    void displayError(String message) throws RemoteException;

    void displayWarning(String message);

    void displayPopup(String title, String message, PopupType popupType);

    void displayPopupInfo(String message);

    void updateStatus(String message, double percentComplete);

    void updateMessage(String message);

    void updatePercentComplete(double percentComplete);

    /**
     * The chosen items; null when the user cancels. The list type comes from the call site,
     * because callers read the result as a list of the item type, of Object, or cast it to ArrayList.
     */
    @SuppressWarnings("rawtypes")
    <L extends List> L showListDialog(String title, List<?> itemList, boolean multiSelect, User user);

    <T> List<T> showListDialog(String title, ShowListDialogCriteria<T> criteria, User user);

    List<Map<String, Object>> showTableEntryDialog(String title, String message, TemporaryDataType temporaryDataType,
            List<? extends Map<String, Object>> fieldMapList);

    List<Map<String, Object>> showTableEntryDialog(String title, String message, DataFieldDefinitions fieldDefinitions,
            List<? extends Map<String, Object>> fieldMapList);

    Map<String, Object> showFieldEntryDialog(String title, String message, DataFieldDefinitions fieldDefinitions);

    Map<String, Object> showFieldEntryDialog(String title, String message, TemporaryDataType temporaryDataType);

    Map<String, Object> showFieldEntryDialog(String title, String message, TemporaryDataType temporaryDataType, User user);

    List<Map<String, Object>> showDataRecordSelectionDialog(List<Map<String, Object>> fieldMapList,
            TemporaryDataType temporaryDataType, String message, User user);

    List<Map<String, Object>> showDataRecordSelectionDialog(String message, DataRecordSelectionCriteria criteria, User user);

    List<DataRecord> showInputSelectionDialog(String dataTypeName, String message, User user);

    List<DataRecord> showInputSelectionDialog(String dataTypeName, String message, SearchCriteria searchCriteria, User user);

    boolean showYesNoDialog(String title, String message);

    boolean showYesNoDialog(String title, String message, boolean defaultYes);

    boolean showOkCancelDialog(String title, String message);

    int showOptionDialog(String title, String message, String[] options, int defaultOption);

    int showOptionDialog(String title, String message, String[] options, int defaultOption, boolean cancelable);

    String showInputDialog(String message);

    InputDialogResult showInputDialog(InputDialogCriteria criteria);

    boolean showESignatureDialog(String title, String message, boolean showComment, String reason, User user);

    String showFileDialog(String title, String extension);

    String showFileDialog(ReadFileDialogCriteria criteria);

    List<String> showMultiFileDialog(String title, String extension);

    byte[] readBytes(String filePath);

    void writeBytes(byte[] bytes, String fileName);

    boolean writeBytesReturnStatus(byte[] bytes, String fileName);

    RemoteOutputStream openFileOutputStream(String fileName);
}
