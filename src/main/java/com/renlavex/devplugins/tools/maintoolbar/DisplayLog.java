/*
 * Shows the tail of the tenant's newest log file as formatted HTML in a read-only dialog. run()
 * walks up from the jar holding this class to the plugins directory and its parent. That parent is
 * either an addons directory, under whose parent the app directory sits at account/app from the
 * app info, or the app directory itself. It picks the most recently modified regular file in the
 * app's logs directory and reads its last lines through retrieveLogData. It escapes and marks
 * those lines up row by row, then shows the HTML and the file path in a two-field form built by
 * getDefs.
 */
package com.renlavex.devplugins.tools.maintoolbar;

import com.renlavex.api.datatype.TemporaryDataType;
import com.renlavex.api.datatype.datatypelayout.DataFormComponent;
import com.renlavex.api.datatype.datatypelayout.DataTypeLayout;
import com.renlavex.api.datatype.fielddefinition.FieldDefinitionPosition;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxStringFieldDefinition;
import com.renlavex.api.exception.recoverability.serverexception.UserRequestedCancelServerException;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.portal.VeloxAppInfo;
import com.renlavex.api.util.ServerException;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.sapio.commons.exemplar.definition.form.FormBuilder;
import com.renlavex.sapioutils.shared.managers.ManagerContext;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DisplayLog extends DefaultButtonPlugin
{

    private static final String FILE_NAME = "FileName";
    private static final String LOG       = "LogOutput";

    public DisplayLog(ManagerContext context)
    {
        super(context);

    }

    @Override
    public String getToolName()
    {
        return "Display tenant log snippet";
    }

    @Override
    public ToolType getToolType()
    {
        return ToolType.MAIN_TOOLBAR;

    }

    @Override
    public PluginResult run() throws Throwable
    {

        // toURI() and Paths.get turn the jar's location URL into a file-system path whose parent
        // is the plugins directory.
        Path jarPath = Paths.get(getClass().getProtectionDomain().getCodeSource().getLocation().toURI());
        File jarFile = new File(jarPath.toString());
        File pluginsDir = jarFile.getParentFile();

        if (pluginsDir.exists() && pluginsDir.canRead())
        {
            File addonsOrAppDir = pluginsDir.getParentFile();
            if (addonsOrAppDir.exists() && addonsOrAppDir.canRead())
            {
                File appDirectory = null;
                // In the addons layout the app directory is built from the server directory plus
                // account and app names, for example server/acme/lims.
                if ("addons".equalsIgnoreCase(addonsOrAppDir.getName()))
                {
                    File serverDirectory = addonsOrAppDir.getParentFile();
                    if (serverDirectory.exists() && serverDirectory.canRead())
                    {
                        VeloxAppInfo appInfo = dataMgmtServer.getVeloxAppInfo(user);
                        String app = appInfo.getAppName();
                        String account = appInfo.getAccountName();

                        appDirectory = new File(serverDirectory.getPath() + File.separator + account + File.separator + app);
                    }
                }
                else
                {
                    appDirectory = addonsOrAppDir;
                }

                if (appDirectory != null && appDirectory.exists() && appDirectory.canRead())
                {

                    File logsDir = new File(appDirectory, "logs");

                    // listFiles returns null when logs is missing or is not a directory, which
                    // falls into the same warning as an empty directory.
                    File[] logFiles = logsDir.listFiles();

                    if (logFiles == null || logFiles.length == 0)
                    {
                        this.displayWarning("The logs directory does not contain any log files!");
                        return new PluginResult();
                    }

                    File latestLog = null;
                    for (File logFile : logFiles)
                    {
                        // Picks the regular file with the greatest last-modified time. On ties, the
                        // first one listed is kept.
                        if (logFile.isFile() && (latestLog == null || logFile.lastModified() > latestLog.lastModified()))
                        {
                            latestLog = logFile;
                        }
                    }

                    // Reached when the logs directory held only subdirectories.
                    if (latestLog == null)
                    {
                        this.displayWarning("The logs directory does not contain any log files!");
                        return new PluginResult();
                    }

                    String logFile = this.retrieveLogData(latestLog);
                    // Splitting an empty string still yields one empty row, so the loop below
                    // always runs at least once.
                    String[] rows = logFile.split("\n");
                    // regex pattern to match date/time row
                    Pattern datePattern = Pattern.compile("(\\[\\d\\d-\\d\\d-\\d\\d\\d\\d\\s\\d\\d\\:\\d\\d\\:\\d\\d\\])");

                    StringBuilder output = new StringBuilder();
                    boolean isError = false;
                    boolean shouldTab = false;
                    boolean tabbed = false;

                    for (String row : rows)
                    {

                        // Escaping happens before any markup is added, so log text containing < or
                        // & shows literally. The timestamp pattern uses none of the escaped
                        // characters, so it still matches afterwards.
                        row = escapeHtml(row);
                        Matcher dateMatcher = datePattern.matcher(row);

                        // A row with a timestamp starts a new paragraph with the timestamp in
                        // bold, shown red when the row contains ERROR.
                        while (dateMatcher.find())
                        {
                            // date/time row
                            row = row.replace(dateMatcher.group(1), "<b>" + dateMatcher.group(1) + "</b>");

                            if (isError)
                                isError = false;

                            // Clearing shouldTab here lets the else branch below set it again, so
                            // the next row without a timestamp is the one that gets indented.
                            shouldTab = false;
                            if (tabbed)
                            {
                                tabbed = false;
                                row = row + "</span></p>";
                            }

                            if (row.contains("ERROR"))
                            {
                                row = "<p><span style=\"color: #ff0000; font-family: 'courier new', courier, monospace;\">" + row;
                                isError = true;
                            }
                            else
                            {

                                isError = false;
                                row = "<p><span style=\"font-family: 'courier new', courier, monospace;\">" + row;
                            }

                        }

                        // tab continuation of row if it doesn't have a date and isn't first row
                        if (shouldTab && !tabbed)
                        {

                            // The first undated row after a dated one opens an indented paragraph
                            // in the dated row's colour. tabbed then stays true, so further
                            // undated rows are appended inside that paragraph without opening
                            // another.
                            if (isError)
                            {
                                row = "</span></p><p style=\"padding-left: 30px;\"><span style=\"color: #ff0000; font-family: 'courier new', courier, monospace;\">" + row;
                            }
                            else
                            {
                                row = "</span></p><p style=\"padding-left: 30px;\"><span style=\"color: #000000; font-family: 'courier new', courier, monospace;\">" + row;
                            }

                            tabbed = true;
                        }
                        else
                        {
                            // Also reached by the very first row and by rows already inside an
                            // indented paragraph; both are appended unchanged.
                            shouldTab = true;
                        }

                        output.append(row + "<br>");

                    }
                    // The closing tags end whichever paragraph the last row left open.
                    String htmlOutput = output.toString() + "</span></p>";

                    Map<String, Object> values = new HashMap<>();
                    values.put(FILE_NAME, latestLog.getAbsolutePath());
                    values.put(LOG, htmlOutput);

                    clientCallback.showFieldEntryDialog("Log Output", null, getDefs(values), user);
                    return new PluginResult(true);
                }
                else
                {
                    this.displayError("App directory either does not exist or Sapio does not have proper permissions to it.");
                    throw new UserRequestedCancelServerException();
                }

            }
            else
            {
                this.displayError("Addons or App directory either does not exist or Sapio does not have proper permissions to it.");
                throw new UserRequestedCancelServerException();
            }
        }
        else
        {
            this.displayError("Plugins directory either does not exist or Sapio does not have proper permissions to it.");
            throw new UserRequestedCancelServerException();
        }
    }

    /**
     * Reads backwards one byte at a time from the end, prepending each byte. It stops after the
     * 1000th newline or at the start of the file. A long file ending in a newline therefore gives
     * a leading newline followed by 999 full lines.
     */
    private String retrieveLogData(File logFile) throws IOException, ServerException
    {
        int numLines = 1000; // set number of lines to scrape
        StringBuilder lines = new StringBuilder();

        try (RandomAccessFile file = new RandomAccessFile(logFile.toString(), "r");)
        {
            long fileLength = file.length();
            int lineCount = 0;
            long currentPosition = fileLength - 1;

            while (currentPosition >= 0 && lineCount < numLines)
            {
                file.seek(currentPosition);
                // Each byte becomes a char from 0 to 255, so at this point a multi-byte UTF-8
                // character is split across several chars.
                char currentChar = (char) file.read();

                if (currentChar == '\n')
                {
                    lineCount++;
                }

                lines.insert(0, currentChar);
                currentPosition--;
            }

        }

        // ISO-8859-1 maps each of those chars back to its original byte, and decoding the bytes as
        // UTF-8 rebuilds the characters that the byte-wise read split apart.
        return new String(lines.toString().getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    /**
     * & is replaced first so the ampersands in the entities added afterwards are not escaped a
     * second time.
     */
    private static String escapeHtml(String text)
    {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Builds a temporary form with two read-only fields, the file path and the HTML log, filled
     * from the values map that run() prepares under FILE_NAME and LOG.
     */
    private TemporaryDataType getDefs(Map<String, Object> values) throws Throwable
    {
        FormBuilder formBuilder = new FormBuilder();

        formBuilder.addField((VeloxFieldDefinition)
                VeloxStringFieldDefinition.builder()
                        .dataFieldName(FILE_NAME)
                        .displayName("File Name")
                        .editable(false)
                        .defaultValue((String) values.get(FILE_NAME))
                        .build());

        // The log field uses the HTML editor over 20 lines, and its maximum length is the largest
        // int so the snippet fits within the limit.
        formBuilder.addField((VeloxFieldDefinition)
                VeloxStringFieldDefinition.builder()
                        .dataFieldName(LOG)
                        .displayName("Log")
                        .editable(false)
                        .defaultValue((String) values.get(LOG))
                        .numLines(20)
                        .htmlEditor(true)
                        .maxLength(Integer.MAX_VALUE)
                        .build());

        TemporaryDataType tempType = formBuilder.getTemporaryDataType();
        DataTypeLayout layout = tempType.getDataTypeLayout();

        // With eight layout columns and every span set to eight, the form and each of its fields
        // take the full dialog width.
        layout.setNumberOfColumns(8);

        // Relies on the builder's first layout component being the data form; any other component
        // type would make this cast fail.
        DataFormComponent form = (DataFormComponent) layout.getDataTypeLayoutComponentList().get(0);
        form.setColumnSpan(8);
        form.getFieldDefinitionPositionList().forEach((pos) -> {
            FieldDefinitionPosition fPos = (FieldDefinitionPosition) pos;
            fPos.setFormColumnSpan(8);
        });

        return tempType;
    }

    @Override
    public boolean shouldPromptForConfirmation()
    {
        return false;
    }
}
