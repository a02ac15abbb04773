// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.exception.recoverability.serverexception;

import com.renlavex.api.util.ServerException;

public class UserRequestedCancelServerException extends ServerException {
    public UserRequestedCancelServerException() { super(); }
    public UserRequestedCancelServerException(String message) { super(message); }
    public UserRequestedCancelServerException(String message, Throwable cause) { super(message, cause); }
    public UserRequestedCancelServerException(Throwable cause) { super(cause); }
}
