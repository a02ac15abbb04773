// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapioutils.shared.managers.mail;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.renlavex.api.datamgmtserver.DataMgmtServer;
import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.standin.StandinServer;

/**
 * A prepared email. The stand-in sends no mail: send() records the message with the system, as
 * ExemplarMailSender does (on standard output when no system is known), prints its body, and
 * changes nothing else.
 */
public class Email {

    private final List<String> to;
    private final List<String> cc;
    private final String subject;
    private final String body;
    private final boolean htmlBody;
    private final String attachmentPath;
    private final Map<String, byte[]> attachments;
    private final DataRecord relatedRecord;
    /** The server of the mail manager that prepared it. */
    DataMgmtServer server;

    Email(List<String> to, List<String> cc, String subject, String body, boolean htmlBody, String attachmentPath,
            Map<String, byte[]> attachments, DataRecord relatedRecord) {
        this.to = to == null ? new ArrayList<>() : new ArrayList<>(to);
        this.cc = cc == null ? new ArrayList<>() : new ArrayList<>(cc);
        this.subject = subject;
        this.body = body;
        this.htmlBody = htmlBody;
        this.attachmentPath = attachmentPath;
        this.attachments = attachments == null ? new LinkedHashMap<>() : new LinkedHashMap<>(attachments);
        this.relatedRecord = relatedRecord;
    }

    public void send() {
        StringBuilder out = new StringBuilder("mail not sent: ");
        out.append("to=").append(to);
        if (!cc.isEmpty()) {
            out.append(" cc=").append(cc);
        }
        out.append(" subject=").append(subject);
        out.append(htmlBody ? " (html)" : " (text)");
        if (attachmentPath != null) {
            out.append(" attachmentPath=").append(attachmentPath);
        }
        if (!attachments.isEmpty()) {
            out.append(" attachments=").append(attachments.keySet());
        }
        if (relatedRecord != null) {
            out.append(" record=").append(relatedRecord.getRecordId());
        }
        if (server instanceof StandinServer) {
            ((StandinServer) server).record(out.toString());
        } else {
            System.out.println("[host] " + out);
        }
        System.out.println(body == null ? "" : body);
    }
}
