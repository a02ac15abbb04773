package com.renlavex.standin;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.renlavex.api.plugin.invocation.context.ActionMenuContext;
import com.renlavex.api.plugin.invocation.context.FormToolbarContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/**
 * A run's context made as the launcher makes it (user, scripted dialogs, selection lists, selected
 * record), for code that other code builds with a context, and for plug-ins tried past the
 * launcher's licence refusal. What the dialogs printed is in {@link #output()}.
 */
public final class PluginContexts {
    public final StandinContext context;
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    public PluginContexts(StandinSystem system, String username, String answers, Long recordId) throws IOException {
        Host host = new Host(system, new PrintStream(buffer, true, StandardCharsets.UTF_8));
        context = host.context(username, recordId == null ? null : system.getRecord(recordId).getDataTypeName() + ":" + recordId,
                (ArrayNode) StandinSystem.MAPPER.readTree(answers), new File("target/plugin-out/contexts-" + System.nanoTime()));
    }

    public ActionMenuContext actionMenu() {
        return context;
    }

    public FormToolbarContext formToolbar() {
        return context;
    }

    public String output() {
        return buffer.toString(StandardCharsets.UTF_8);
    }
}
