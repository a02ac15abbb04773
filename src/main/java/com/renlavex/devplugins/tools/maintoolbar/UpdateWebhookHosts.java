/*
 * Main-toolbar button that rewrites the host part of stored webhook URLs. run first checks that
 * webhook integration is licensed. It then loads the webhooks and groups each one whose URL parses
 * under that URL's authority, meaning the host plus any port or user info. The user supplies a
 * replacement per authority, either through a single input prompt or through a table dialog. Each
 * webhook under a replaced authority has its URL rewritten, reparsed and stored back through the
 * same webhook manager, while blank input or a dismissed dialog ends the run as a user cancel.
 */
package com.renlavex.devplugins.tools.maintoolbar;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.renlavex.api.clientcallback.InputDialogCriteria;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.exception.recoverability.serverexception.UserRequestedCancelServerException;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.system.AppLicenseFeature;
import com.renlavex.api.util.InputDialogResult;
import com.renlavex.api.webhook.VeloxWebhook;
import com.renlavex.api.webhook.VeloxWebhookManager;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.sapio.commons.collection.iterable.IterableUtil;
import com.renlavex.sapio.commons.comparator.AlphaIntegerStringComparator;
import com.renlavex.sapio.commons.exemplar.definition.form.FormBuilder;
import com.renlavex.sapioutils.shared.managers.ManagerContext;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class UpdateWebhookHosts extends DefaultButtonPlugin {

    public UpdateWebhookHosts(ManagerContext managerContext) {
        super(managerContext);
    }

    @Override
    public String getToolName() {
        return "Update Webhook Hosts";
    }

    @Override
    public ToolType getToolType() {
        return ToolType.MAIN_TOOLBAR;
    }

    @Override
    public PluginResult run() throws Throwable {

        // The license is checked before the webhook manager is touched; without the feature the
        // button only warns and returns an unsuccessful result.
        boolean hasWebhookIntegration = this.dataMgmtServer.getAppLicenseInfo(this.user).getCoreFeatureSet().contains(AppLicenseFeature.WEBHOOK_INTEGRATION);
        if (!hasWebhookIntegration) {
            this.displayWarning("Webhooks are not licensed on this system.");
            return new PluginResult(false);
        }

        VeloxWebhookManager webhookMan = this.dataMgmtServer.getVeloxWebhookManager(this.user);

        List<VeloxWebhook> webhooks = webhookMan.getWebhooks();
        if (webhooks.isEmpty()) {
            this.displayWarning("There are no webhooks in the system to update.");
            return new PluginResult(false);
        }

        // Keys are URL authorities, so "host-a:8080" and "host-a" form separate groups; the list
        // multimap keeps every webhook that shares one authority.
        Multimap<String, VeloxWebhook> hostToWebhooks = ArrayListMultimap.create();
        for (VeloxWebhook webhook : webhooks) {
            final String webhookUrl = webhook.getWebhookUrl();
            // A URL that new URL rejects is skipped without a message, so that webhook is never
            // offered for change or rewritten.
            try {
                final URL url = new URL(webhookUrl);
                hostToWebhooks.put(url.getAuthority(), webhook);
            } catch (Throwable t) {
                //ignore
            }
        }

        if (hostToWebhooks.isEmpty()) {
            this.displayWarning("All webhooks in the system have invalid URLs.");
            return new PluginResult(false);
        }

        final Map<String, String> oldHostToNewHost = new HashMap<>();

        // Multimap size counts webhook entries, not distinct authorities, so this prompt appears
        // only when exactly one webhook parsed; two webhooks sharing one authority go to the table
        // dialog, which then shows a single row.
        if (hostToWebhooks.size() == 1) {

            final String oldHost = hostToWebhooks.keySet().iterator().next();

            final InputDialogCriteria criteria = InputDialogCriteria.builder()
                    .title("Update Webhook Host")
                    .message("Enter a new Host for all Webhooks under: " + oldHost)
                    .build();

            final InputDialogResult input = this.clientCallback.showInputDialog(criteria);
            final String newHost;
            // The assignment inside the condition trims the dialog value; a null result or a value
            // that is blank after trimming ends the run as a cancel.
            if (input == null || StringUtils.isBlank(newHost = StringUtils.trim((String) input.getValue()))) {
                throw new UserRequestedCancelServerException();
            }

            oldHostToNewHost.put(oldHost, newHost);
        } else {
            final String OLD_HOST_FIELD = "Old Host";
            final String NEW_HOST_FIELD = "New Host";

            final List<Map<String, Object>> defaultValuesList = new ArrayList<>();

            final List<String> hostsSorted = hostToWebhooks.keySet().stream()
                    .sorted(AlphaIntegerStringComparator.ALPHA_INTEGER)
                    .collect(Collectors.toList());

            // One row per distinct authority, with only Old Host filled in; New Host starts empty
            // in every row.
            for (String oldHost : hostsSorted) {
                final Map<String, Object> defaultValues = new HashMap<>();
                defaultValuesList.add(defaultValues);

                defaultValues.put(OLD_HOST_FIELD, oldHost);
            }

            final FormBuilder fb = new FormBuilder();
            // Old Host is read-only, so the returned rows still carry the exact authority strings
            // used as keys into hostToWebhooks.
            fb.addField(VeloxFieldDefinition.stringFieldBuilder()
                    .dataFieldName(OLD_HOST_FIELD)
                    .displayName(OLD_HOST_FIELD)
                    .editable(false)
                    .maxLength(Integer.MAX_VALUE)
                    .defaultTableColumnWidth(400)
                    .build());
            fb.addField(VeloxFieldDefinition.stringFieldBuilder()
                    .dataFieldName(NEW_HOST_FIELD)
                    .displayName(NEW_HOST_FIELD)
                    .required(false)
                    .maxLength(Integer.MAX_VALUE)
                    .defaultTableColumnWidth(400)
                    .build());

            final List<Map<String, Object>> userValuesList = this.clientCallback.showTableEntryDialog(
                    "Update Webhook Hosts",
                    "Enter a new Host for the existing webhooks. If you do not wish to update a previous host, leave the 'New Host' field blank.",
                    fb.getTemporaryDataType(),
                    defaultValuesList
            );

            // A null or empty row list from the dialog is treated as a cancel.
            if (IterableUtil.isBlank(userValuesList)) {
                throw new UserRequestedCancelServerException();
            }

            for (Map<String, Object> userValues : userValuesList) {

                final String oldHost = (String) userValues.get(OLD_HOST_FIELD);
                final String newHost = StringUtils.trim((String) userValues.get(NEW_HOST_FIELD));

                // Both values must be non-blank, so a row whose New Host is left empty keeps its
                // old authority and adds no mapping.
                if (StringUtils.isNoneBlank(oldHost, newHost)) {
                    oldHostToNewHost.put(oldHost, newHost);
                }

            }
        }

        if (oldHostToNewHost.isEmpty()) {
            //cancel if no hosts updated
            throw new UserRequestedCancelServerException();
        }

        for (String oldHost : oldHostToNewHost.keySet()) {
            final String newHost = oldHostToNewHost.get(oldHost);

            for (VeloxWebhook webhook : hostToWebhooks.get(oldHost)) {

                String url = webhook.getWebhookUrl();

                url = StringUtils.replaceOnce(url, "//" + oldHost, "//" + newHost);

                // The rewritten string is parsed before the webhook is modified; on failure a
                // warning shows the old and new URL and that webhook is left unchanged.
                try {
                    new URL(url);
                } catch (Throwable t) {
                    this.displayWarning("Failed to update webhook with url \"" + webhook.getWebhookUrl() + "\" to: " + url);
                    continue;
                }

                webhook.setWebhookUrl(url);

                // Each webhook is stored on its own, so webhooks stored before a later exception
                // keep their new URLs.
                webhookMan.storeVeloxWebhook(webhook, this.user);
            }
        }

        return new PluginResult(true);
    }

    @Override
    public boolean shouldPromptForConfirmation() {
        return false;
    }
}
