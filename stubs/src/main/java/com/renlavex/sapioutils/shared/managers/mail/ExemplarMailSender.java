// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapioutils.shared.managers.mail;

import java.util.List;

import org.apache.commons.mail.Email;

import com.renlavex.sapioutils.shared.managers.ManagerBase;
import com.renlavex.standin.StandinServer;

/** Sends mail built with Apache Commons Email. The stand-in records each message with the system instead (printed, kept in the dump). */
public class ExemplarMailSender extends ManagerBase {

    public void sendApacheEmails(List<? extends Email> emails) {
        if (emails == null) {
            return;
        }
        for (Email email : emails) {
            String mail = "mail not sent: from=" + email.getFromAddress() + " to=" + email.getToAddresses()
                    + " cc=" + email.getCcAddresses() + " subject=" + email.getSubject() + " sent=" + email.getSentDate();
            if (dataMgmtServer instanceof StandinServer) {
                ((StandinServer) dataMgmtServer).record(mail);
            } else {
                System.out.println("[host] " + mail);
            }
        }
    }
}
