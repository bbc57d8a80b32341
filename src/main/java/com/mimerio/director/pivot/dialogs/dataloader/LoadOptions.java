/*
 * Keeps every data loader setting in one VWLoadOptions3_5 instance that the getters and setters
 * read and write directly, while the chosen files and the two charset inputs are held in separate
 * fields. Before options are handed out, filenames and charset are copied from those fields:
 * getVWLoadOptions and getVWLoadOptions3 set them on newly constructed objects, but
 * getVWLoadOptions3_5 and dumpCommand write them into the shared instance itself. dumpLoadOptions
 * lists each setting as an aligned header and value line through the overloaded append helpers,
 * then ends with the command line from dumpCommand. Files must be set before any of these outputs,
 * since all of them call getFilenames.
 */
package com.mimerio.director.pivot.dialogs.dataloader;

import com.mimerio.IIapi;
import com.mimerio.IIapiUtil;
import com.mimerio.ServerClass;
import com.mimerio.VWLoadOptions;
import com.mimerio.VWLoadOptions3;
import com.mimerio.VWLoadOptions3_5;
import com.mimerio.director.pivot.dialogs.DebugConsole;
import com.mimerio.object.LoadFileObject;
import com.mimerio.util.CharUtil;
import com.mimerio.util.IICharset;

/**
 * Data Loader options
 */
public class LoadOptions {
	// options for vwload
	private VWLoadOptions3_5 options = new VWLoadOptions3_5();
	/**
	 * Stays null until setFiles is called, and getFilenames reads its length, so every method that
	 * derives filenames needs this set first.
	 */
	private LoadFileObject [] files = null;

	// Charset selected from the drop down list
	private IICharset charset;

	// Charset entered in other field
	private String otherCharsetName;

	public String getCwd() {
		return options.cwd;
	}

	public void setCwd(String cwd) {
		options.cwd = cwd;
	}

	public String getTablename() {
		return options.tablename;
	}

	public void setTablename(String tablename) {
		options.tablename = tablename;
	}

	// special
	public LoadFileObject [] getFiles() {
		return files;
	}

	public void setFiles(LoadFileObject [] files) {
		this.files = files;
	}

	// special: helper to map the files names
	public String [] getFilenames() {
		// The result keeps the order of files, one name per file object; zero files give an empty
		// array.
		String [] filenames = new String [ files.length ];
		for (int i = 0; i < files.length; i++)
			filenames [i] = files [i].getFileName();

		return filenames;
	}

	public ServerClass getServerClass() {
		return options.serverClass;
	}

	public void setServerClass(ServerClass serverClass) {
		options.serverClass = serverClass;
	}

	public String getAttributes() {
		return options.attributes;
	}

	public void setAttributes(String attributes) {
		options.attributes = attributes;
	}

	public IICharset getCharset() {
		return charset;
	}

	public void setCharset(IICharset charset) {
		this.charset = charset;
	}

	public void setOtherCharsetName(String charsetName) {
		this.otherCharsetName = charsetName;
	}

	// special: helper to extract arg, else the other name, else an empty string
	public String getIngresCharsetName() {
		// The dropdown choice wins over the typed name: with no dropdown charset and a typed name
		// "X" the result is "X", and with neither set it is "", never null.
		if (charset == null)
			if (otherCharsetName == null)
				return "";
			else
				return otherCharsetName;
		else
			return charset.getArg();
	}

	public String getDateFormat() {
		return options.dateFormat;
	}

	public void setDateFormat(String dateFormat) {
		options.dateFormat = dateFormat;
	}

	public String getEscape() {
		return options.escape;
	}

	public void setEscape(String escape) {
		options.escape = escape;
	}

	public String getRowDelimiter() {
		return options.rdelim;
	}

	public void setRowDelimiter(String rdelim) {
		options.rdelim = rdelim;
	}

	public String getFieldDelimiter() {
		return options.fdelim;
	}

	public void setFieldDelimiter(String fdelim) {
		options.fdelim = fdelim;
	}

	public boolean isHeader() {
		return options.header;
	}

	public void setHeader(boolean header) {
		options.header = header;
	}

	public boolean isIgnoreFirst() {
		return options.ignoreFirst;
	}

	public void setIgnoreFirst(boolean ignoreFirst) {
		options.ignoreFirst = ignoreFirst;
	}

	public boolean isIgnoreLast() {
		return options.ignoreLast;
	}

	public void setIgnoreLast(boolean ignoreLast) {
		options.ignoreLast = ignoreLast;
	}

	public String getLog() {
		return options.log;
	}

	public void setLog(String log) {
		options.log = log;
	}

	public String getNullValue() {
		return options.nullValue;
	}

	public void setNullValue(String nullValue) {
		options.nullValue = nullValue;
	}

	public String getProfile() {
		return options.profile;
	}

	public void setProfile(String profile) {
		options.profile = profile;
	}

	public String getQuote() {
		return options.quote;
	}

	public void setQuote(String quote) {
		options.quote = quote;
	}

	public String getSubstitute() {
		return options.substitute;
	}

	public void setSubstitute(String substitute) {
		options.substitute = substitute;
	}

	public boolean isRollback() {
		return options.rollback;
	}

	public void setRollback(boolean rollback) {
		options.rollback = rollback;
	}

	public int getSkip() {
		return options.skip;
	}

	public void setSkip(int skip) {
		options.skip = skip;
	}

	public String getTable() {
		return options.table;
	}

	public void setTable(String table) {
		options.table = table;
	}

	public String getEffUser() {
		return options.effUser;
	}

	public void setEffUser(String effUser) {
		options.effUser = effUser;
	}

	public boolean isVerbose() {
		return options.verbose;
	}

	public void setVerbose(boolean verbose) {
		options.verbose = verbose;
	}

	public boolean isTextMode() {
		return options.textMode;
	}

	public void setTextMode(boolean textMode) {
		options.textMode = textMode;
	}

	public int getErrCount() {
		return options.errCount;
	}

	public void setErrCount(int errCount) {
		options.errCount = errCount;
	}

	public boolean isTimingEnabled() {
		return options.timing;
	}

	public void setTimingEnabled(boolean timing) {
		options.timing = timing;
	}

	public String getFrequency() {
		return options.frequency;
	}

	public void setFrequency(String frequency) {
		options.frequency = frequency;
	}

	public String getDbmsUser() {
		return options.dbmsUser;
	}

	public void setDbmsUser(String dbmsUser) {
		options.dbmsUser = dbmsUser;
	}

	public byte[] getDbmsPassword() {
		return options.dbmsPassword;
	}

	public void setDbmsPassword(byte[] dbmsPassword) {
		options.dbmsPassword = dbmsPassword;
	}

	public boolean isEscapes() {
		return options.escapes;
	}

	public void setEscapes(boolean escapes) {
		options.escapes = escapes;
	}

	public boolean isStrictNulls() {
		return options.strictNulls;
	}

	public void setStrictNulls(boolean strictNulls) {
		options.strictNulls = strictNulls;
	}

	public boolean isCluster() {
		return options.cluster;
	}

	public void setCluster(boolean cluster) {
		options.cluster = cluster;
	}

	/**
	 * @return the VWLoadOptions object, based on current data
	 */
	public VWLoadOptions getVWLoadOptions() {
		// filenames and charset are set on the new object after it is built, so they reflect the
		// current files and charset choice rather than whatever the shared options held.
		VWLoadOptions result = new VWLoadOptions(options);
		result.filenames = getFilenames();
		result.charset = getIngresCharsetName();

		return result;
	}

	/**
	 * @return the VWLoadOptions3 object, based on current data
	 */
	public VWLoadOptions3 getVWLoadOptions3() {
		VWLoadOptions3 result = new VWLoadOptions3(options);
		result.filenames = getFilenames();
		result.charset = getIngresCharsetName();

		return result;
	}

	/**
	 * @return the VWLoadOptions3_5 object, based on current data
	 */
	public VWLoadOptions3_5 getVWLoadOptions3_5() {
		// No new object is made here: the caller gets the shared options instance, so the two
		// writes below change it, and later setter calls also show up in the returned object.
		VWLoadOptions3_5 result = options;
		result.filenames = getFilenames();
		result.charset = getIngresCharsetName();

		return result;
	}

	/**
	 * @return a String containing the command line arguments, separated by spaces
	 */
	public String dumpCommand(IIapi inst, String name) {
		// sync up
		options.filenames = getFilenames();
		// The charset is synced as well as the filenames because the shared options object itself,
		// not a copy, is passed to the command-line builder below.
		options.charset = getIngresCharsetName();

		// The command is built from the IIapi instance and the given name together with the synced
		// options.
		com.mimerio.IIapiUtil.Command command = IIapiUtil.getVWLoadCommandLine(inst, name, options);

		// The pieces of the command line are joined into one string with single spaces between
		// them.
		return CharUtil.makeSimpleStringList(command.getCommandLine(), ' ');
	}

	/**
	 * Each append overload writes one "header: value" line and differs only in which DebugConsole
	 * handler turns the value into text; headers are padded by the caller so the colons line up.
	 */
	private void append(StringBuilder builder, String header, String value) {
		builder.append(String.format("%1$s: %2$s\n", header,
		                             DebugConsole.handleStringValue(value)));
	}
	
	private void append(StringBuilder builder, String header, String[] values) {
		// The array handler also gets an indentation string, which it receives for laying out more
		// than one filename.
		builder.append(String.format("%1$s: %2$s\n", header,
		                             DebugConsole.handleStringArray(values, "              ")));
	}

	private void append(StringBuilder builder, String header, byte[] value) {
		// The password bytes go through the password handler rather than the string one, so they
		// are formatted separately from plain text values.
		builder.append(String.format("%1$s: %2$s\n", header,
		                             DebugConsole.handlePasswordValue(value)));
	}
	
	private void append(StringBuilder builder, String header, int value) {
		builder.append(String.format("%1$s: %2$s\n", header,
		                             DebugConsole.handleIntValue(value)));
	}
	
	private void append(StringBuilder builder, String header, boolean value) {
		builder.append(String.format("%1$s: %2$s\n", header,
		                             DebugConsole.handleBooleanValue(value)));
	}
	
	private void append(StringBuilder builder, String header, ServerClass value) {
		builder.append(String.format("%1$s: %2$s\n", header,
		                             DebugConsole.handleServerClassValue(value)));
	}

	/**
	 * @return a String format ready for printing/debug
	 */
	public String dumpLoadOptions(IIapi inst, String dbName) {
		// The dump is built in sections: the base settings, then those for 3.0 and later, those
		// for 3.5 and later, and finally the generated command.
		StringBuilder builder = new StringBuilder();

		builder.append("VWLoadOptions Dump:\n");
		builder.append("-------------------\n");

		append(builder, "cwd          ", getCwd());
		append(builder, "tablename    ", getTablename());
		// This call reads files directly, so the dump needs files to be set.
		append(builder, "filenames    ", getFilenames());
		append(builder, "serverClass  ", getServerClass());
		append(builder, "attributes   ", getAttributes());
		// The value shown is the resolved one, dropdown charset first and typed name second, not
		// either raw input.
		append(builder, "charset      ", getIngresCharsetName());
		append(builder, "dateFormat   ", getDateFormat());
		append(builder, "escape       ", getEscape());
		append(builder, "rdelim       ", getRowDelimiter());
		append(builder, "fdelim       ", getFieldDelimiter());
		append(builder, "header       ", isHeader());
		append(builder, "ignoreFirst  ", isIgnoreFirst());
		append(builder, "ignoreLast   ", isIgnoreLast());
		append(builder, "log          ", getLog());
		append(builder, "nullValue    ", getNullValue());
		append(builder, "profile      ", getProfile());
		append(builder, "quote        ", getQuote());
		append(builder, "substitute   ", getSubstitute());
		append(builder, "rollback     ", isRollback());
		append(builder, "skip         ", getSkip());
		append(builder, "table        ", getTable());
		append(builder, "effUser      ", getEffUser());
		append(builder, "verbose      ", isVerbose());
		append(builder, "errCount     ", getErrCount());

		builder.append("\nVW Load 3.0 and Later:\n");
		builder.append("-------------------\n");
		// These six settings are grouped under the 3.0 heading, apart from the base list above.
		append(builder, "timing       ", isTimingEnabled());
		append(builder, "frequency    ", getFrequency());
		append(builder, "dbmsUser     ", getDbmsUser());
		append(builder, "dbmsPassword ", getDbmsPassword());
		append(builder, "escapes      ", isEscapes());
		append(builder, "strictNulls  ", isStrictNulls());

		builder.append("\nVW Load 3.5 and Later:\n");
		builder.append("-------------------\n");
		// cluster and textMode are listed under the 3.5 heading.
		append(builder, "cluster      ", isCluster());
		append(builder, "textMode     ", isTextMode());
		
		builder.append("\nVW Load 3.5 Command:\n");
		builder.append("-------------------\n");
		
		// Building the command writes filenames and charset into the shared options, so producing
		// a dump changes that object as a side effect.
		builder.append(dumpCommand(inst, dbName));

		return builder.toString();
	}
}
