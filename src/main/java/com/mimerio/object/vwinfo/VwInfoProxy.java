/*
 * Runs the vwinfo utility against one database and turns its text output into typed report
 * objects. Each public getter picks one InfoOption, getOptions turns it into a VWInfoOptions3 with
 * a single flag set, and vwinfo asks the instance for a process handle. executeProcess drains that
 * process's output into a string through StringBuilderCallback. The shared VwInfoOutputParser then
 * parses the string, and the getter wraps either the parsed table or each of its rows. setDatabase
 * must be called before any getter, because every run reads both the database name and its
 * instance.
 */
package com.mimerio.object.vwinfo;

import com.mimerio.IIapi;
import com.mimerio.UtilityOutputHandler;
import com.mimerio.UtilityProcessHandle;
import com.mimerio.VWInfoOptions3;
import com.mimerio.object.DatabaseObject;
import com.mimerio.object.InstanceObject;

import java.util.ArrayList;
import java.util.List;

public class VwInfoProxy {
	
	/**
	 * One parser instance is reused for every report; each call hands it the complete output text
	 * and reads back a VwInfoParseResult.
	 */
	VwInfoOutputParser parser = new VwInfoOutputParser();
	
	private InstanceObject instObj;
	
	private DatabaseObject databaseObject;
	
	/**
	 * Stores both the database and its instance; without this call, vwinfo and executeProcess fail
	 * on null fields.
	 */
	public void setDatabase(DatabaseObject databaseObject) {
		this.databaseObject = databaseObject;
		this.instObj = databaseObject.instance;
	}

	/**
	 * Holds the handle only while executeProcess runs and is reset to null in its finally block,
	 * so another thread reading this field sees either the live process or null.
	 */
	protected volatile UtilityProcessHandle utilityProcess = null;

	private enum InfoOption {
	    ACTIVE_CONFIGURATION,
	    PER_COLUMN_BLOCK_USE,
	    OPEN_TRANSACTIONS,
	    GENERAL_STATISTICS,
	    PER_TABLE_BLOCK_USE,
	    PER_TABLE_PDT_USE
	}

	public ActiveConfiguration getActiveConfiguration() {
		ProcessOutput processOutput = vwinfo(InfoOption.ACTIVE_CONFIGURATION);
		VwInfoParseResult parseResult = parser.parseOutput(processOutput.output);
		// When the output yields no table, an empty Table (an inner class, hence parser.new) is
		// substituted, so ActiveConfiguration is never built from null.
		if (parseResult.getTable() == null) {
			parseResult.setTable(parser.new Table());
		}
		return new ActiveConfiguration(parseResult.getTable());
	}
	
	public List<ColumnBlockUse> getColumnBlockUse() {
		List<ColumnBlockUse> result = new ArrayList<ColumnBlockUse>();
		ProcessOutput processOutput = vwinfo(InfoOption.PER_COLUMN_BLOCK_USE);
		VwInfoParseResult parseResult = parser.parseOutput(processOutput.output);
		// No table in the output gives an empty list rather than null; otherwise there is one
		// ColumnBlockUse per data row, in parser order.
		if (parseResult.getTable() == null) {
			return result;
		}
		for (VwInfoOutputParser.DataRow row : parseResult.getTable().getData()) {
			result.add(new ColumnBlockUse(row));
		}
		return result;
	}
	
	public List<OpenTransaction> getOpenTransactions() {
		List<OpenTransaction> result = new ArrayList<OpenTransaction>();
		ProcessOutput processOutput = vwinfo(InfoOption.OPEN_TRANSACTIONS);
		VwInfoParseResult parseResult = parser.parseOutput(processOutput.output);
		if (parseResult.getTable() == null) {
			return result;
		}
		for (VwInfoOutputParser.DataRow row : parseResult.getTable().getData()) {
			result.add(new OpenTransaction(row));
		}
		return result;
	}
	
	public GeneralStatistics getGeneralStatistics() {
		ProcessOutput processOutput = vwinfo(InfoOption.GENERAL_STATISTICS);
		VwInfoParseResult parseResult = parser.parseOutput(processOutput.output);
		if (parseResult.getTable() == null) {
			parseResult.setTable(parser.new Table());
		}
		return new GeneralStatistics(parseResult.getTable());
	}
	
	public List<TableBlockUse> getTableBlockUse() {
		List<TableBlockUse> result = new ArrayList<TableBlockUse>();
		ProcessOutput processOutput = vwinfo(InfoOption.PER_TABLE_BLOCK_USE);
		VwInfoParseResult parseResult = parser.parseOutput(processOutput.output);
		if (parseResult.getTable() == null) {
			return result;
		}
		for (VwInfoOutputParser.DataRow row : parseResult.getTable().getData()) {
			result.add(new TableBlockUse(row));
		}
		return result;
	}
	
	public List<TablePdtUse> getTablePdtUse() {
		List<TablePdtUse> result = new ArrayList<TablePdtUse>();
		ProcessOutput processOutput = vwinfo(InfoOption.PER_TABLE_PDT_USE);
		VwInfoParseResult parseResult = parser.parseOutput(processOutput.output);
		if (parseResult.getTable() == null) {
			return result;
		}
		for (VwInfoOutputParser.DataRow row : parseResult.getTable().getData()) {
			result.add(new TablePdtUse(row));
		}
		return result;
	}

	/**
	 * Builds the option set, asks the instance for a vwinfo process on this database by name, and
	 * waits in executeProcess until its output has been collected.
	 */
	private ProcessOutput vwinfo(InfoOption infoOption) {
		return executeProcess(instObj.vwInfo(
				databaseObject.getName(),
				getOptions(infoOption)));
	}

	/**
	 * Each call creates a fresh options object with only the flag for the requested report set;
	 * the default branch leaves every flag at its initial value.
	 */
	private VWInfoOptions3 getOptions(InfoOption infoOption) {
		VWInfoOptions3 options = new VWInfoOptions3();
		switch (infoOption) {
		case ACTIVE_CONFIGURATION:
			options.config = true;
			break;
		case PER_COLUMN_BLOCK_USE:
			options.columnBlockUse = true;
			break;
		case OPEN_TRANSACTIONS:
			options.openTransactions = true;
			break;
		case GENERAL_STATISTICS:
			options.stats = true;
			break;
		case PER_TABLE_BLOCK_USE:
			options.tableBlockUse = true;
			break;
		case PER_TABLE_PDT_USE:
			options.perTablePdtUse = true;
			break;
		default:
			break;
		}
		return options;
	}
	
	/**
	 * Appends every chunk the output handler reports, so getText returns the whole output in
	 * arrival order; clear empties it for reuse.
	 */
	public final class StringBuilderCallback implements UtilityOutputHandler.LogTextCallback {
	
		private StringBuilder builder=new StringBuilder();
		public void displayNextText(String nextText) {
			builder.append(nextText);
		}
	
		public void clear() {
			builder.setLength(0);
		}
	
		public String getText() {
			return builder.toString();
		}
	}

	/**
	 * Pairs the captured text with the exit value; output stays null if the capture callback was
	 * never created.
	 */
	private class ProcessOutput {
		private String output;
		private int returnValue;

		public String getOutput() {
			return output;
		}

		public void setOutput(String output) {
			this.output = output;
		}

		public int getReturnValue() {
			return returnValue;
		}

		public void setReturnValue(int returnValue) {
			this.returnValue = returnValue;
		}
	}
	
	protected ProcessOutput executeProcess(UtilityProcessHandle processHandle) {
		utilityProcess = processHandle;
		StringBuilderCallback stringBuilderCallback = null;
		ProcessOutput result = new ProcessOutput();
		try {
			IIapi inst = databaseObject.instance.getInst();
			// isAborted always answers false and abort does nothing, so the handler is never told
			// to stop reading early.
			UtilityOutputHandler.TaskWrapper task = new UtilityOutputHandler.TaskWrapper() {

				public boolean isAborted() {
					return false;
				}

				public void abort() {
				}
			};
			UtilityOutputHandler.Options options = new UtilityOutputHandler.Options();
			options.blocking = true;
			options.task = task;
			stringBuilderCallback = new StringBuilderCallback();
			UtilityOutputHandler uoh = new UtilityOutputHandler(inst, processHandle, stringBuilderCallback, options);
			// Integer.MIN_VALUE remains as the exit value when showProcessOutput throws; both
			// exception kinds are swallowed, so the text captured up to the failure is still
			// returned.
			int exitValue = Integer.MIN_VALUE;
			try {
				exitValue = uoh.showProcessOutput();
			} catch (IIapi.Exception e) {
			} catch (Exception e) {
			}
			result.setReturnValue(exitValue);
		} finally {
			utilityProcess = null;
			// The null check covers exceptions thrown before the callback exists; in that case the
			// exception propagates and result is not returned.
			if (stringBuilderCallback != null) {
				result.setOutput(stringBuilderCallback.getText());
			}
		}
		return result;
	}
}
