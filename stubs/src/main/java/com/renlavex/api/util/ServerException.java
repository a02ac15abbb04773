// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.util;

public class ServerException extends Exception {
    public ServerException() { super(); }
    public ServerException(String message) { super(message); }
    public ServerException(String message, Throwable cause) { super(message, cause); }
    public ServerException(Throwable cause) { super(cause); }
}
