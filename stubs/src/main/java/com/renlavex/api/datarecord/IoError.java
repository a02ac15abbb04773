// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.datarecord;

public class IoError extends Exception {
    public IoError() { super(); }
    public IoError(String message) { super(message); }
    public IoError(String message, Throwable cause) { super(message, cause); }
    public IoError(Throwable cause) { super(cause); }
}
