package com.mimerio.object;

import com.mimerio.server.RemoteFileReader;
import com.mimerio.util.Logging;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses vectorwise.conf into a map of section name to (key to value). Any '#' lines that follow a
 * key are stored under "<key>.description".
 */
public class VectorConfig {
	private Logging log = new Logging(VectorConfig.class);
	private Pattern sectionPattern = Pattern.compile("^\\[(\\w+)\\]$");
	private Pattern keyValuePattern = Pattern.compile("^(.+?)\\s*=\\s*(.+)\\s*$");
	private Pattern descriptionPattern = Pattern.compile("^\\s*#\\s*(.*)$");
	private InstanceObject instObj;
	private Map<String, Map<String, String>> confSections = null;

	// Ctor

	public VectorConfig(InstanceObject instObj) {
		this.instObj = instObj;
		getData(false);
	}

	// [Get/Set]ter(s)

	public Map<String, Map<String, String>> getDataMap() {
		// This stays null when the file couldn't be opened, so callers must handle a null map.
		if(confSections == null)
			getData(false);
		return confSections;
	}

	// Methods

	public void getData(boolean refresh) {
		if((confSections == null) ^ refresh) {
			// Read the file only when exactly one of "no confSections yet" and "refresh requested" holds
			RemoteFileReader rfReader = null;
			try {
				// The file path is built from the instance's IIsystem directory.
				String name = instObj.getInst().getSysInfo().IIsystem + "/ingres/data/vectorwise/vectorwise.conf";
				log.debug("Trying to read '%1$s'...", name);
				rfReader = new RemoteFileReader(instObj, name);
			} catch(FileNotFoundException fnfe) {
				log.except("Reading configuration", fnfe);
				return;
			}
			// The previous map is replaced before reading starts. An IOException part-way through
			// leaves only the entries read up to that point.
			confSections = new HashMap<String, Map<String, String>>();
			Map<String, String> currentSection = null;
			String currentKey = null;
			StringBuilder buf = null;
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(rfReader, 32768);
				String line;
				while((line = reader.readLine()) != null) {
					// A blank line ends the description block of the last key. A key followed
					// directly by a blank line gets an empty description.
					if(line.trim().isEmpty()) {
						// Empty line
						if(buf != null) {
							// A buffer variable was already allocated - we need to attach it to a key as its comment/description
							currentSection.put(String.format("%1$s.description", currentKey), buf.toString());
							log.info("Adding description '%1$s' for key '%2$s'", buf.toString(), currentKey);
							buf = null;
							currentKey = null;
						}
					} else {
						// Comment lines before the first key-value line are dropped, because buf
						// is created only after a key.
						if(line.startsWith("#")) {
							// Line starts with a '#' => comment
							if(buf != null) {
								// Another commented line within the range of comment lines - append its text to the current buffer variable
								Matcher descMatcher = descriptionPattern.matcher(line);
								if(descMatcher.matches()) {
									// Fragments are joined with one space, so "#  fast" and "#
									// mode" give "fast mode".
									if(buf.length() > 0)
										buf.append(' ');
									buf.append(descMatcher.group(1));
								}
							}
						} else {
							// No comment, no empty line - so it is probably a key-value line or a section header
							Matcher sectionMatcher = sectionPattern.matcher(line);
							if(sectionMatcher.matches()) {
								// Section header
								if(buf != null) {
									currentSection.put(String.format("%1$s.description", currentKey), buf.toString());
									log.info("Adding description '%1$s' for key '%2$s'", buf.toString(), currentKey);
									buf = null;
									currentKey = null;
								}
								currentSection = new HashMap<String, String>();
								confSections.put(sectionMatcher.group(1), currentSection);
								log.info("Starting section [%1$s]...", sectionMatcher.group(1));
							} else {
								// Not a section header => key-value line?
								if(currentSection != null) {
									Matcher keyValueMatcher = keyValuePattern.matcher(line);
									if(keyValueMatcher.matches()) {
										currentKey = keyValueMatcher.group(1);
										currentSection.put(currentKey, keyValueMatcher.group(2));
										log.info("Adding entry \"%1$s=%2$s\"", currentKey, keyValueMatcher.group(2));
										// Opens the description block for this key.
										buf = new StringBuilder();
									} else {
										// Neither a section header, a comment line or an empty line nor a key-value pair?! That should not happen...
										log.error("Entry doesn't match key/value pattern:%n\t%1$s", line);
									}
								} else {
									// No section header has been seen yet
									log.error("Entry '%1$s' outside of a section", line);
								}
							}
						}
					}
				}
				// A description block still open at end of file is stored here, as a blank line
				// would have done.
				if(buf != null) {
					currentSection.put(String.format("%1$s.description", currentKey), buf.toString());
					log.info("Adding description '%1$s' for key '%2$s'", buf.toString(), currentKey);
					buf = null;
					currentKey = null;
				}
			} catch(IOException ioe) {
				log.except("Reading configuration", ioe);
			} finally {
				// Closing the BufferedReader also closes rfReader. Errors from close are ignored.
				if(reader != null)
					try {
						reader.close();
					} catch (IOException ioe) {
					}
			}
		}
	}
}
