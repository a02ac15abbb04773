/*
 * Drives the server, file and session tools through MainButtonForGeneral by giving PluginRun a
 * JSON array of scripted answers. Each test then checks the tool's output, the files the tool
 * wrote and the state that StandinSystem records. Before each test, copySystem copies the
 * servertools resource tree into a new temporary folder and loads system.json from that copy, so
 * tools that copy, delete or write files act on real folders that no other test shares. The
 * helpers run, path, dump and setting all work through the shared system field. Because setting
 * reloads the system, any later checks read the reloaded object.
 */
package com.renlavex.devplugins.tools.maintoolbar;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renlavex.devplugins.buttons.grouped.MainButtonForGeneral;
import com.renlavex.standin.PluginRun;
import com.renlavex.standin.StandinSystem;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.AccessControlException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The server, file and session tools, started from the general tool button on a copy of the
 * servertools system, whose folders (server, app, plug-ins, client, webapps) are real folders.
 */
class ServerToolsTest {
    /**
     * JUnit creates a new empty folder for each test and removes it afterwards, so every copied
     * file and every file a tool writes lives below it.
     */
    @TempDir
    Path dir;
    /**
     * Replaced by setting(), so assertions must read this field after the call and must not keep
     * an earlier reference.
     */
    private StandinSystem system;
    /**
     * The copied server folder; its logs, webapps and client subfolders are what the tools read
     * and change.
     */
    private File server;
    /**
     * The devapp folder under server/lab, holding the app's logs, lib and plugins folders.
     */
    private File app;

    @BeforeEach
    void copySystem() throws Exception {
        // A relative path, so the tests need the project folder as their working directory.
        Path source = Path.of("src/test/resources/servertools");
        // Files.walk lists each directory before its contents, so createDirectories has always run
        // before a file inside that directory is copied. The try block closes the stream and the
        // directory handles it holds.
        try (Stream<Path> files = Files.walk(source)) {
            // The cast to Iterable lets a plain loop throw the checked IOException of Files.copy,
            // which a forEach lambda could not do.
            for (Path file : (Iterable<Path>) files::iterator) {
                // Resolving the relative path as a string rebases it onto dir without mixing Path
                // objects from two providers.
                Path target = dir.resolve(source.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    // Plain Files.copy fails if the target exists; that cannot happen here because
                    // dir starts empty.
                    Files.copy(file, target);
                }
            }
        }
        server = dir.resolve("server").toFile();
        app = new File(server, "lab/devapp");
        // Files.copy gives each copy the current time, so these two dated logs get a fixed
        // modification time that keeps their order against the other logs the same on every run.
        new File(app, "logs/devapp.2024-02-29.log").setLastModified(1709226000000L);
        new File(server, "logs/catalina.2024-02-29.log").setLastModified(1709226000000L);
        // Loaded from the copy, so setting() can edit this file and reload it.
        system = PluginRun.load(dir.resolve("system.json").toString());
    }

    /**
     * The first element of answers selects the tool by its menu text, and each later element
     * answers the next prompt in order.
     */
    private PluginRun run(String user, String answers) throws Exception {
        return PluginRun.run(system, MainButtonForGeneral.class, user, null, answers);
    }

    /**
     * Absolute path of a file in the copy, used in answers that pick upload files.
     */
    private String path(String relative) {
        return dir.resolve(relative).toString();
    }

    /**
     * Parses the system's dump so that tests can read recordedActions, conversations and webhooks
     * as JSON.
     */
    private JsonNode dump() throws Exception {
        return new ObjectMapper().readTree(system.dump());
    }

    private void setting(String name, String value) throws Exception {
        // Replaces only the first string-valued pair for the name, with exactly one space after
        // the colon as the pattern expects. Reloading means only runs made after this call see the
        // change.
        String json = Files.readString(dir.resolve("system.json")).replaceFirst("\"" + name + "\": \"[^\"]*\"", "\"" + name + "\": \"" + value + "\"");
        Files.writeString(dir.resolve("system.json"), json);
        system = PluginRun.load(dir.resolve("system.json").toString());
    }

    @Test
    void displayLogShowsTheNewestAppLogAsHtml() throws Exception {
        PluginRun run = run("admin", "[\"Display tenant log snippet\"]");
        // The undated devapp.log is shown by default because it is newer than the dated log.
        assertTrue(run.output.contains("default " + new File(app, "logs/devapp.log").getPath() + ")"), run.output);
        assertTrue(run.output.contains("color: #ff0000; font-family: 'courier new', courier, monospace;\"><b>[01-03-2024 09:05:12]</b> ERROR"), run.output);
        assertTrue(run.output.contains("<p style=\"padding-left: 30px;\"><span style=\"color: #ff0000;"), run.output);

        // Emptying the logs folder reaches the branch that reports there are no log files, instead
        // of failing.
        for (File log : new File(app, "logs").listFiles()) {
            log.delete();
        }
        run = run("admin", "[\"Display tenant log snippet\"]");
        assertTrue(run.output.contains("The logs directory does not contain any log files!"), run.output);
    }

    @Test
    void retrieveLogFileHandsTheChosenLogToTheUser() throws Exception {
        // After the tool name, 1 and the file list answer the next two prompts; the chosen log
        // must arrive in run.outDir byte for byte.
        PluginRun run = run("admin", "[\"Retrieve a Log File for Tenant\", 1, [\"devapp.2024-02-29.log\"]]");
        assertArrayEquals(Files.readAllBytes(new File(app, "logs/devapp.2024-02-29.log").toPath()),
                Files.readAllBytes(new File(run.outDir, "devapp.2024-02-29.log").toPath()));

        // Option 2 picks the Catalina logs. With the embedded client, the Tomcat folder is found
        // without asking, and the final 0 takes the newer Catalina log.
        run = run("admin", "[\"Retrieve a Log File for Tenant\", 2, [\"Catalina\"], 0]");
        assertTrue(new File(run.outDir, "catalina.2024-03-01.log").isFile(), run.output);
    }

    @Test
    void catalinaLogsOutsideTheEmbeddedClientNeedAStoredTomcatPath() throws Exception {
        // With embeddedClient false, the tool has to ask for the Tomcat folder through a one-field
        // form.
        setting("embeddedClient", "false");
        PluginRun run = run("admin", "[\"Retrieve a Log File for Tenant\", 2, [\"Catalina\"], {\"PpRAmMtazW3bDQHhkwCq\": \"\"}]");
        // A blank folder answer stops the tool and stores nothing in the System:0 preferences.
        assertTrue(run.output.contains("Unable to locate the Tomcat folder"), run.output);
        assertNull(run.preferences("System:0").get("TOMCAT PATH NAME K345"));

        // Giving the server folder lets the tail succeed and stores that folder under TOMCAT PATH
        // NAME K345.
        run = run("admin", "[\"Tail a Log File for Tenant\", 2, [\"Catalina\"], {\"PpRAmMtazW3bDQHhkwCq\": \"" + server + "\"}, 0]");
        assertTrue(run.output.contains("catalina 1 Mar line 2"), run.output);
        assertEquals(server.getPath(), run.preferences("System:0").get("TOMCAT PATH NAME K345"));
        // the stored path is used without asking, and offered for a reset
        run = run("admin", "[\"Retrieve a Log File for Tenant\", 2, [\"Catalina\"], 1, [\"catalina.2024-02-29.log\"]]");
        // Once a path is stored, the form is skipped, so 1 and the file list follow the Catalina
        // choice directly.
        assertTrue(run.output.contains("~~~~~~~~Reset Tomcat Path~~~~~~~~"), run.output);
        assertTrue(new File(run.outDir, "catalina.2024-02-29.log").isFile(), run.output);
    }

    @Test
    void tailLogFileShowsTheLast2048BytesOfTheLatestLog() throws Exception {
        StringBuilder log = new StringBuilder();
        for (int i = 1; i <= 200; i++) {
            // %n depends on the platform, so the expected skip count is computed from the file's
            // real length.
            log.append(String.format("[01-03-2024 10:00:00] INFO line %03d%n", i));
        }
        File newest = new File(app, "logs/devapp.log");
        Files.writeString(newest.toPath(), log);
        PluginRun run = run("admin", "[\"Tail a Log File for Tenant\", 0]");
        // Each line is 36 bytes with one-byte line ends, so 200 lines make 7200 bytes and 7200 -
        // 2048 = 5152 bytes are skipped.
        assertTrue(run.output.contains("Skipping " + (newest.length() - 2048) + " bytes of log"), run.output);
        assertTrue(run.output.contains("INFO line 200") && !run.output.contains("INFO line 100"), run.output);
    }

    @Test
    void tailLogFileShowsTheLastLinesOfALogWithMultiByteText() throws Exception {
        StringBuilder log = new StringBuilder();
        for (int i = 1; i <= 200; i++) {
            // Files.writeString writes UTF-8, where each Cyrillic letter takes two bytes, so the
            // 2048-byte cut can fall inside a character; the last line must still appear intact.
            log.append(String.format("[01-03-2024 10:00:00] INFO Образец принят, измерение завершено %03d%n", i));
        }
        Files.writeString(new File(app, "logs/devapp.log").toPath(), log);
        PluginRun run = run("admin", "[\"Tail a Log File for Tenant\", 0]");
        assertTrue(run.output.contains("INFO Образец принят, измерение завершено 200"), run.output);
    }

    @Test
    void deployClientPluginCopiesTheWarsPrefixingClientPluginsWithTheAppGuid() throws Exception {
        File webapps = new File(server, "webapps");
        // The war named like a client plugin gets the GUID prefix taken from the client address,
        // the other war keeps its name, and the text file is skipped with a message.
        PluginRun run = run("admin", "[\"Deploy Client Plugin(s)\", 0, \"" + webapps + "\", [\"" + path("uploads/gwtcps-widgets.war") + "\", \""
                + path("uploads/old-ws.war") + "\", \"" + path("uploads/notes.txt") + "\"]]");
        assertTrue(run.output.contains("File notes.txt will not be deployd."), run.output);
        assertEquals("widgets\n", Files.readString(new File(webapps, "7c1e9a40_gwtcps-widgets.war").toPath()));
        assertTrue(new File(webapps, "old-ws.war").isFile());
        // The chosen folder is remembered under Tomcat Webapps Path with a trailing slash.
        assertEquals(webapps + "/", run.preferences("System:0").get("Tomcat Webapps Path"));

        // without the app in the client's address the GUID is asked for; a blank one cancels
        setting("clientRootURL", "http://localhost/");
        // Because the GUID is missing from clientRootURL, the blank answer goes to the GUID prompt
        // and cancels the deploy.
        run = run("admin", "[\"Deploy Client Plugin(s)\", 0, \" \", [\"" + path("uploads/gwtcps-widgets.war") + "\"]]");
        assertTrue(run.output.contains("GUID for the client plugin is not provided. Canceling."), run.output);
        // Still the three files from the first deploy, so the cancelled run copied nothing.
        assertEquals(3, webapps.list().length);
    }

    @Test
    void reloadCrossAppWarsReplacesTheWarAndRecordsThePortalReload() throws Exception {
        File client = new File(server, "client");
        // The war replaces client/old-ws.war and its expanded folder is removed. notes.txt is not
        // copied, and the credentials form then logs in and reloads the client applications.
        PluginRun run = run("admin", "[\"Reload cross-app WARs, e.g. web services\", 0, [\"" + path("uploads/old-ws.war") + "\", \""
                + path("uploads/notes.txt") + "\"], {\"Username\": \"portal1\", \"Password\": \"x\"}]");
        assertEquals("new web service\n", Files.readString(new File(client, "old-ws.war").toPath()));
        assertFalse(new File(client, "old-ws").exists());
        assertFalse(new File(client, "notes.txt").exists());
        List<String> actions = new ArrayList<>();
        // Recorded actions keep their order, so the login comes first and the reload second.
        dump().get("recordedActions").forEach(action -> actions.add(action.asText()));
        assertTrue(actions.get(0).startsWith("log in to the portal as portal1"), actions.toString());
        assertEquals("reload client applications, as portal1", actions.get(1));

        // Option 1 lists the client folder with a Delete column; only the ticked second row is
        // removed.
        run = run("admin", "[\"Reload cross-app WARs, e.g. web services\", 1, [{\"Delete\": false}, {\"Delete\": true}]]");
        assertEquals(List.of("old-ws.war"), List.of(client.list()));

        setting("embeddedClient", "false");
        // Outside the embedded client, this tool points to the other tool and deletes nothing.
        run = run("admin", "[\"Reload cross-app WARs, e.g. web services\", 1, [{\"Delete\": true}]]");
        assertTrue(run.output.contains("Please use 'Manage plugins, libraries and wars' option."), run.output);
        assertEquals(List.of("old-ws.war"), List.of(client.list()));
    }

    @Test
    void managePluginsLibsWarsWorksInThePluginsLibAndClientFolders() throws Exception {
        File lib = new File(app, "lib");
        // Choices 1 then 0 upload into the app's lib folder, where only .jar files are copied.
        PluginRun run = run("admin", "[\"Manage plugins, libraries and wars\", 1, 0, [\"" + path("uploads/extra-lib.jar") + "\", \""
                + path("uploads/old-ws.war") + "\"]]");
        assertTrue(run.output.contains("Selected file 'old-ws.war' is not a .jar file. Skipping."), run.output);
        assertEquals(List.of("commons-extra.jar", "extra-lib.jar"), Stream.of(lib.list()).sorted().toList());

        // the plug-in's own jar lies in the plug-ins folder beside the other plug-in
        run = run("admin", "[\"Manage plugins, libraries and wars\", 0, 1, [{\"Delete\": false}, {\"Delete\": true}]]");
        // Choice 0 lists the plug-ins folder; deleting the second row leaves the plug-in's own
        // jar.
        assertTrue(run.output.contains("FileType=Plugin, FileName=devtools-plugins.jar"), run.output);
        assertEquals(List.of("devtools-plugins.jar"), List.of(new File(app, "plugins").list()));

        setting("embeddedClient", "false");
        // Choice 2 works on the client folder even with embeddedClient false, unlike the reload
        // tool.
        run = run("admin", "[\"Manage plugins, libraries and wars\", 2, 1, [{\"Delete\": true}]]");
        assertEquals(List.of("reports.war"), List.of(new File(server, "client").list()));

        run = run("admin", "[\"Manage plugins, libraries and wars\", 3]");
        // Choice 3 is outside the offered options, so the run ends without success.
        assertFalse(run.result.isSuccess());
    }

    @Test
    void systemMaintenanceLocksOnlyTheUnlockedOthersAndRestoresThem() throws Exception {
        PluginRun run = run("admin", "[\"System Maintenance\", 1]");
        // Unlocking before any lock only reports that maintenance mode is off.
        assertTrue(run.output.contains("The system is currently not in a maintenance mode"), run.output);

        // Locking with true locks the other accounts and broadcasts to the open session. guest was
        // already locked, and admin, who runs the tool, stays unlocked.
        run("admin", "[\"System Maintenance\", 0, true]");
        assertTrue(system.getUser("tech").isAccountLocked() && system.getUser("guest").isAccountLocked());
        assertFalse(system.getUser("admin").isAccountLocked());
        assertTrue(dump().get("recordedActions").get(0).asText().startsWith("broadcast to 1 session(s)"));
        run = run("admin", "[\"System Maintenance\", 0]");
        // A second lock request is refused while maintenance mode is on.
        assertTrue(run.output.contains("The system is already within maintenance mode."), run.output);

        run = run("admin", "[\"System Maintenance\", 1]");
        // Unlocking restores only the accounts the lock changed, so guest stays locked, and the
        // SYSMAINTENANCEPLUGIN preference is removed.
        assertTrue(run.output.contains("Accounts have been successfully unlocked"), run.output);
        assertFalse(system.getUser("tech").isAccountLocked());
        assertTrue(system.getUser("guest").isAccountLocked());
        assertFalse(run.preferences("System:0").containsKey("SYSMAINTENANCEPLUGIN"));

        // A user other than admin gets AccessControlException, and no account changes.
        assertThrows(AccessControlException.class, () -> run("tech", "[\"System Maintenance\", 0, true]"));
        assertFalse(system.getUser("tech").isAccountLocked());
    }

    @Test
    void showActiveSessionsShowsTodaysLatestSummary() throws Exception {
        PluginRun run = run("admin", "[\"Show Active Sessions Systemwide\"]");
        // The tool reads DataMgmtServer_ followed by today's date in yyyyMMdd form; no such log
        // exists in the copy.
        assertTrue(run.output.contains("Today's Log was not found."), run.output);

        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        Files.writeString(new File(server, "logs/DataMgmtServer_" + today + ".log").toPath(),
                "a SessionManagerImpl: Active App Users: 1\nb SessionManagerImpl: Active App Users: 2 (admin, tech)\nc other\n");
        run = run("admin", "[\"Show Active Sessions Systemwide\"]");
        // Of the SessionManagerImpl lines, the later one is shown, indented by three spaces, right
        // before the result line.
        assertTrue(run.output.contains("   SessionManagerImpl: Active App Users: 2 (admin, tech)\n== result: success"), run.output);
    }

    @Test
    void manageConversationsDeletesTheTickedOnes() throws Exception {
        // Three empty rows tick nothing, so all three conversations remain.
        run("admin", "[\"Manage Conversations\", [{}, {}, {}]]");
        assertEquals(3, dump().get("conversations").size());

        PluginRun run = run("admin", "[\"Manage Conversations\", [{\"Delete?\": true}, {}, {\"Delete?\": true}]]");
        // Ticking rows one and three lists each conversation's members, removes both conversations
        // and leaves c-200.
        assertTrue(run.output.contains("Member Set=admin,tech") && run.output.contains("Removing conversation: c-300"), run.output);
        JsonNode left = dump().get("conversations");
        assertEquals(1, left.size());
        assertEquals("c-200", left.get(0).get("conversationGuid").asText());
    }

    @Test
    void updateWebhookHostsStopsAtItsLicenceCheck() throws Exception {
        PluginRun run = run("admin", "[\"Update Webhook Hosts\", [{\"New Host\": \"new.invalid\"}]]");
        assertTrue(run.output.contains("Webhooks are not licensed on this system."), run.output);
        assertFalse(run.result.isSuccess());
        // The licence check comes before any host change, so the stored webhook URL stays as it
        // was loaded.
        assertEquals("https://audit.lab.invalid/in", dump().get("webhooks").get(1).get("webhookUrl").asText());
    }
}
