// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.datarecord;

/**
 * A message about one field of a record, with its kind: info, warning or error.
 */
public class DataFieldMessage {
    private static final int INFO = 0;
    private static final int WARNING = 1;
    private static final int ERROR = 2;

    private final int messageType;
    private final String fieldName;
    private final String message;

    public DataFieldMessage(int messageType, String fieldName, String message) {
        this.messageType = messageType;
        this.fieldName = fieldName;
        this.message = message;
    }

    public int getMessageType() {
        return messageType;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getMessage() {
        return message;
    }

    public boolean isInfo() {
        return messageType == INFO;
    }

    public boolean isWarning() {
        return messageType == WARNING;
    }

    public boolean isError() {
        return messageType == ERROR;
    }
}
