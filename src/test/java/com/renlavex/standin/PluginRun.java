package com.renlavex.standin;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.renlavex.api.plugin.PluginResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * One plug-in run through the stand-in launcher, as the host starts it: what it printed, its
 * result, and the system it ran on (to read what changed).
 */
public final class PluginRun {
    public final StandinSystem system;
    public final PluginResult result;
    public final String output;
    public final File outDir;

    private PluginRun(StandinSystem system, PluginResult result, String output, File outDir) {
        this.system = system;
        this.result = result;
        this.output = output;
        this.outDir = outDir;
    }

    /** Loads a system file, e.g. "stubs/example/system.json". */
    public static StandinSystem load(String systemFile) throws IOException {
        return StandinSystem.load(new File(systemFile));
    }

    /**
     * Runs the plug-in class as the user (null: the first) on the selected records ("Type:id,...",
     * or null), answering its dialogs with the JSON array of answers.
     */
    public static PluginRun run(StandinSystem system, Class<?> plugin, String user, String records, String answers) throws Exception {
        return run(system, plugin, user, records, answers, Map.of());
    }

    /** The same, with more launcher options, e.g. Map.of("experiment", "7"). */
    public static PluginRun run(StandinSystem system, Class<?> plugin, String user, String records, String answers,
            Map<String, String> options) throws Exception {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        File outDir = new File("target/plugin-out/" + plugin.getSimpleName() + "-" + System.nanoTime());
        Host host = new Host(system, new PrintStream(buffer, true, StandardCharsets.UTF_8));
        host.options.putAll(options);
        PluginResult result = host.run(plugin.getName(), user, records, (ArrayNode) StandinSystem.MAPPER.readTree(answers), outDir);
        return new PluginRun(system, result, buffer.toString(StandardCharsets.UTF_8), outDir);
    }

    /** The system's preference table, e.g. "User:admin". */
    public Map<String, String> preferences(String table) {
        return system.preferences.get(table);
    }
}
