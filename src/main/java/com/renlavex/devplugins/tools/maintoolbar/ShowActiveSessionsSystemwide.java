/*
 * Finds today's server log and shows the last active-user summary line in it. run looks for a
 * "logs" folder directly under the server directory and picks the file named DataMgmtServer_ plus
 * today's date as yyyyMMdd. It reads that file whole with readLog and displays the text from the
 * last summary marker to the end of that line. A missing folder, file or marker shows a message
 * and returns a false result.
 */
package com.renlavex.devplugins.tools.maintoolbar;

import com.renlavex.api.plugin.PluginResult;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.sapioutils.shared.managers.ManagerContext;
import com.renlavex.sapioutils.shared.utilities.ResourceLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class ShowActiveSessionsSystemwide extends DefaultButtonPlugin {
	
	public ShowActiveSessionsSystemwide(ManagerContext managerContext) {
		super(managerContext);
	}

	@Override
	public String getToolName() {
		return "Show Active Sessions Systemwide";
	}

	@Override
	public ToolType getToolType() {
		return ToolType.MAIN_TOOLBAR;
	}

	@Override
	public PluginResult run() throws Throwable {
		File serverDirectory = ResourceLoader.getServerDirectory();
		
		// Only direct children are searched, and the first entry named exactly "logs" is used.
		List<File> fileList = Arrays.asList(serverDirectory.listFiles());
		File logDirectory = fileList.stream().filter(file -> "logs".equals(file.getName())).findFirst().orElse(null);
		if (logDirectory == null) {
			displayInfo("Log Directory was not found.");
			return new PluginResult(false);
		}
		
		// The date is taken in the JVM's default time zone, so the file name follows the server
		// clock.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		Date today = new Date();
		String todaysDate = format.format(today);
		String todaysLogFileName = "DataMgmtServer_" + todaysDate + ".log";
		
		List<File> logFiles = Arrays.asList(logDirectory.listFiles());
		File todaysLog = logFiles.stream().filter(file -> todaysLogFileName.equals(file.getName())).findFirst().orElse(null);
		if (todaysLog == null) {
			displayInfo("Today's Log was not found. Attempted to find File: " + todaysLogFileName);
			return new PluginResult(false);
		}
		
		String log = readLog(todaysLog);
		// lastIndexOf picks the summary written most recently in the log.
		int summaryIndex = log.lastIndexOf("SessionManagerImpl: Active App Users:");
		if (summaryIndex < 0) {
			displayInfo("No active-users summary was found in Today's Log: " + todaysLogFileName);
			return new PluginResult(false);
		}
		String display = log.substring(summaryIndex);
		// The text is cut at the first newline after the marker; readLog ends every line with a
		// newline, so one is always found.
		display = display.substring(0, display.indexOf("\n"));

		displayInfo(display);
		
		return new PluginResult(true);
	}
	
	/**
	 * Reads the file line by line in the platform default charset and rebuilds it with a newline
	 * after every line, the last one included.
	 */
	private String readLog(File todaysLog) throws Exception {
		InputStream is = new FileInputStream(todaysLog);
		BufferedReader buf = new BufferedReader(new InputStreamReader(is));
		
		String line = buf.readLine();
		StringBuilder sb = new StringBuilder();
		
		while(line != null){
			sb.append(line).append("\n");
			line = buf.readLine();
		}
		
		buf.close();
		
		String fileAsString = sb.toString();
		return fileAsString;
	}

	@Override
	public boolean shouldPromptForConfirmation() {
		return false;
	}

}
