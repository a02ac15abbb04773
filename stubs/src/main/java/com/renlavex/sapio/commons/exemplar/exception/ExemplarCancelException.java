// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapio.commons.exemplar.exception;

public class ExemplarCancelException extends Exception {
    public ExemplarCancelException() { super(); }
    public ExemplarCancelException(String message) { super(message); }
    public ExemplarCancelException(String message, Throwable cause) { super(message, cause); }
    public ExemplarCancelException(Throwable cause) { super(cause); }
}
