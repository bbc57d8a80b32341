/*
 * Parses script text into statements under one global Context and runs them against a database
 * through a QueryContext. parse must come before execute: it builds the statement list, the
 * optional command-line declaration and the initial values from command-line assignments. execute
 * runs them, flushes any queued queries and ends an open transaction according to the preferences,
 * then copies the row count, cancel state and exit value from the QueryContext into public fields.
 * setCancel, disconnect and unload pass through to the global context's QueryContext.
 */
package com.mimerio.script;

import com.mimerio.IIapi;
import com.mimerio.director.Prefs;
import com.mimerio.exception.ExecutionException;
import com.mimerio.exception.ServerReconnectException;
import com.mimerio.object.InstanceObject;
import com.mimerio.parser.ParseException;
import com.mimerio.parser.Parser;
import com.mimerio.parser.Token;
import com.mimerio.query.Displayer;
import com.mimerio.query.Inputter;
import com.mimerio.util.Logging;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Script
{
	/**
	 * Top-level statements in source order; Function statements are left out of this list.
	 */
	private List<Statement> statements;

	public QueryContext queryContext;
	public Context globalContext;
	/**
	 * Value given to a return or exit, or null when the script runs to its end; parseExitCode
	 * turns it into a code.
	 */
	public Object exitValue = null;
	public long rowCount = 0;
	public boolean rowsLimited = false;
	public boolean canceled = false;
	public IIapi.Exception decodingError = null;
	public boolean ingresScriptMode = false;
	public File baseDirectory = null;
	public Prefs preferences = null;
	// Declarations given on the "command line", parsed as a statement
	// and executed before the script itself.
	public String commandLineVariables = null;
	public Statement commandLineVarStatement = null;
	// Command-line options stored as assignments to global variables.
	public Map<String, String> commandLineAssignments = null;
	public boolean special = false;

	public Script(QueryContext queryContext)
	{
		this(null, queryContext, null);
	}

	public Script(QueryContext queryContext, Prefs preferences)
	{
		this(null, queryContext, preferences);
	}

	public Script(File baseDirectory)
	{
		this(baseDirectory, null, null);
	}

	public Script(File baseDirectory, QueryContext queryContext, Prefs preferences)
	{
		setBaseDirectory(baseDirectory);
		// A fresh QueryContext is created when none is given.
		this.queryContext = (queryContext == null) ? new QueryContext() : queryContext;
		setPreferences(preferences);
	}

	/**
	 * Optionally set the base directory passed to the parser.
	 * @param baseDirectory Name of an existing directory, or a file
	 * 		whose non-null parent directory will be stored instead.
	 */
	public void setBaseDirectory(File baseDirectory)
	{
		if (baseDirectory != null)
		{
			if (baseDirectory.isDirectory())
			{
				this.baseDirectory = baseDirectory;
			} else {
				File parent = baseDirectory.getParentFile();
				if (parent != null)
					this.baseDirectory = parent;
			}
		}
	}

	public void setPreferences(Prefs preferences)
	{
		this.preferences = preferences;
	}

	public void declareCommandLineVariables(String vars)
	{
		commandLineVariables = vars;
	}

	public void setCommandLineAssignments(Map<String, String> assigns)
	{
		commandLineAssignments = assigns;
	}

	public void parse(String text) throws ParseException
	{
		Parser parser = new Parser(text, baseDirectory);
		statements = new ArrayList<Statement>();
		// A new global context is made on every call, so nothing from an earlier parse stays.
		globalContext = new Context(null, queryContext);
		// If we've had command-line variables specified, go in and
		// parse that statement first
		if (commandLineVariables != null && !commandLineVariables.isEmpty())
		{
			Parser varParser = new Parser(commandLineVariables);
			commandLineVarStatement =
				Statement.parseStatement(varParser, globalContext);
		}
		Statement stmt = null;
		do
		{
			// Parsing ends when parseStatement returns null.
			stmt = Statement.parseStatement(parser, globalContext);
			if (stmt != null && !(stmt instanceof Function))
				statements.add(stmt);
		} while (stmt != null);
		if (commandLineAssignments != null && commandLineAssignments.size() != 0)
		{
			// Each assignment must name a declared global variable without an
			// initial value; its value text becomes that initial value.
			for (Map.Entry<String, String> entry : commandLineAssignments.entrySet())
			{
				Variable globalVar =
					globalContext.findVariable(entry.getKey(), false);
				if (globalVar == null)
				{
					throw new ParseException(
						"%script#parser.globalVarNotFound", entry.getKey());
				}
				if (globalVar.initialValueExpr != null)
				{
					throw new ParseException(
						"%script#parser.initialValueAlreadySet", entry.getKey());
				}
				// The value text is parsed as an expression, so an entry mapping a variable to
				// "10" makes 10 its initial value.
				Parser varParser = new Parser(entry.getValue());
				Expression expr = new Expression(null);
				expr.parse(varParser, globalContext, null);
				Token t = varParser.getLastToken();
				// A token left after the expression means extra text, so a value such as "10 20"
				// is rejected.
				if (t != null)
				{
					throw new ParseException(t, "%script#parser.extraInput",
						varParser.getRemainingText(t.offset));
				}
				globalVar.initialValueExpr = expr;
			}
		}
		// Remember whether the parser detected an Ingres-style script.
		ingresScriptMode = parser.isIngresScript();
	}

	public void execute(InstanceObject instObj, String databaseName, Displayer displayer,
		Inputter inputter, int maxNumberRows)
	{
		globalContext.init(queryContext);
		globalContext.setDefaultErrorHandling();
		queryContext.displayer = displayer;
		queryContext.inputter = inputter;
		queryContext.setTarget(instObj, databaseName);
		queryContext.maxRowsToFetch = maxNumberRows;
		queryContext.ingresScriptMode = ingresScriptMode;
		exitValue = null;
		// Retries as long as each attempt throws ServerReconnectException; any other exception
		// leaves execute.
		while (true)
		{
			try
			{
				queryContext.resetDecodingError();
				break;
			} catch (ServerReconnectException sre)
			{
				Logging.Debug("Script.execute: caught ServerReconnectException " +
					"during 'resetDecodingError': retrying...");
			}
		}
		// Refresh the query settings from the preferences.
		if (preferences != null)
		{
			queryContext.autoCommitOn = preferences.getSetAutocommitOn();
			queryContext.autoCommitOff = preferences.getSetAutocommitOff();
			queryContext.setQEP = preferences.getSetQEP();
			queryContext.doRuntime = preferences.getShowRuntime();
			switch (preferences.getDefaultResultDestination())
			{
				case RESULTS_TO_GRIDS:
					queryContext.includeQueryInResults =
						preferences.getIncludeQueryInResultsGrid();
					break;
				case RESULTS_TO_TEXT:
					queryContext.includeQueryInResults =
						preferences.getIncludeQueryInResultsText();
					break;
				case RESULTS_TO_FILE:
					queryContext.includeQueryInResults = true;
					break;
				default:
					queryContext.includeQueryInResults = false;
					break;
			}
		}
		// A normal finish ends the transaction as a success. After return or exit the queued
		// queries run first, and a non-zero exit code counts as an error. Execution errors and
		// other failures end it as an error and are shown, while a cancel is only recorded.
		try
		{
			if (commandLineVarStatement != null)
			{
				commandLineVarStatement.execute(globalContext);
			}
			Statement.executeStatements(statements, globalContext, false);
			queryContext.executeQueryList();
			endOfScriptTransactions(queryContext, false);
		} catch (ReturnException re)
		{
			exitValue = re.value;
			// If the queued queries fail, the error has already been shown and the transaction
			// ended, so execute returns; the finally block still runs.
			if (!executeQueuedQueries(queryContext, displayer))
				return;
			endOfScriptTransactions(queryContext, (parseExitCode(exitValue) != 0));
		} catch (ExitException ee)
		{
			exitValue = ee.value;
			if (!executeQueuedQueries(queryContext, displayer))
				return;
			endOfScriptTransactions(queryContext, (parseExitCode(exitValue) != 0));
		} catch (ExecutionException ee)
		{
			endOfScriptTransactions(queryContext, true);
			displayer.displayException(ee.getCause());
		} catch (CancelException ce)
		{
			queryContext.canceled = true;
			endOfScriptTransactions(queryContext, true);
		} catch (Throwable ex)
		{
			endOfScriptTransactions(queryContext, true);
			displayer.displayException(ex);
		} finally
		{
			// Results are copied back after every outcome, then the connection is closed unless
			// the preferences say to keep it.
			rowCount = queryContext.rowCount;
			rowsLimited = queryContext.rowsLimited;
			canceled = queryContext.canceled;
			special = queryContext.specialMode;
			decodingError = queryContext.getDecodingError();
			if (preferences != null)
			{
				// The preferences decide whether to disconnect at the end of execution.
				if (preferences.getQueryDisconnect())
					queryContext.disconnect(true);
			} else {
				// With no preferences, default to disconnecting.
				queryContext.disconnect(true);
			}
		}
	}

	/**
	 * Runs the queries still queued after a return or exit.
	 * @return false if one failed: its error is shown and the transaction ended as an error.
	 */
	private boolean executeQueuedQueries(QueryContext queryContext, Displayer displayer)
	{
		try
		{
			queryContext.executeQueryList();
			return true;
		} catch (Throwable ex)
		{
			endOfScriptTransactions(queryContext, true);
			displayer.displayException(ex);
			return false;
		}
	}

	/**
	 * The transaction is touched only when needsCommit is set; without preferences the action is
	 * COMMIT_ROLLBACK, so isError chooses between rollback and commit. Output is flushed and open
	 * files are closed in every case.
	 */
	private void endOfScriptTransactions(QueryContext queryContext, boolean isError)
	{
		if (queryContext.needsCommit)
		{
			Prefs.EndOfSQLAction action = (preferences == null) ?
				Prefs.EndOfSQLAction.COMMIT_ROLLBACK : preferences.getEndOfSQLAction();
			switch (action)
			{
				case COMMIT_ROLLBACK:
					if (isError)
						queryContext.rollback();
					else
						queryContext.commit();
					break;
				case COMMIT:
					queryContext.commit();
					break;
				case ROLLBACK:
					queryContext.rollback();
					break;
			}
		}
		queryContext.flushOutput();
		queryContext.closeOpenFiles();
	}

	public void setCancel()
	{
		if (globalContext != null)
			globalContext.queryContext.setCancel();
	}

	public void disconnect(boolean all)
	{
		if (globalContext != null)
			globalContext.queryContext.disconnect(all);
	}

	/**
	 * Unloads the instance used by the script's query context.
	 */
	public void unload()
	{
		if (globalContext != null)
			globalContext.queryContext.unload();
	}

	/**
	 * null gives 0, a Number is truncated by intValue (2.9 gives 2), and other values are parsed
	 * as text ("3" gives 3); text that is not a number gives Integer.MIN_VALUE, which is non-zero
	 * and so counts as an error.
	 */
	public static int parseExitCode(Object value)
	{
		if (value != null)
		{
			if (value instanceof Number)
				return ((Number)value).intValue();
			try
			{
				return Integer.parseInt(value.toString());
			} catch (NumberFormatException e)
			{
				return Integer.MIN_VALUE;
			}
		} else {
			return 0;
		}
	}

}
