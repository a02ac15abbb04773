// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.exception.recoverability.serverexception;

import com.renlavex.api.util.ServerException;

public class InvalidUserInputException extends ServerException {
    public InvalidUserInputException() { super(); }
    public InvalidUserInputException(String message) { super(message); }
    public InvalidUserInputException(String message, Throwable cause) { super(message, cause); }
    public InvalidUserInputException(Throwable cause) { super(cause); }
}
