package com.mimerio.director.pivot.dialogs.monitoring.utility;

import com.mimerio.director.pivot.info.InstanceInfo;
import com.mimerio.object.InstanceObject;
import com.mimerio.object.WellKnownLogFile;
import com.mimerio.server.RemoteFileReader;
import com.mimerio.util.Logging;

import java.io.BufferedReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.collections.List;

/**
 * Maps each database name to its start lines from the instance's vectorwise log. Until refresh
 * runs, map is null and lookups report nothing.
 */
public class UptimeManager {

	// SYSTEM:Started for database 'iidbdb'
	public static final String SYSTEM_STARTED_FOR_DATABASE = "SYSTEM:Started for database '";

	private InstanceInfo instanceInfo;

	private Map<String, List<DatabaseStartedLogLine>> map;
	public boolean containsDatabase(String databaseName) {
		if (map == null) return false;
		return map.keySet().contains(databaseName);
	}
	
	public int getDatabaseCount() {
		if (map == null) return 0;
		return map.keySet().size();
	}

	public Set<String> getDatabaseNamesKeySet() {
		// Unlike the other lookups, this returns null instead of an empty result before the first
		// refresh.
		if (map == null) return null;
		return map.keySet();
	}

	public UptimeManager(InstanceInfo instanceInfo) {
		this.instanceInfo = instanceInfo;
	}

	// the most recent start line of the database
	public UptimeInfo getUptimeInformation(String databaseName) {
		if (map == null) return null;
		if (!map.containsKey(databaseName)) return null;
		List<DatabaseStartedLogLine> lines = map.get(databaseName);
		// Lines are kept in file order, so the last one is the latest start. Every stored list has
		// at least one line.
		DatabaseStartedLogLine logLine = lines.get(lines.getLength() - 1);
		return new UptimeInfo(logLine);
	}

	// a copy of all start lines of the database
	public List<DatabaseStartedLogLine> getStartInformation(String databaseName) {
		List<DatabaseStartedLogLine> result = new ArrayList<DatabaseStartedLogLine>();
		if (map == null) return result;
		if (!map.containsKey(databaseName)) return result;
		for(DatabaseStartedLogLine lines : map.get(databaseName))
			result.add(lines);
		return result;
	}

	// Reads the log and collects all the start lines for each database
	public void refresh() {
		Map<String, List<DatabaseStartedLogLine>> result = new HashMap<String, List<DatabaseStartedLogLine>>();
		InstanceObject instObj = instanceInfo.getInstanceObject();
		String logDir = instObj.getInst().getLogFilesDirectory();
		String logName = WellKnownLogFile.VECTORWISE.getFileName();
		String logPath = String.format("%1$s/%2$s", logDir, logName);

		// the vectorwise.log format starts with yyyy-mm-dd
		try(RemoteFileReader fileReader = new RemoteFileReader(instObj, logPath);) {
			try(BufferedReader reader = new BufferedReader(fileReader);) {
				for (String line; (line = reader.readLine()) != null;) {
					if (line.contains(SYSTEM_STARTED_FOR_DATABASE)) {
						DatabaseStartedLogLine logLine = new DatabaseStartedLogLine();
						
						// The first 19 characters hold the timestamp, as in "yyyy-mm-dd hh:mm:ss".
						String timestamp = line.substring(0, 19);
						logLine.setTimestamp(timestamp);

						int index = line.indexOf(SYSTEM_STARTED_FOR_DATABASE);
						// For "...SYSTEM:Started for database 'iidbdb'..." this yields iidbdb.
						String worker = line.substring(index + SYSTEM_STARTED_FOR_DATABASE.length()); // next char will be the database name + more stuff
						int quote = worker.indexOf('\'');
						if (quote < 0) continue; // no closing quote, skip this line
						worker = worker.substring(0, quote); // trim to database name only
						String databaseName = worker.trim();
						logLine.setDatabaseName(databaseName);

						if (result.containsKey(databaseName))
						{
							result.get(databaseName).add(logLine);
						}
						else
						{
							List<DatabaseStartedLogLine> lines = new ArrayList<DatabaseStartedLogLine>();
							lines.add(logLine);
							result.put(databaseName, lines);
						}
					}
				}
			}
		} catch (Exception ex) {
			// Any failure ends the scan, including a matching line shorter than 19 characters.
			// The previous map is kept.
			Logging.Except("UptimeManager refresh", ex);
			return;
		}
		// Assigned whole at the end, so databases no longer in the log drop out.
		this.map = result;
	}
}
