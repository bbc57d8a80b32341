package com.mimerio.query;

import com.mimerio.ConnectionHandle;
import com.mimerio.IIapi;
import com.mimerio.StatementHandle;
import com.mimerio.TransactionHandle;
import com.mimerio.exception.ServerDisconnectException;
import com.mimerio.exception.ServerReconnectException;
import com.mimerio.object.InstanceObject;
import com.mimerio.util.Logging;

/** Support class for running "utility" queries that must parse more than
 * just the first row returned by them.  <BR>
 * Utility queries are often done by invoking them in an API connection
 * and then getting the results back and processing it.  This class
 * takes in the typical elements of utility query processing and standardizes
 * the code for successful and failure cases.
 * It also cancels the query once it determines it does not need any
 * more of the incoming rows.
 *
 * A subclass of this supplies the query and the processing of its results.
 */
public abstract class QueryHandler
{
	/**
	 * Rows requested per getRows() call; a batch shorter than this marks the end of the result
	 * set.
	 */
	private final static int RESULT_SET_SIZE = 100;

    public static final String NAME_SERVER = "*** Name Server ***";
    public static final String NAME_SERVER_SYSTEM = "*** Name Server System ***";
    
    /** This class retains the parameter data for a query that has parameters.
     * Instances of this class are also passed to QueryRecording so that the
     * parameter values can be written into the recorded query text.
     */
    public static class QueryParameters
    {
        public IIapi.Descriptor []descriptors;
        public IIapi.DataValue   []datavalues;

        /** Create a new QueryParameters that can be used both in normal query execution and
         * in the {@link QueryRecording QueryRecording}, which writes out the query with the
         * parameters replaced by the text of their values.
         * @param descriptors
         * @param datavalues
         */
        public QueryParameters(IIapi.Descriptor []descriptors, IIapi.DataValue [] datavalues)
        {
            this.descriptors = descriptors;
            this.datavalues  = datavalues;
        }
    }

	/**
	 * When true, start() and finish() are skipped and left to a caller that runs several queries
	 * as one group.
	 */
	public boolean insideQueryGroup = false;

    /** This method is called (once) at start of the query execution.  Default
     * action is to do nothing.
     */
    protected void start()
    {
    }


    /** This method is used to provide the query text to be processed.
     * @param inputVars Values passed in by the caller of run()
     * @return The query to be run.
     */
    protected abstract String getQuery(Object inputVars);


    /** This method is used to provide the query parameters.  Default
     * is no parameters.
     * @param inputVars Values passed in by the caller of run()
     * @return The parameters for the query, or null if there are none.
     */
    protected QueryParameters getQueryParameters(Object inputVars)
    {
        return null;
    }

    /** Prepare to process headers.  This can drop out early from a query
     *  run() when it has figured out headers (typically columns) are not
     *  going to produce anything useful.
     *  
     *  It's expected that callers are saving the headers, as they are not
     *  passed in as an argument to the process.
     *  @param desc Headers from the query
     *  @return true for "keep going", false to end the processing now.
     */
    protected boolean processHeaders(IIapi.Descriptor[] desc, Object inputVars )
    {
        return true;
    }


    /** Process a row.  This row will be from the results of running the
     * query given by getQuery()
     * @param data One row of data from the query
     * @return true for "keep going", false to end the processing now.
     */
    protected boolean process(IIapi.DataValue[] data, Object inputVars)
    {
        return true;
    }

    /** This method is the handler's last chance to do anything with the query.
     * The QueryInfo that is of value (ie: rows affected) is here.
     * @param qInfo: A possibly null queryInfo that contains information on the query results
     * @param inputVars: A possibly null, thing to work with the query
     */
    protected void endProcess(IIapi.QueryInfo qInfo, Object inputVars)
    {
    }

    /** Prepare to process trace data, if any
     */
    protected void startTrace()
    {
    }

    /** Process a piece of trace data
     * @param trace One instance of a piece of dbms trace data
     * @return true for "keep going", false to end the processing now.
     */
    protected boolean trace(String trace)
    {
        return true;
    }

    /** End processing trace data
     */
    protected void endTrace()
    {
    }


    /** This method is called (once) at end of query execution.  Default
     * action is to do nothing.
     */
    protected void finish()
    {
    }

    /**
	 * Runs a query using the provided InstanceObject for a simple no parameter
     * query. The query itself must be provided by the subclass.
	 */
	public void run(InstanceObject instObj, Object inputVars, String database)
    {
		run(instObj, inputVars, database, true);
	}

    /**
     * Runs a query using the provided IIapi interface as a simple no parameter
     * query. The query itself must be provided by the subclass.
     * 
     * @param inst The IIapi associated with the DBMS instance connection
     * @param inputVars Pass through to the query and processing methods
     * @param database The dbname to connect to
     */
	public void run(IIapi inst, Object inputVars, String database)
    {
		run(inst, inputVars, database, true);
	}
    
	/**
	 * Runs a query and automatically takes care of the exception handling.
	 * All this form does is call the other QueryHandler run() with the
	 * IIapi of the InstanceObject.
     * 
	 * @param database dbname to run the query with
	 * @param instObj The InstanceObject whose IIapi is used
	 * @param expectResults true if a query will return and Rows must be processed.
	 */
	public void run(InstanceObject instObj, Object inputVars, String database,
                    boolean expectResults) 
    {
		run(instObj.getInst(), inputVars, database, expectResults);
	}

    /** Runs a query, getting a connection for it and releasing it again
     * afterwards, and allows the caller specify they are not expecting results.
     * 
     * @param inst The local API to the instance
     * @param inputVars an object of any type that carries information needed to
     * execute.
     * @param database Connect to this database before executing.
     * @param expectResults should this query return info?
     */
    public void run(IIapi inst, Object inputVars, String database,
                    boolean expectResults) 
	{
        // Stays null until a connection is obtained, so the catch block aborts only a connection
        // this call acquired.
        ConnectionHandle conn = null;
		// With a null IIapi nothing runs and no exception is raised.
		if (inst != null) 
		{
            try 
            {
                conn = QueryConnection.getConnection(inst, database);
                TransactionHandle tran = inst.autoCommitOn(conn);
                
                run(inst, conn, tran, database, inputVars, expectResults);
                // Auto-commit is turned off and the connection released only on success; any other
                // failure aborts the connection instead.
                inst.autoCommitOff(tran);
                QueryConnection.releaseConnection(inst, database, conn);
            }
            catch (ServerReconnectException|ServerDisconnectException e) 
            {
                // Disconnect and reconnect exceptions pass through unwrapped and without aborting
                // the connection.
                Logging.Debug("QueryHandler.run: caught %1$s; throwing...",
                              e.getClass().getSimpleName());
                throw e;
            }
            catch (Throwable e) 
            {
                if (conn != null)
                {
                    QueryConnection.abortConnection(inst, database, conn);
                }
                if (e instanceof IIapi.Exception)
                {
                    // rethrow our IIapi exceptions as they are
                    throw (IIapi.Exception)e;
                }
                else
                {
                    // Wrap anything else as a new IIapi.Exception object.
                    String msg = e.getLocalizedMessage();
                    // Fall back to the class name so the wrapping exception never has an empty
                    // message.
                    if ((msg == null) || msg.isEmpty())
                    {
                        msg = e.getClass().getSimpleName();
                    }
                    Logging.Debug("QueryHandler.run: caught \"%1$s\" " +
                                  "exception, wrapping as IIapi.Exception: %2$s",
                                  e.getClass().getSimpleName(), msg);
                    throw new IIapi.Exception(msg);
                }
            }
        }
    }

	/** Runs the query on a connection and transaction opened by the caller,
	 * and allows the caller specify they are not expecting results.
	 * 
	 * @param inst The local API to the instance
	 * @param conn The connection to run on.
	 * @param tran The transaction to run on.
	 * @param inputVars an object of any type that carries information needed to
	 * 		execute.
	 * @param database Name of the connected database, used for query recording.
	 * @param expectResults should this query return info?
	 * @return Did this complete with success, or should the caller roll back
     */
	public boolean run(IIapi inst, ConnectionHandle conn, TransactionHandle tran,
								 String database, Object inputVars, boolean expectResults)
			throws Throwable
	{
		boolean result = true;

		try
		{
            if (!insideQueryGroup)
            {
                start();
            }

			String query = getQuery(inputVars);
			QueryParameters qparms = getQueryParameters(inputVars);
			IIapi.QueryInfo qInfo = null;
			Logging.Debug("Running query: \"%1$s\"", query);

            // Recording happens before execution, so a query that then fails is still written to
            // the recording.
            if (QueryRecording.isRecording())
            {
                if (qparms == null)
                {
                    QueryRecording.getQueryRecording().
                            recordQuery(database, query);
                }
                else
                {
                    // The parameter values are substituted into the recorded query text.
                    QueryRecording.getQueryRecording().
                            recordQuery(database, query, qparms.descriptors, qparms.datavalues);
                }
            }
			StatementHandle stmt = new StatementHandle();

			if (expectResults)
			{
				try
				{
					IIapi.Descriptor[] desc = null;

					try
					{
						if (qparms == null)
							desc = inst.executeQuery(conn, tran, stmt, query, null, null);
						else
						{
							Logging.Debug("Putting %1$d query parameters", qparms.descriptors.length);

							desc = inst.executeQuery(conn, tran, stmt, query, qparms.descriptors,
										qparms.datavalues);
						}
					}
					catch (ServerDisconnectException | ServerReconnectException ex)
					{
						result = false;
						throw ex;
					}
					catch (Throwable e)
					{
						result = false;
						throw e;
					}

					Logging.Debug("Got %1$d descriptors", desc.length);

					if (processHeaders(desc, inputVars))
					{
						// Process the results...
						int rowsReturned;

						// One buffer of RESULT_SET_SIZE rows is reused for every batch, so
						// process() gets the same inner arrays again on later batches and must
						// copy anything it wants to keep.
						IIapi.DataValue[][] rows =
								new IIapi.DataValue[RESULT_SET_SIZE][desc.length];

						do
						{
							try
							{
								rowsReturned = inst.getRows(stmt, desc, rows, false);
							}
							catch (ServerDisconnectException | ServerReconnectException ex)
							{
								result = false;
								throw ex;
							}
							catch (Throwable e)
							{
								result = false;
								throw e;
							}
							for (int row = 0; row < rowsReturned; row++)
							{
								if (!process(rows[row], inputVars))
								{
									// The handler asked to stop, so the rest of the result set is
									// cancelled. A failed cancel is ignored, but result still
									// becomes false, so the statement is closed rather than ended.
									try
									{
										inst.cancel(stmt);
									}
									catch (ServerDisconnectException | ServerReconnectException ex)
									{
										result = false;
										throw ex;
									}
									catch (Throwable digesting)
									{
									}
									result = false;
									// break leaves the row loop; result being false then also ends
									// the batch loop.
									break;
								}
							}
						} while (result && (rowsReturned == RESULT_SET_SIZE));
					}
					else
					{
						// The headers were rejected, so the statement is cancelled before any row
						// is fetched.
						try
						{
							inst.cancel(stmt);
						}
						catch (ServerDisconnectException | ServerReconnectException ex)
						{
							result = false;
							throw ex;
						}
						catch (Throwable digesting)
						{
						}
						result = false;
					}
				}
				catch (Throwable e)
				{
					result = false;
					throw e;
				}
				finally
				{
					// This finally also runs when execution or fetching threw. Only a fully read
					// result gets endQuery() and a QueryInfo. After an early stop or an error the
					// statement is closed instead. Any close() failure other than a disconnect or
					// reconnect is dropped, so the exception already propagating is the one the
					// caller sees.
					if (result)
						qInfo = inst.endQuery(stmt);
					else
						try
						{
							inst.close(stmt);
						}
						catch (ServerDisconnectException | ServerReconnectException ex)
						{
							throw ex;
						}
						catch (Throwable e)
						{
						}
				}
			}
			else
			{
				// Statements without a result set run through executeStatement(), which returns
				// the QueryInfo directly with no fetching.
				if (qparms == null)
					qInfo = inst.executeStatement(conn, tran, query, null, null);
				else
				{
					Logging.Debug("Putting %1$d query parameters", qparms.descriptors.length);

					qInfo = inst.executeStatement(conn, tran, query,
						qparms.descriptors, qparms.datavalues);
				}
			}

			// Reached after an early stop too, with qInfo still null; not reached when an
			// exception was thrown.
			endProcess(qInfo, inputVars);
		}
        catch (Throwable e)
        {
            Logging.Except("Failure during QueryHandler.run", e);
            throw e;
        }
		finally
		{
			// Trace messages are drained in the finally block, so they are delivered after success
			// and after failure alike. This happens only when the API version is at least 0.6.10.
			try
			{
                if (inst.getAPIVersionInfo().compareVersion(0, 6, 10) >= 0)
                {
                    boolean hasTrace = inst.hasDbmsTrace();
                    if (hasTrace)
                    {
                        startTrace();
                        while (hasTrace)
                        {
                            String traceMsg = inst.getDbmsTrace();

                            // Returning false from trace() stops the draining, and messages still
                            // pending are not read here.
                            if (!trace(traceMsg))
                            {
                                hasTrace = false;
                            }
                            else
                            {
                                hasTrace = inst.hasDbmsTrace();
                            }
                        }

                        endTrace();
                    }
                }
            }
            catch (ServerDisconnectException|ServerReconnectException e)
            {
                // A disconnect or reconnect during tracing replaces any exception already
                // propagating; other trace errors are only logged.
                throw e;
            }
            catch (Throwable e)
            {
                Logging.Except("Exception during trace message processing in QueryHandler.run", e);
            }
            finally
            {
                // finish() runs even when tracing failed, pairing with start() unless a query
                // group makes both calls.
                if (!insideQueryGroup)
                {
                    finish();
                }
            }
        }
        // true when all rows were read or the statement ran without results. false means
        // processHeaders() or process() stopped early, since failures leave by exception.
        return result;
    }
}
