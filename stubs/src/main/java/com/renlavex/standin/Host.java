// Part of the stand-in for the LIMS host: the launcher, which does what the host does on a click.
package com.renlavex.standin;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.exception.recoverability.serverexception.UserRequestedCancelServerException;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.user.User;
import com.renlavex.sapio.commons.exemplar.exception.ExemplarCancelException;
import com.renlavex.sapioutils.server.plugin.DefaultGenericPlugin;
import com.renlavex.sapioutils.shared.exceptions.CancelException;
import com.renlavex.sapioutils.shared.managers.ManagerContext;

import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs one plug-in on an input system, as the host does when a user clicks it:
 * <pre>
 * --system FILE --plugin CLASS [--user NAME] [--records TYPE:ID,...] [--task ID] --answers FILE [--out DIR] [--dump FILE]
 * </pre>
 * It loads the system, creates the plug-in (a tool class with its ManagerContext constructor, any
 * other with its no-argument one), prints where it is offered, sets its context (user, selected
 * records), runs it, and prints every dialog, the result and the answers left unused. A plug-in that
 * names a licence feature is refused: the stand-in grants none.
 */
public class Host {
    private final StandinSystem system;
    private final PrintStream out;
    /** The launcher's options beyond system, plug-in, user, records, answers and output folder. */
    public final Map<String, String> options = new HashMap<>();

    public Host(StandinSystem system, PrintStream out) {
        this.system = system;
        this.out = out;
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> options = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            options.put(args[i].replaceFirst("^--", ""), args[i + 1]);
        }
        if (!options.containsKey("system") || !options.containsKey("plugin")) {
            System.err.println("usage: --system FILE --plugin CLASS [--user NAME] [--records TYPE:ID,...] [--experiment ID [--entry ID]] [--task ID] [--answers FILE] [--out DIR] [--dump FILE]");
            System.exit(2);
        }
        StandinSystem system = StandinSystem.load(new File(options.get("system")));
        ArrayNode answers = options.containsKey("answers")
                ? (ArrayNode) StandinSystem.MAPPER.readTree(new File(options.get("answers"))) : StandinSystem.MAPPER.createArrayNode();
        Host host = new Host(system, System.out);
        host.options.putAll(options);
        host.run(options.get("plugin"), options.get("user"), options.get("records"),
                answers, new File(options.getOrDefault("out", "out")));
        if (options.containsKey("dump")) {
            Files.writeString(new File(options.get("dump")).toPath(), system.dump());
            System.out.println("system state written to " + options.get("dump"));
        }
    }

    /** Runs the plug-in class for the user (the first one by default) on the selected records. */
    public PluginResult run(String pluginClass, String username, String records, ArrayNode answers, File outDir) throws Exception {
        StandinContext context = context(username, records, answers, outDir);
        User user = context.user;
        ScriptedClientCallback callback = context.clientCallback;
        out.println("== run " + pluginClass + " as " + user.getUsername()
                + (context.dataRecordList.isEmpty() ? "" : " on " + context.dataRecordList));
        PluginResult result;
        StandinFolders.use(system);
        try {
            result = start(StandinFolders.pluginClass(system, pluginClass), context);
        } catch (InvocationTargetException e) {
            result = failed(e.getCause());
        } catch (Throwable e) {
            result = failed(e);
        }
        print(result);
        callback.unusedAnswers().forEach(answer -> out.println("== answer not used: " + answer));
        return result;
    }

    /**
     * The context the host hands a plug-in: the user (the first one by default), the scripted
     * dialogs, the selected records, and the open experiment, entry or task the options name.
     */
    public StandinContext context(String username, String records, ArrayNode answers, File outDir) {
        User user = username == null ? system.users.values().iterator().next() : system.getUser(username);
        if (user == null) {
            throw new IllegalArgumentException("No user " + username + " in the system");
        }
        ScriptedClientCallback callback = new ScriptedClientCallback(answers, outDir, out, system);
        StandinContext context = new StandinContext(new StandinServer(system), user, callback);
        callback.selectionLists = field -> StandinSelectionLists.choices(field, callback, context);
        callback.fieldSelectionLists = field -> StandinSelectionLists.choices(field, callback, context);
        if (records != null) {
            for (String selected : records.split(",")) {
                DataRecord record = system.getRecord(Long.parseLong(selected.substring(selected.indexOf(':') + 1).trim()));
                if (record == null || !selected.contains(":") || !record.getDataTypeName().equals(selected.substring(0, selected.indexOf(':')))) {
                    throw new IllegalArgumentException("No record " + selected + " in the system");
                }
                context.dataRecordList.add(record);
                context.dataTypeName = record.getDataTypeName();
            }
        }
        // the open notebook experiment and entry (--experiment ID, --entry ID)
        if (options.containsKey("experiment")) {
            StandinElnSteps.open(context, Long.parseLong(options.get("experiment")),
                    options.containsKey("entry") ? Long.valueOf(options.get("entry")) : null);
        }

        // the active workflow task (--task ID)
        if (options.containsKey("task")) {
            StandinTasks.open(context, Long.parseLong(options.get("task")));
        }
        return context;
    }

    /** A cancel the user asked for ends the run quietly, as on the host; anything else fails it. */
    private PluginResult failed(Throwable e) throws Exception {
        if (e instanceof UserRequestedCancelServerException || e instanceof ExemplarCancelException || e instanceof CancelException) {
            out.println("== cancelled: " + e.getClass().getSimpleName());
            return null;
        }
        out.println("== failed: " + e);
        throw e instanceof Exception ? (Exception) e : new RuntimeException(e);
    }

    private PluginResult start(Class<?> type, StandinContext context) throws Throwable {
        for (Constructor<?> constructor : type.getConstructors()) {
            if (constructor.getParameterCount() == 1 && constructor.getParameterTypes()[0] == ManagerContext.class) {
                Object tool = constructor.newInstance(context);
                return (PluginResult) type.getMethod("run").invoke(tool);
            }
        }
        Object plugin = type.getConstructor().newInstance();
        for (Method method : type.getMethods()) {
            if (method.getName().equals("getPluginFeatureId") && method.getParameterCount() == 0 && method.invoke(plugin) != null) {
                out.println("== refused: the plug-in needs the licence feature " + method.invoke(plugin)
                        + ", which this server is not licensed for");
                return null;
            }
        }
        if (plugin instanceof DefaultGenericPlugin) {
            out.println("== offered: " + ((DefaultGenericPlugin) plugin).getPlacement());
            if (((DefaultGenericPlugin) plugin).isNotebookExperimentMainToolbar()
                    && !((DefaultGenericPlugin) plugin).onNotebookExperimentMainToolbar(context.notebookExperiment)) {
                out.println("== not offered: the notebook experiment toolbar shows it only on an open experiment that it accepts");
                return null;
            }
            if (!StandinTasks.offered((DefaultGenericPlugin) plugin, context, out)) {
                return null;
            }
            if (((DefaultGenericPlugin) plugin).isTaskSubmit() && context.activeTask != null) {
                return StandinTasks.submit((DefaultGenericPlugin) plugin, context, out);
            }
            return ((DefaultGenericPlugin) plugin).invoke(context, null);
        }
        if (StandinInvocations.handles(plugin)) {
            return StandinInvocations.start(plugin, context, out);
        }
        throw new IllegalArgumentException("stand-in: cannot start " + type.getName() + " yet");
    }

    private void print(PluginResult result) {
        if (result == null) {
            out.println("== result: none");
            return;
        }
        out.println("== result: " + (result.isSuccess() ? "success" : "not successful"));
        if (result.getPluginDirective() != null) {
            out.println("   directive: " + result.getPluginDirective().getClass().getSimpleName() + " "
                    + StandinSystem.MAPPER.valueToTree(result.getPluginDirective()).toString());
        }
        if (result.getReturnList() != null && !result.getReturnList().isEmpty()) {
            out.println("   returned: " + result.getReturnList());
        }
    }
}
