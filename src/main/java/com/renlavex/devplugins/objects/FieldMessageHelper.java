/*
 * Reports data field messages to the user and says whether an error was among them. Each message
 * is shown through the client callback when one is given and written to the user's audit log at
 * the matching level. logFieldMessage handles a single message with an optional line prefix, while
 * logDataRecordFieldMessages walks a list of record-bound messages and logs each one.
 */
package com.renlavex.devplugins.objects;

import com.renlavex.api.datarecord.AuditLog;
import com.renlavex.api.datarecord.DataFieldMessage;
import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.user.User;
import com.renlavex.api.util.ClientCallbackOperations;
import com.renlavex.api.util.ServerException;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.List;

public class FieldMessageHelper {

	public static boolean logFieldMessage(DataRecord dataRecord, DataFieldMessage fieldMessage, User user,
			ClientCallbackOperations clientCallBack) throws ServerException, RemoteException {
		// -1 tells the overload below to add no line prefix.
		return logFieldMessage(dataRecord, fieldMessage, user, clientCallBack, -1);
	}

	/**
	 * Shows the message on the client, if any, and writes it to the audit log.
	 * A line number of -1 means no line prefix.
	 *
	 * @return whether the message is an error
	 */
	private static boolean logFieldMessage(DataRecord dataRecord, DataFieldMessage fieldMessage, User user,
			ClientCallbackOperations clientCallBack, int lineNum) throws ServerException, RemoteException {
		String messageString = fieldMessage.toString();
		AuditLog auditLog = user.getAuditLog();
		if (lineNum != -1) {
			messageString = "Line " + lineNum + ": " + messageString;
		}
		// Only the first matching kind is reported. A message that is none of info, warning or
		// error is neither shown nor logged, and returns false.
		if (fieldMessage.isInfo()) {
			if (clientCallBack != null) {
				clientCallBack.displayInfo(messageString);
			}
			auditLog.logInfo(messageString, dataRecord, user);
		}
		else if (fieldMessage.isWarning()) {
			if (clientCallBack != null) {
				clientCallBack.displayWarning(messageString);
			}
			auditLog.logWarning(messageString, dataRecord, user);
		}
		else if (fieldMessage.isError()) {
			if (clientCallBack != null) {
				clientCallBack.displayError(messageString);
			}
			auditLog.logError(messageString, dataRecord, user);
		}
		return fieldMessage.isError();
	}

	/**
	 * Logs every message of the list, whose elements must be {@link DataRecordDataFieldMessage}s.
	 *
	 * @return whether any of the messages is an error
	 */
	public static boolean logDataRecordFieldMessages(DataRecord dataRecord, List fieldMessageList,
			User user, ClientCallbackOperations clientCallBack) throws ServerException, RemoteException {
		boolean foundError = false;
		Iterator fieldMessageIterator = fieldMessageList.iterator();
		while (fieldMessageIterator.hasNext()) {
			// The raw list is cast element by element, so an element of another type throws
			// ClassCastException at that point, after the earlier ones were already logged.
			DataRecordDataFieldMessage fieldMessageDataRecord =
					(DataRecordDataFieldMessage) fieldMessageIterator.next();
			// The loop does not stop at an error, so every message is shown and logged before the
			// result is returned.
			boolean lastError =
					logDataRecordFieldMessage(dataRecord, fieldMessageDataRecord, user, clientCallBack);
			if (lastError) {
				foundError = true;
			}
		}
		return foundError;
	}

	private static boolean logDataRecordFieldMessage(DataRecord dataRecord,
			DataRecordDataFieldMessage fieldMessageDataRecord, User user,
			ClientCallbackOperations clientCallBack) throws ServerException, RemoteException {
		// The text comes from DataRecordDataFieldMessage.toString, so it names the message's own
		// record, while the audit entry is filed against the dataRecord argument.
		String messageString = fieldMessageDataRecord.toString();
		AuditLog auditLog = user.getAuditLog();
		if (fieldMessageDataRecord.isInfo()) {
			if (clientCallBack != null) {
				clientCallBack.displayInfo(messageString);
			}
			auditLog.logInfo(messageString, dataRecord, user);
		}
		else if (fieldMessageDataRecord.isWarning()) {
			if (clientCallBack != null) {
				clientCallBack.displayWarning(messageString);
			}
			auditLog.logWarning(messageString, dataRecord, user);
		}
		else if (fieldMessageDataRecord.isError()) {
			if (clientCallBack != null) {
				clientCallBack.displayError(messageString);
			}
			auditLog.logError(messageString, dataRecord, user);
		}
		return fieldMessageDataRecord.isError();
	}
}
