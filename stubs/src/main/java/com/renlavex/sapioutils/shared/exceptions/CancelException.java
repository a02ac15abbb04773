// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapioutils.shared.exceptions;

public class CancelException extends Exception {
    public CancelException() { super(); }
    public CancelException(String message) { super(message); }
    public CancelException(String message, Throwable cause) { super(message, cause); }
    public CancelException(Throwable cause) { super(cause); }
}
