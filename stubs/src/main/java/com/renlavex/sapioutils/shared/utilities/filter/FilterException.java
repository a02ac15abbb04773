// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapioutils.shared.utilities.filter;

public class FilterException extends Exception {
    public FilterException() { super(); }
    public FilterException(String message) { super(message); }
    public FilterException(String message, Throwable cause) { super(message, cause); }
    public FilterException(Throwable cause) { super(cause); }
}
