/*
 * Wraps data field messages together with the record and user they concern, so that a message can
 * print the record's name in front of its field and text.
 */
package com.renlavex.devplugins.objects;

import com.renlavex.api.datarecord.DataFieldMessage;
import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.user.User;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataRecordDataFieldMessage extends DataFieldMessage {
	private DataRecord dataRecord;

	private User user;

	/**
	 * Both constructors are private, so instances come only from convertFieldMessageList.
	 */
	private DataRecordDataFieldMessage(int messageType, DataRecord dataRecord, String fieldName, String message, User user) {
		super(messageType, fieldName, message);
		this.dataRecord = dataRecord;
		this.user = user;
	}

	private DataRecordDataFieldMessage(DataRecord dataRecord, DataFieldMessage dataFieldMessage, User user) {
		this(dataFieldMessage.getMessageType(), dataRecord, dataFieldMessage.getFieldName(),
				dataFieldMessage.getMessage(), user);
	}

	/**
	 * Builds "record name / field->message". For example, record Plate A, field Volume and message
	 * Too high give "Plate A / Volume->Too high". A null record drops the name, and a null or
	 * empty field name drops " / field". If anything throws, such as the name lookup, a fixed
	 * error text is returned instead.
	 */
	public String toString() {
		try {
			StringBuffer messageBuffer = new StringBuffer();
			if (dataRecord != null) {
				messageBuffer.append(dataRecord.getName(user));
			}
			if ((getFieldName() != null) && (getFieldName().length() > 0)) {
				messageBuffer.append(" / ");
				messageBuffer.append(getFieldName());
			}
			messageBuffer.append("->");
			messageBuffer.append(getMessage());
			return messageBuffer.toString();
		}
		catch (Exception err) {
			return "Error Generating Message String";
		}
	}

	/**
	 * Copies the type, field and text of each message in list order and attaches the same record
	 * and user to all of them; an empty list gives an empty list.
	 */
	public static List<DataRecordDataFieldMessage> convertFieldMessageList(DataRecord dataRecord, List<DataFieldMessage> dataFieldMessageList,
			User user) {
		List<DataRecordDataFieldMessage> dataRecordDataFieldMessageList = new ArrayList<>();
		Iterator<DataFieldMessage> dataFieldMessageIterator = dataFieldMessageList.iterator();
		while (dataFieldMessageIterator.hasNext()) {
			DataFieldMessage dataFieldMessage = dataFieldMessageIterator.next();
			DataRecordDataFieldMessage dataRecordDataFieldMessage =
					new DataRecordDataFieldMessage(dataRecord, dataFieldMessage, user);
			dataRecordDataFieldMessageList.add(dataRecordDataFieldMessage);
		}
		return dataRecordDataFieldMessageList;
	}
}
