// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapioutils.shared.managers.mail;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.renlavex.api.datarecord.DataRecord;

/**
 * A prepared email. The stand-in sends no mail: send() records the message on standard output
 * and changes nothing else.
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
        StringBuilder out = new StringBuilder("[mail not sent, recorded] ");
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
        out.append('\n').append(body == null ? "" : body);
        System.out.println(out);
    }
}
