// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.datarecord;

public class InvalidValue extends Exception {
    public InvalidValue() { super(); }
    public InvalidValue(String message) { super(message); }
    public InvalidValue(String message, Throwable cause) { super(message, cause); }
    public InvalidValue(Throwable cause) { super(cause); }
}
