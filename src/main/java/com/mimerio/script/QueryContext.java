/*
 * Holds the connection and transaction state for running a script's SQL against one instance and
 * database, and runs the queued queries through it. setTarget picks the instance and database,
 * getConnection opens a connection through QueryConnection on first use, and getTransaction
 * creates a transaction handle on that connection on first use; commit, rollback, autoCommit,
 * abort and disconnect discard those handles again. executeQueryList runs the queued Query objects
 * in order: transaction commands are handled here and all other text goes to ScriptQueryHandler,
 * with needsCommit recording that work may be pending. The cancel, sleeping and sleepThread fields
 * are volatile so that setCancel can stop a sleep or a running query from another thread.
 */
package com.mimerio.script;

import com.mimerio.ConnectionHandle;
import com.mimerio.ConnectionInfo;
import com.mimerio.IIapi;
import com.mimerio.IIapiFactory;
import com.mimerio.TransactionHandle;
import com.mimerio.exception.ExecutionException;
import com.mimerio.exception.ServerDisconnectException;
import com.mimerio.exception.ServerReconnectException;
import com.mimerio.object.InstanceObject;
import com.mimerio.parser.Keyword;
import com.mimerio.query.Displayer;
import com.mimerio.query.Inputter;
import com.mimerio.query.QueryConnection;
import com.mimerio.server.APIFunction;
import com.mimerio.util.CharUtil;
import com.mimerio.util.Intl;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class QueryContext
{

	/**
	 * Holds everything needed to execute one queued query: its text, the
	 * statement it came from, its keyword, the "first n" value, the error
	 * handler and an optional "select into" handler.
	 */
	public static class Query
	{
		public String text;
		public Statement statement;
		public Keyword keyword;
		/**
		 * Copied into QueryContext.firstNValue just before the query is handed to
		 * ScriptQueryHandler.
		 */
		public int firstNValue;
		public Context.ErrorHandler errorHandler;
		/**
		 * When non-null, executeQueryList installs it before the query and closes it only after
		 * the query succeeds.
		 */
		public SelectIntoHandler intoHandler;

		public Query(Statement statement, String text, Keyword keyword, int firstNValue,
				Context.ErrorHandler errorHandler)
		{
			this.statement = statement;
			this.text = text;
			this.keyword = keyword;
			this.firstNValue = firstNValue;
			this.errorHandler = errorHandler;
		}
	}

	public Context context;
	public Displayer displayer = null;
	public Inputter inputter = null;
	public InstanceObject instObj = null;
	/**
	 * Cached API for instObj, loaded by getInst; disconnect(true) clears it, and isConnected
	 * treats a non-null value as connected.
	 */
	private IIapi inst = null;
	public String databaseName = null;
	private String effectiveUser = null;
	private ConnectionHandle connHandle = null;
	private TransactionHandle transHandle = null;
	/**
	 * Set when the database name is the name-server marker; transactions on such a connection are
	 * always opened with autoCommitOn and ended with autoCommitOff.
	 */
	private boolean isNameServerConnection = false;
	/**
	 * When true, getTransaction takes its handle from autoCommitOn, and commit or rollback end it
	 * with autoCommitOff instead of a real commit or rollback.
	 */
	private boolean inAutoCommitMode = false;
	/**
	 * Set before each server query runs; commit and rollback do nothing on the server unless it is
	 * true, and both always clear it.
	 */
	public boolean needsCommit = false;
	/**
	 * autoCommitOn and autoCommitOff come from the preferences and are applied only by
	 * getConnection(true) when a new connection is opened.
	 */
	public boolean autoCommitOn = false;
	public boolean autoCommitOff = false;
	public boolean setQEP = false;
	public boolean ingresScriptMode = false;
	public boolean includeQueryInResults = false;
	public List<Query> queryList = new ArrayList<Query>();
	public List<FileVar> fileVariables = new ArrayList<FileVar>();
	public Charset ingresCharset = null;
	// Keyword and error handler of the query currently being executed
	public Keyword currentKeyword = null;
	public Context.ErrorHandler currentErrorHandler = null;
	public boolean inError = false;
	public long rowCount = 0;
	public int maxRowsToFetch = -1;
	public boolean rowsLimited = false;
	public int firstNValue = 0;
	/**
	 * Set by setCancel and cleared only by setContext; checked before each queued query and after
	 * an interrupted sleep.
	 */
	public volatile boolean cancel = false;
	public boolean canceled = false;
	public volatile boolean sleeping = false;
	public volatile Thread sleepThread = null;
	public boolean doRuntime = false;
	public boolean suppressOutput = false;
	// Output queued until flushOutput() is called.
	private StringBuilder printBuffer = null;
	public boolean specialMode = false;

	/**
	 * Resets only the per-run flags and the query queue; the connection, transaction, needsCommit,
	 * target and queued output are left untouched, so an open connection carries over to the new
	 * context.
	 */
	public void setContext(Context context)
	{
		this.context = context;
		queryList.clear();
		currentKeyword = null;
		currentErrorHandler = null;
		rowCount = 0;
		rowsLimited = false;
		cancel = false;
		canceled = false;
		sleeping = false;
		sleepThread = null;
		suppressOutput = false;
		specialMode = false;
	}

	// Disconnect any current connection if the InstanceObject is changing.
	// Also disconnect if the target database is changing.
	public void setTarget(InstanceObject instObj, String databaseName)
	{
		boolean instIsChanging =
			(instObj != this.instObj);
		// A change is null to non-null, non-null to null, or two different names; "db1" to "db2"
		// counts, while null to null or "db1" to "db1" does not.
		boolean dbIsChanging =
			(databaseName == null && this.databaseName != null) ||
			(databaseName != null && this.databaseName == null) ||
			(databaseName != null && !databaseName.equals(this.databaseName));
		if (instIsChanging || dbIsChanging)
		{
			commit();
			boolean fromAll = true;
			// A null new instance never replaces the current one (see below), so only the database
			// connection is released and the cached API and charset stay loaded.
			if (this.instObj != null && instObj == null)
				fromAll = false;
			disconnect(fromAll);
			if (instObj != null)
				this.instObj = instObj;
			// disconnect has just cleared databaseName, so this sets the new name, possibly null.
			this.databaseName = databaseName;
		}
	}

	public void setEffectiveUser(String effectiveUser)
	{
		this.effectiveUser = effectiveUser;
	}

	public ConnectionHandle getConnection()
	{
		return getConnection(true);
	}

	/**
	 * Opens the connection only when none is cached; later calls return the cached handle whatever
	 * the flag. Callers pass false when they set the autocommit mode themselves, so the preference
	 * is not applied first.
	 */
	public ConnectionHandle getConnection(boolean autocommit)
	{
		if (connHandle == null)
		{
			if (instObj == null)
				throw new IllegalStateException(Intl.getString("script#query.noInstance"));
			if (databaseName == null)
				throw new IllegalStateException(Intl.getString("script#query.noDatabase"));
			isNameServerConnection = databaseName.equals("*** Name Server ***");
			IIapi inst = getInst();
			connHandle = QueryConnection.getConnection(
				inst, databaseName, effectiveUser);
			if (autocommit)
			{
				if (autoCommitOn)
					autoCommit(true);
				else if (autoCommitOff)
					autoCommit(false);
			}
			// Running SET QEP calls getTransaction, so a transaction handle is created right after
			// connecting.
			if (setQEP)
				inst.executeStatement(connHandle, getTransaction(), "SET QEP", null, null);
		}
		return connHandle;
	}

	/**
	 * True once the API has been loaded for an instance, even if no database connection is open.
	 */
	public boolean isConnected()
	{
		return (this.instObj != null && this.inst != null);
	}

	public TransactionHandle getTransaction()
	{
		if (transHandle == null)
		{
			if (connHandle == null)
				throw new IllegalStateException(Intl.getString("script#query.noConnection"));
			// Both modes obtain the handle from the server by switching autocommit on; otherwise a
			// fresh TransactionHandle object is used.
			if (isNameServerConnection || inAutoCommitMode)
				transHandle = getInst().autoCommitOn(connHandle);
			else
				transHandle = new TransactionHandle();
		}
		return transHandle;
	}

	public InstanceObject getInstanceObject()
	{
		if (instObj == null)
			throw new IllegalStateException(Intl.getString("script#query.noInstance"));
		return instObj;
	}

	public IIapi getInst()
	{
		if (this.inst == null)
			inst = getInstanceObject().getInst();
		return inst;
	}

	/**
	 * Looked up once from the instance's charset name and cached; disconnect(true) clears the
	 * cache.
	 */
	public Charset getCharset()
	{
		if (ingresCharset == null)
			ingresCharset = CharUtil.lookupCharset(getInst().CMgetCharsetName());
		return ingresCharset;
	}

	public IIapi.Exception getDecodingError()
	{
		// Returns null without loading the API when no instance is set.
		if (instObj == null)
			return null;
		return getInst().getDecodingError();
	}

	public void resetDecodingError()
	{
		try
		{
			if (instObj != null)
				getInst().resetDecodingError();
		} catch (ServerReconnectException | ServerDisconnectException ex){
			// The connection is gone, so drop the stale handles.
			transHandle = null;
			connHandle = null;
			throw ex;
		}
	}

	public void setDecodingReplacement(String replace)
	{
		if (instObj != null)
			getInst().setDecodingReplacement(replace);
	}

	/**
	 * Acts only when queries ran and a transaction exists. needsCommit is cleared in finally, so
	 * it is false even when the server call throws; after a reconnect or disconnect error the
	 * nulled handles make the next getConnection open a new connection.
	 */
	public void commit()
	{
		try
		{
			if (needsCommit && transHandle != null)
			{
				IIapi inst = getInst();
				if (isNameServerConnection || inAutoCommitMode)
					inst.autoCommitOff(transHandle);
				else
					inst.commit(transHandle);
				// Dropped so the next getTransaction starts a new transaction.
				transHandle = null;
			}
		} catch (ServerReconnectException | ServerDisconnectException ex){
			// The connection is gone, so drop the stale handles.
			transHandle = null;
			connHandle = null;
			throw ex;
		} finally {
			needsCommit = false;
		}
	}

	/**
	 * Same flow as commit, but a normal transaction is rolled back; autocommit transactions still
	 * just end with autoCommitOff.
	 */
	public void rollback()
	{
		try
		{
			if (needsCommit && transHandle != null)
			{
				IIapi inst = getInst();
				if (isNameServerConnection || inAutoCommitMode)
					inst.autoCommitOff(transHandle);
				else
					inst.rollback(transHandle);
				transHandle = null;
			}
		} catch (ServerReconnectException | ServerDisconnectException ex){
			// The connection is gone, so drop the stale handles.
			transHandle = null;
			connHandle = null;
			throw ex;
		} finally {
			needsCommit = false;
		}
	}

	/**
	 * Switches autocommit mode on or off for the current connection.
	 */
	public void autoCommit(boolean on)
	{
		// The mode is set before getTransaction so that a new handle comes from autoCommitOn; a
		// handle that already exists is kept as it is. A connection must already be open, or
		// getTransaction throws.
		if (on) // Going to autocommit
		{
			inAutoCommitMode = true;
			transHandle = getTransaction();
		} else {
			// Ends an autocommit handle and forgets it; in normal mode only the flag changes and
			// any open transaction stays.
			if (isNameServerConnection || inAutoCommitMode)
			{
				if (transHandle != null)
					getInst().autoCommitOff(transHandle);
				transHandle = null;
				needsCommit = false;
			}
			inAutoCommitMode = false;
		}
	}

	/**
	 * Aborts through QueryConnection and discards the handles without commit or rollback; the
	 * instance and database name are kept, so the next getConnection reconnects to the same
	 * target.
	 */
	public void abort()
	{
		if (connHandle != null)
		{
			QueryConnection.abortConnection(
				getInst(), databaseName, effectiveUser, connHandle);
			transHandle = null;
			connHandle = null;
			inAutoCommitMode = false;
			needsCommit = false;
		}
	}

	/**
	 * Commits pending work first, then releases the connection and forgets the database name. With
	 * fromAll it also disconnects every connection of the instance and clears the cached API and
	 * charset, so getInst reloads them later; instObj itself is kept.
	 */
	public void disconnect(boolean fromAll)
	{
		commit();
		if (connHandle != null)
		{
			QueryConnection.releaseConnection(
				getInst(), databaseName, effectiveUser, connHandle);
			isNameServerConnection = false;
			connHandle = null;
		}
		databaseName = null;
		if (fromAll)
		{
			if (instObj != null)
			{
				QueryConnection.disconnectAll(getInst(), false);
				inst = null;
				ingresCharset = null;
			}
		}
	}

	/**
	 * Afterwards getInstanceObject throws until setTarget supplies a new instance.
	 */
	public void unload()
	{
		if (instObj != null)
		{
			instObj.unloadInstance(false);
			instObj = null;
		}
	}

	/**
	 * Empty text is skipped. COMMIT and ROLLBACK keywords and four fixed texts are handled here;
	 * everything else goes to the server. An IIapi.Exception is rethrown as SqlException tied to
	 * the query's statement, and breakDisplay runs in every case.
	 */
	public void executeQuery(Query query)
	{
		if (query.text == null || query.text.isEmpty())
			return;
		currentKeyword = query.keyword;
		currentErrorHandler = query.errorHandler;
		try
		{
			// Handle client-side transaction commands
			if (currentKeyword == Keyword.COMMIT)
			{
				commit();
			} else if (currentKeyword == Keyword.ROLLBACK)
			{
				rollback();
			} else {
				// Runs of spaces are regularized before the case-insensitive match, so "set
				// autocommit  on" matches the first branch.
				String regularizedQuery = CharUtil.regularizeSpaces(query.text);
				if (regularizedQuery.equalsIgnoreCase("SET AUTOCOMMIT ON"))
				{
					getConnection(false);
					autoCommit(true);
				} else if (regularizedQuery.equalsIgnoreCase("SET AUTOCOMMIT OFF"))
				{
					getConnection(false);
					autoCommit(false);
				} else if (regularizedQuery.equalsIgnoreCase("BEGIN TRANSACTION"))
				{
					// Leaves autocommit and creates the transaction handle at once.
					getConnection(false);
					autoCommit(false);
					getTransaction();
				} else if (regularizedQuery.equalsIgnoreCase("END TRANSACTION"))
				{
					getConnection(false);
					commit();
				} else {
					ScriptQueryHandler qh = new ScriptQueryHandler(context);
					boolean needsResults = currentKeyword == Keyword.SELECT ||
						currentKeyword == Keyword.SHOW ||
						currentKeyword == Keyword.WITH;
					// needsCommit is set before running, so a failing query still leaves the
					// end-of-script rollback to do.
					firstNValue = query.firstNValue;
					needsCommit = true;
					qh.run(query.text, needsResults);
				}
			}
			// Cleared only on success; when an exception is thrown they stay set while
			// Statement.handleErrors runs, and executeQueryList clears them afterwards.
			currentKeyword = null;
			currentErrorHandler = null;
		} catch (IIapi.Exception apiex)
		{
			throw new SqlException(query.statement, apiex);
		} finally {
			displayer.breakDisplay();
		}
	}

	/**
	 * Runs the queue in order. CancelException is thrown outside the per-query try and ends the
	 * loop; other errors go to Statement.handleErrors together with inError. The queue is cleared
	 * in finally, even when an error escapes.
	 */
	public void executeQueryList()
	{
		if (queryList.size() > 0)
		{
			try
			{
				for (Query query: queryList)
				{
					if (cancel)
						throw CancelException.getInstance();
					try
					{
						if (query.intoHandler != null)
							query.intoHandler.install();
						executeQuery(query);
						if (query.intoHandler != null)
							query.intoHandler.close();
					} catch (Throwable ex)
					{
						Statement.handleErrors(context, query.statement, ex, inError);
					}
				}
			} finally
			{
				queryList.clear();
				currentKeyword = null;
				currentErrorHandler = null;
			}
		}
	}

	// Sleeps for the given number of seconds; setCancel() interrupts the sleep.
	public void sleep(Statement statement, double sleepTime, boolean block)
	{
		// The time is split for Thread.sleep: 1.5 s gives 1500 ms and 0 ns, and any leftover
		// fraction of a millisecond, such as 0.25 ms, becomes 250000 ns.
		double sleepMillis = sleepTime * 1000.0;
		long millis = (long)sleepMillis;
		double fractions = sleepMillis - millis;
		int nanos = (int)(fractions * 1000000.0);
		// A non-blocking sleep is refused while queries have run since the last commit or
		// rollback.
		if (!block && needsCommit)
			throw new ExpressionException(statement, "%script#expr.noSleepInTrans");
		try
		{
			// Published before sleeping so that setCancel can find and interrupt this thread.
			sleepThread = Thread.currentThread();
			sleeping = true;
			Thread.sleep(millis, nanos);
		} catch (InterruptedException ie)
		{
			// An interrupt caused by setCancel becomes CancelException; any other interrupt is
			// wrapped in ExecutionException.
			if (cancel)
				throw CancelException.getInstance();
			throw new ExecutionException(ie);
		} finally
		{
			sleeping = false;
			sleepThread = null;
		}
	}

	/**
	 * Sets the flag that stops queued queries, wakes a sleeping thread, and, once the API is
	 * loaded, gets a second API object for the same instance handle so that a running query can be
	 * cancelled on the server where CANCEL_QUERY is available; that second object is then
	 * unloaded.
	 */
	public void setCancel()
	{
		cancel = true;
		if (sleeping)
		{
			if (sleepThread != null)
				sleepThread.interrupt();
		}
		if (instObj != null && inst != null)
		{
			ConnectionInfo ci = instObj.getConnectionInfo();
			long instanceHandle = inst.getInstanceHandle();
			IIapi alternateInst = IIapiFactory.getInstance(ci, instanceHandle);
			if (alternateInst != null)
			{
				if (APIFunction.isFunctionAvailable(
						alternateInst, APIFunction.CANCEL_QUERY))
					alternateInst.cancelQuery();
				alternateInst.unloadInstallation();
			}
		}
	}

	/**
	 * Buffers output text until flushOutput() sends it to the displayer.
	 */
	public void queueOutput(String output)
	{
		if (printBuffer == null)
			printBuffer = new StringBuilder(200);
		printBuffer.append(output);
	}

	public boolean anyOutputQueued()
	{
		return (printBuffer != null && printBuffer.length() > 0);
	}

	/**
	 * Sends all buffered text to the displayer in one call, then discards the buffer.
	 */
	public void flushOutput()
	{
		if (anyOutputQueued())
		{
			displayer.display(printBuffer.toString());
			printBuffer = null;
		}
	}

	public void registerOpenFile(FileVar fileVar)
	{
		fileVariables.add(fileVar);
	}

	public void unregisterOpenFile(FileVar fileVar)
	{
		fileVariables.remove(fileVar);
	}

	public void closeOpenFiles()
	{
		// The loop always takes the first entry and removes none itself, so it ends only when
		// closing a FileVar takes it off the list through unregisterOpenFile.
		while (!fileVariables.isEmpty())
		{
			FileVar fileVar = fileVariables.get(0);
			fileVar.close();
		}
	}

}
