// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.datarecord;

public class AlreadyExists extends Exception {
    public AlreadyExists() { super(); }
    public AlreadyExists(String message) { super(message); }
    public AlreadyExists(String message, Throwable cause) { super(message, cause); }
    public AlreadyExists(Throwable cause) { super(cause); }
}
