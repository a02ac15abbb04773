// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapioutils.shared.managers.mail;

import java.util.List;

import org.apache.commons.mail.Email;

import com.renlavex.sapioutils.shared.managers.ManagerBase;

/** Sends mail built with Apache Commons Email. The stand-in records each message on standard output instead. */
public class ExemplarMailSender extends ManagerBase {

    public void sendApacheEmails(List<? extends Email> emails) {
        if (emails == null) {
            return;
        }
        for (Email email : emails) {
            System.out.println("[mail not sent, recorded] from=" + email.getFromAddress() + " to=" + email.getToAddresses()
                    + " cc=" + email.getCcAddresses() + " subject=" + email.getSubject() + " sent=" + email.getSentDate());
        }
    }
}
