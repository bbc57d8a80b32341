package com.mimerio.query;

import com.mimerio.ConnectionHandle;
import com.mimerio.IIapi;
import com.mimerio.TransactionHandle;
import com.mimerio.object.InstanceObject;
import com.mimerio.util.CharUtil;
import com.mimerio.util.ExceptionUtil;
import com.mimerio.util.Intl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/*==============================================================================*

 *    DESCRIPTION:                                                              *
 *    A group of queries run in order on one connection and in one transaction. *
 *==============================================================================*
 */
public class QueryGroup
{
    private class QueryItem
    {
        public QueryHandler handler;
        public Object       obj;

        public QueryItem(QueryHandler handler, Object obj) {
            this.handler            = handler;
            // The flag is set on the handler object itself. A handler shared by several items or
            // groups, such as the default one, keeps it set from then on.
            this.handler.insideQueryGroup = true;
            this.obj                = obj;
        }
    }


    /*
     *  CLASS DATA
     */
    private List<QueryItem> items           = new ArrayList<QueryItem>();
    private String          databaseName    = null;
    private InstanceObject  instObj         = null;

    /**
     * One instance shared by every group that adds queries without a handler.
     */
    private static QueryHandler defaultQueryHandler = new AdHocQueryHandler();


    /**
     * Prevents creating a group without an instance and a database.
     */
    private QueryGroup() {}


    public int getQueryCount() {
        return( items.size() );
    }


    /*==========================================================================*
     *  METHOD:     QueryGroup()                                                *
     *--------------------------------------------------------------------------*
     *  DESCRIPTION:                                                            *
     *  Constructor                                                             *
     *                                                                          *
     *  PARAMETERS:                                                             *
     *  <IN>    instObj         InstanceObject for this group.                  *
     *          databaseName    database to open for the query in this group.   *
     *==========================================================================*/
    public QueryGroup(InstanceObject instObj, String databaseName)
    {
        this.instObj = instObj;
        this.databaseName = databaseName;
    }


    /*==========================================================================*
     *  METHOD:     addQuery()                                                  *
     *--------------------------------------------------------------------------*
     *  DESCRIPTION:                                                            *
     *  Add a query to the query group using the given handler and arguments.   *
     *  Without a handler the default ad hoc query handler is used.             *
     *                                                                          *
     *  PARAMETERS:                                                             *
     *  <IN>    handler     query handler for this query.                       *
     *          obj         object that holds the query text.                   *
     *                                                                          *
     *  RETURNS:    nothing.                                                    *
     *==========================================================================*/
    public void addQuery(QueryHandler handler, Object obj) {
        // A null obj is accepted here when a handler is given. Only the one-argument forms drop
        // null or empty input.
        items.add(new QueryItem((handler != null) ? handler : defaultQueryHandler, obj));
    }

    public void addQuery(String queryText) {
        if (CharUtil.isNullOrEmpty(queryText))
        {
            // don't add query if given query text is empty
            return;
        }
        addQuery(null, queryText);
    }

    public void addQuery(Object queryObj)
    {
        if (queryObj == null)
        {
            // don't add query if given query object is null
            return;
        }
        addQuery(null, queryObj);
    }


    /*==========================================================================*
     *  METHOD:     run()                                                       *
     *--------------------------------------------------------------------------*
     *  DESCRIPTION:                                                            *
     *  Run the set of queries associated with this query group.  All queries   *
     *  run in one transaction, which is committed at the end, or rolled back  *
     *  if a handler stops the group or an error occurs.  Each handler is       *
     *  started and finished around each run of queries having that handler.   *
     *                                                                          *
     *  Queries are executed in the same order that was used when 'addQuery'    *
     *  was done for each query.                                                *
     *                                                                          *
     *  RETURNS:    nothing.                                                    *
     *==========================================================================*/
    public void run()
    {
        // An empty group returns before any connection is taken.
        if (items.size() == 0)
        {
            // no queries to issue here, so return immediately
            return;
        }

        IIapi                   inst        = instObj.getInst();
        if ( inst == null ) {
            throw( new IllegalStateException(Intl.getString("#group.cannotConnect")) );
        }

        ConnectionHandle        conn        = null;
        TransactionHandle       tran        = new TransactionHandle();
        QueryHandler            lastHandler = null;

        // One pooled connection and one transaction serve all items.
        try {
            // get a connection from the pool to use for the whole group.

            conn = QueryConnection.getConnection( inst, databaseName );

            Iterator<QueryItem> iterator = items.iterator();
            while (iterator.hasNext())
            {
                QueryItem item = iterator.next();

                // if the handler has changed from the previous handler, or
                // if this is the first execution, 'finish' the previous handler
                // if it was not NULL and then 'start' a handler session

                if ( (lastHandler != null) && (item.handler != lastHandler) )
                {
                    lastHandler.finish();
                }

                // start() and finish() bracket each run of consecutive items that share a handler.
                // For handlers A, A, B, A the calls are: A.start, A.finish, B.start, B.finish,
                // A.start, and A.finish in the finally block.
                if ( item.handler != lastHandler ) {
                    item.handler.start();
                }
                lastHandler = item.handler;

                // A false return rolls back the work of earlier items too. The connection is then
                // released to the pool, not aborted.
                if ( !item.handler.run(inst, conn, tran, databaseName, item.obj, false) ) {
                    // the handler stopped the group.  roll back and return
                    inst.rollback(tran);
                    QueryConnection.releaseConnection( inst, databaseName, conn );
                    return;
                }
            }

            // commit all the accumulated changes from all the queries, then
            // return the connection to the pool.

            inst.commit(tran);
            // Commit comes before release, so the handle goes back to the pool with no pending
            // work.
            QueryConnection.releaseConnection( inst, databaseName, conn );
        } catch (Throwable ex) {
            // Rollback and abort failures are swallowed so that the original exception is the one
            // thrown. Exceptions that are not IIapi.Exception are wrapped in one.
            try {
                inst.rollback(tran);
            } catch (Exception e) {}
            try {
                QueryConnection.abortConnection( inst, databaseName, conn );
            } catch (Exception e) {}
            if ( ex instanceof IIapi.Exception ) {
                throw( (IIapi.Exception)ex );
            }
            throw( new IIapi.Exception(ExceptionUtil.toString(ex, true)) );
        } finally {
            // finish the last handler session, if applicable
            if (lastHandler != null) {
                // Runs on every way out, including the early return and a thrown exception.
                lastHandler.finish();
            }
        }
    }
}
