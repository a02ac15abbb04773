// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapioutils.shared.managers.mail;

import java.util.List;
import java.util.Map;

import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.sapioutils.shared.managers.ManagerBase;
import com.renlavex.sapioutils.shared.managers.ManagerContext;

public class MailManager extends ManagerBase {

    public MailManager() {
    }

    public MailManager(ManagerContext managerContext) {
        setManagerContext(managerContext);
    }

    public Email prepareEmail(List<String> to, List<String> cc, String subject, String body, Boolean htmlBody,
            String attachmentPath, Map<String, byte[]> attachments) {
        return prepareEmail(to, cc, subject, body, htmlBody, attachmentPath, attachments, null);
    }

    public Email prepareEmail(List<String> to, List<String> cc, String subject, String body, Boolean htmlBody,
            String attachmentPath, Map<String, byte[]> attachments, DataRecord relatedRecord) {
        Email email = new Email(to, cc, subject, body, Boolean.TRUE.equals(htmlBody), attachmentPath, attachments,
                relatedRecord);
        email.server = dataMgmtServer;
        return email;
    }
}
