/*
 * Lists the known log files, each with its file name, the resource key of its localized display
 * name, an important flag and the WellKnownCharset used to read it. toString shows the display
 * name. getMap and fromLogFileName look entries up by file name.
 */
package com.mimerio.object;

import com.mimerio.util.Intl;

import java.util.HashMap;
import java.util.Map;

public enum WellKnownLogFile {
	/**
	 * Entries that give no charset are read as INGRES. Both short constructors pass true for
	 * important, so every entry listed here is important.
	 */
	ERROR("errlog.log", "object#logFile.errorLogDisplayName"),
	VECTORWISE("vectorwise.log", "object#logFile.vectorwiseLogDisplayName", WellKnownCharset.UTF_8),
	ARCHIVER("iiacp.log", "object#logFile.archiverLogDisplayName"),
	RECOVERY("iircp.log", "object#logFile.recoveryLogDisplayName"),
	SYMBOL("symbol.log", "object#logFile.symbolLogDisplayName"),
	CONFIGURATION("config.log", "object#logFile.configLogDisplayName"),
	MANAGEMENT_SERVER("iimgmtsvr.log", "object#logFile.managementServerLogDisplayName", WellKnownCharset.PLATFORM),
	RCPCONFIG("rcpconfig.log", "object#logFile.rcpconfigLogDisplayName"),
	STARTUP("ingstart.log", "object#logFile.startupLogDisplayName"),
	VDBA("errvdba.log", "object#logFile.vdbaErrorLogDisplayName");
	
	private String resourceKey;
	private String fileName;
	private WellKnownCharset charset;
	private boolean important;
	private boolean appendLogFileNameToDisplayName = false;

	WellKnownLogFile(String fileName, String resourceKey, boolean important, WellKnownCharset charset) {
		this.resourceKey = resourceKey;
		this.fileName = fileName;
		this.important = important;
		this.charset = charset;
	}

	WellKnownLogFile(String fileName, String resourceKey) {
		this(fileName, resourceKey, true, WellKnownCharset.INGRES);
	}

	WellKnownLogFile(String fileName, String resourceKey, WellKnownCharset charset) {
		this(fileName, resourceKey, true, charset);
	}

	public String getDisplayName() {
		String displayName = Intl.getString(resourceKey);
		// When the append flag is set, the file name is added in parentheses after the localized
		// text, giving for example "<display name> (errlog.log)".
		return appendLogFileNameToDisplayName ? String.format("%1$s (%2$s)", displayName, fileName) : displayName;
	}

	@Override
	public String toString() {
		return getDisplayName();
	}
	
	public boolean isImportant() {
		return important;
	}
	
	public String getFileName() {
		return fileName;
	}

	public WellKnownCharset getCharset() {
		return charset;
	}

	/**
	 * Builds a new map on each call, keyed by the exact file name. Unlike fromLogFileName, lookups
	 * in it are case-sensitive and do not trim.
	 */
	public static Map<String, WellKnownLogFile> getMap() {
		Map<String, WellKnownLogFile> result = new HashMap<>();
		for (WellKnownLogFile logFile : WellKnownLogFile.values()) {
			result.put(logFile.getFileName(), logFile);
		}
		return result;
	}
	
	/**
	 * Trims the name and matches it ignoring case, so " ErrLog.LOG " resolves to ERROR. A null
	 * name or an unknown name returns null.
	 */
	public static WellKnownLogFile fromLogFileName(String fileName) {
		if (fileName != null) {
			fileName = fileName.trim();
			for (WellKnownLogFile file : WellKnownLogFile.values()) {
				if (fileName.equalsIgnoreCase(file.getFileName())) {
					return file;
				}
			}
		}
		return null;
	}
}
