// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.datarecord;

public class NotFound extends Exception {
    public NotFound() { super(); }
    public NotFound(String message) { super(message); }
    public NotFound(String message, Throwable cause) { super(message, cause); }
    public NotFound(Throwable cause) { super(cause); }
}
