// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapioutils.shared.managers.mail;

public class MailException extends Exception {
    public MailException() { super(); }
    public MailException(String message) { super(message); }
    public MailException(String message, Throwable cause) { super(message, cause); }
    public MailException(Throwable cause) { super(cause); }
}
