package com.mimerio.query;

import com.mimerio.ConnectOptions;
import com.mimerio.ConnectionHandle;
import com.mimerio.IIapi;
import com.mimerio.TransactionHandle;
import com.mimerio.exception.ServerDisconnectException;
import com.mimerio.exception.ServerReconnectException;
import com.mimerio.util.Environment;
import com.mimerio.util.Logging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

/*==============================================================================*

 *    DESCRIPTION:                                                              *
 *    centralized location for common database connection and disconnection     *
 *    methods.  connections are handed out from a pool of idle connections,     *
 *    or newly made, and go back to the pool when they are released.           *
 *==============================================================================*
 */
public class QueryConnection
{


    /*
     *  CLASS DATA
     */

    private static Logging          logger                  = new Logging(QueryConnection.class);

    // 8 seconds.
    private static final int        CONNECT_TIMEOUT         = 8000;

    // set to TRUE when we're shutting down, so that the connection monitor
    // thread knows to quit.
    private static volatile boolean shuttingDown            = false;


    // background thread to manage common connection pool
    private static Thread                                   monitorThread           = null;

    // HashMap holding all active connections.  these connections are removed
    // from the idleConnections queue and aren't available for use by other
    // referers until they have been released.
    private static Map<ConnectionKey, ConnectionList>       activeConnections       = new HashMap<ConnectionKey, ConnectionList>();

    // DelayQueue holding only those common connections which have been set
    // aside and are available for use.
    private static DelayQueue<IdleConnection>   idleConnections = new DelayQueue<IdleConnection>();


    // define static constructor
    static
    {
        // The monitor starts when the class is first used. It runs as a daemon, so it never keeps
        // the JVM alive. stopConnectionMonitor() ends it explicitly.
        ConnectionMonitor   monitor = new ConnectionMonitor();
        monitorThread = new Thread(monitor);
        monitorThread.setName(ConnectionMonitor.class.getSimpleName());
        monitorThread.setDaemon(true);
        monitorThread.start();
    }


    /*==========================================================================*
     *  CLASSES:    ConnectionKey, IdleConnection, ConnectionList,              *
     *              ConnectionMonitor                                           *
     *--------------------------------------------------------------------------*
     *  DESCRIPTION:                                                            *
     *  Internal classes for use by QueryConnection.                            *
     *==========================================================================*/
    private static class ConnectionKey
    {
        /**
         * Connections are interchangeable only when the IIapi object, the database name and the
         * effective user all match.
         */
        public IIapi    inst            = null;
        public String   databaseName    = null;
        public String   effectiveUser   = null;


        public ConnectionKey(IIapi inst, String databaseName, String effectiveUser)
        {
            this.inst           = inst;
            this.databaseName   = databaseName;
            this.effectiveUser  = effectiveUser;
        }

        /**
         * inst is compared by identity, not with equals(). databaseName must not be null, here or
         * in hashCode(). effectiveUser may be null, and a null matches only another null.
         */
        @Override
        public boolean equals(Object o)
        {
            if (o instanceof ConnectionKey)
            {
                ConnectionKey   key = (ConnectionKey)o;
                if (
                    (key.inst == inst)
                    && (key.databaseName.equals(databaseName))
                    && (
                        (key.effectiveUser == null && effectiveUser == null)
                        || (key.effectiveUser != null && key.effectiveUser.equals(effectiveUser))
                    )
                )
                {
                    return( true );
                }
            }
            return( false );
        }

        /**
         * effectiveUser is left out of the hash. Keys that differ only by user share a bucket,
         * which keeps hashCode consistent with equals.
         */
        @Override
        public int hashCode()
        {
            return( inst.hashCode() ^ databaseName.hashCode() );
        }

        @Override
        public String toString()
        {
            if (effectiveUser == null)
                return( String.format("Connection to %1$s::%2$s", inst, databaseName) );
            return( String.format("Connection to %1$s::%2$s as %3$s", inst, databaseName, effectiveUser) );
        }

        public boolean isThisInstance(IIapi inst) {
            return this.inst == inst;
        }
    }

    /**
     * A pooled connection with its expiry time. The DelayQueue hands it to take() only once
     * getDelay() reaches zero or below.
     */
    private static class IdleConnection implements Delayed {
        public static final int TIMEOUT_SECONDS     = 30;

        private long            disconnectTime      = 0L;
        public ConnectionKey    key                 = null;
        public ConnectionHandle conn                = null;

        public IdleConnection(ConnectionKey key, ConnectionHandle conn) {
            super();
            // Expiry is fixed at creation, 30 seconds ahead in the high-resolution timer's unit.
            // Every release creates a new entry, so the 30 seconds count from that release.
            this.disconnectTime = Environment.highResTimer()
                                + Environment.highResTimeUnit().convert(TIMEOUT_SECONDS, TimeUnit.SECONDS);
            this.key    = key;
            this.conn   = conn;
        }

        /**
         * Returns the time left in the caller's unit, which is negative once expiry has passed.
         */
        @Override
        public long getDelay(TimeUnit unit) {
            return(
                unit.convert(this.disconnectTime - Environment.highResTimer(), Environment.highResTimeUnit())
            );
        }

        /**
         * Comparison is at whole-second resolution. A delay of 1.2 s and one of 1.9 s both convert
         * to 1, so the two compare equal.
         */
        @Override
        public int compareTo(Delayed o) {
            long ourDelay   = this.getDelay(java.util.concurrent.TimeUnit.SECONDS);
            long theirDelay = o.getDelay(java.util.concurrent.TimeUnit.SECONDS);
            return( Long.signum(ourDelay - theirDelay) );
        }

        public boolean isThisInstance(IIapi inst) {
            return key.isThisInstance(inst);
        }

        public void disconnect(boolean alreadyDead) {
            ConnectionHandle    conn        = null;

            // get the connection pointer and NULL it, so that the connection
            // is only disconnected once.
            synchronized (this) {
                // getConnection() does the same swap under the same lock. Only one of the monitor,
                // disconnectAll() and a borrower ever gets the handle; the others see null and do
                // nothing.
                conn = this.conn;
                this.conn = null;
            }
            if (conn != null)
            {
                // With alreadyDead set, the handle is only dropped and no disconnect call is made.
                // Disconnect errors are logged and never thrown.
                if (!alreadyDead)
                {
                    try {
                            logger.debug("Disconnect %1$s, handle %2$s", key, conn);
                            key.inst.disconnect( conn );
                    } catch (ServerReconnectException | ServerDisconnectException ex)
                    {
                        logger.debug("QueryConnection disconnect: caught %1$s", ex.getClass().getSimpleName());
                        // if the connection is already dead, at least make sure the
                        //   connection handle pointer is now NULL.
                        conn = null;
                    } catch (IIapi.Exception ie) {
                        logger.except("IdleConnection disconnect", ie);
                    } catch (Throwable ex)
                    {
                        logger.except("IdleConnection disconnect", ex);
                    }
                }
            }
        }
    }


    /**
     * All handles currently lent out under one key. Several can be active for the same key.
     */
    private static class ConnectionList extends ArrayList<ConnectionHandle> {
        public ConnectionList() {
            super();
        }
    }


    /*==========================================================================*
     *  CLASS:      ConnectionMonitor                                           *
     *--------------------------------------------------------------------------*
     *  DESCRIPTION:                                                            *
     *  Thread class that disconnects connections from the 'idleConnections'   *
     *  queue once they expire.                                                 *
     *==========================================================================*/
    private static class ConnectionMonitor implements Runnable
    {

        /**
         * Exits only when interrupted while shuttingDown is set. An interrupt without that flag
         * just goes back to waiting.
         */
        @Override
        public void run()
        {
            for (; ; )
            {
                IdleConnection  idle    = null;
                try
                {
                    logger.debug("Waiting for idle connection in queue to expire...");
                    // Blocks until the earliest entry has expired.
                    idle = idleConnections.take();
                } catch (InterruptedException ie)
                {
                    // the thread was interrupted, probably because we're shutting
                    // down.  If so, bail immediately.  Otherwise loop around to
                    // wait again
                    if (shuttingDown) {
                        break;
                    } else {
                        continue;
                    }
                }

                // Runs without holding activeConnections, so a slow disconnect does not block
                // borrowers.
                idle.disconnect(false);
            }
        }
    }




    /*==========================================================================*
     *  METHOD:     getConnection()                                             *
     *  OVERLOADS:  getConnection(IIapi, String), getConnection(IIapi, String, String) *
     *--------------------------------------------------------------------------*
     *  DESCRIPTION:                                                            *
     *  Retrieves a connection from the common connection pool.  If it's avail- *
     *  able, it gets removed from the pool and returned to the caller, where   *
     *  it gets returned back to the common pool when the caller releases it,   *
     *  or is aborted by the caller due to error.  Connected as the user        *
     *  specified.                                                              *
     *                                                                          *
     *  if no connection is available in the pool, a new connection is made    *
     *  and returned to the caller.  either way the connection is added to the  *
     *  list of active connections.                                             *
     *                                                                          *
     *  PARAMETERS:                                                             *
     *  <IN>    inst            instance object to use when needed.             *
     *          databaseName    name of the database to connect to.             *
     *          effectiveUser   optional name of the user we are acting as.     *
     *                                                                          *
     *  RETURNS:    one of the idle connections from the pool, or a newly       *
     *              created connection.                                         *
     *==========================================================================*/
    public static ConnectionHandle getConnection(IIapi inst, String databaseName) {
        return getConnection(inst, databaseName, null);
    }

    public static ConnectionHandle getConnection(IIapi inst, String databaseName, String effectiveUser)
    {
        // The pool may hold several entries for this key. The first one that still holds a handle
        // is taken.
        ConnectionKey       key     = new ConnectionKey(inst, databaseName, effectiveUser);
        ConnectionHandle    conn    = null;

        // look for an idle connection in the pool with the same key.
        Iterator<IdleConnection>    it = idleConnections.iterator();
        while (it.hasNext()) {
            // The iterator also returns entries that have not expired yet. It may also show an
            // entry the monitor has just taken; the swap then yields null and the search goes on.
            IdleConnection      idle    = it.next();
            if (idle.key.equals(key)) {
                it.remove();
                synchronized(idle) {
                    conn = idle.conn;
                    idle.conn = null;
                }
                if (conn != null) {
                    break;
                }
            }
        }
        String                  kind    = "existing";
        if (conn == null)
        {
            // connection isn't available in the pool.  set up a new one
            kind = "new";
            logger.debug("Making %1$s...", key);

            // These two exact names select name server connections instead of a database, and both
            // skip the session description below.
            if ( "*** Name Server ***".equals( databaseName ))
            {
                conn  = inst.connectNameServer(null, null, null, CONNECT_TIMEOUT, effectiveUser);
            } else if ( "*** Name Server System ***".equals( databaseName ))
            {
                conn  = inst.connectNameServer(null, inst.IDnameServer(), null, CONNECT_TIMEOUT, effectiveUser);
            } else {
                // Options are built only when an effective user is given; otherwise null is
                // passed.
                ConnectOptions options = (effectiveUser != null)
                    ? new ConnectOptions(effectiveUser, null, null, null)
                    : null;
                conn = inst.connectDatabase(databaseName, null, null, CONNECT_TIMEOUT, options);

                // tag the session with a description of this process, host,
                // users and connect time.

                StringBuffer        buf     = new StringBuffer("set session with description = '");
                // The description is committed in its own transaction before the handle is
                // returned to the caller.
                TransactionHandle   tran    = new TransactionHandle();

                // Quotes are doubled inside the single-quoted literal. The stored text reads like
                // "<product>: pid=42,host='h1',session user='u1',effective user='u2',connected
                // at:<time>".
                buf.append(Environment.getProductName());
                buf.append(": pid=").append(Environment.getProcessID());
                buf.append(",host=''").append(String.valueOf(Environment.hostName()).replace("'", "''''"));
                buf.append("'',session user=''").append(String.valueOf(inst.getSessionAuth().getUID()).replace("'", "''''"));
                if (effectiveUser != null) {
                    buf.append("'',effective user=''").append(effectiveUser.replace("'", "''''"));
                }
                buf.append("'',connected at:");
                Logging.formatTime(buf);
                buf.append("'");

                try {
                    inst.executeStatement(conn, tran, buf.toString(), null, null);
                    inst.commit( tran );
                } catch (Throwable ex) {
                    try {
                        inst.abort( conn );
                    } catch (Throwable ae) {
                        logger.except("QueryConnection getConnection", ae);
                    }
                    throw ex;
                }
            }
        }

        // Every handle handed out is recorded under its key, whether pooled or new, so that
        // release and abort can find it.
        synchronized (activeConnections) {
            logger.debug("Adding %1$s active %2$s, handle %3$s", kind, key, conn);
            ConnectionList  list = activeConnections.get(key);
            if (list == null) {
                list = new ConnectionList();
                activeConnections.put(key, list);
            }
            list.add(conn);
        }

        return conn;
    }




    /*==========================================================================*
     *  METHOD:     releaseConnection()                                         *
     *  OVERLOADS:  releaseConnection(IIapi, String, ConnectionHandle),         *
     *              releaseConnection(IIapi, String, String, ConnectionHandle)  *
     *--------------------------------------------------------------------------*
     *  DESCRIPTION:                                                            *
     *  Releases a currently active connection from the active list back to the *
     *  available idle connections in the common pool.  Connected as the user   *
     *  specified.                                                              *
     *                                                                          *
     *  PARAMETERS:                                                             *
     *  <IN>    inst            instance of the connection.                     *
     *          databaseName    name of the database connected to.              *
     *          effectiveUser   optional name of the user we are acting as.     *
     *          conn            connection to be removed from the active list.  *
     *                                                                          *
     *  RETURNS:    nothing.                                                    *
     *==========================================================================*/
    public static void releaseConnection(
        IIapi               inst,
        String              databaseName,
        ConnectionHandle    conn
    )
    {
        releaseConnection(inst, databaseName, null, conn);
    }

    public static void releaseConnection(
        IIapi               inst,
        String              databaseName,
        String              effectiveUser,
        ConnectionHandle    conn
    )
    {
        // The key must be built from the same inst, databaseName and effectiveUser that were
        // passed to getConnection. Otherwise the handle is not found.
        ConnectionKey   key = new ConnectionKey(inst, databaseName, effectiveUser);
        // get the active connections entry for the current instance object
        synchronized (activeConnections) {
            logger.debug("Releasing active %1$s, handle %2$s", key, conn);
            ConnectionList  activeList  = activeConnections.get(key);

            // An unknown handle is only logged. It is neither pooled nor disconnected.
            if ((activeList == null) || ( !activeList.contains(conn) ))
            {
                // can't find the given connection in this list of active
                // connections.  this should never happen, since by definition, we
                // can't release a connection that isn't active.  log a warning
                logger.warn("Trying to release an inactive or non-existent connection: %1$s, handle %2$s", key, conn);
            } else {
                activeList.remove(conn);
                // Empty lists are removed, so the map only holds keys that have handles lent out.
                if (activeList.isEmpty()) {
                    activeConnections.remove(key);
                }
                // A new entry is made each time, so the 30-second idle timer starts at this
                // release.
                IdleConnection  idle = new IdleConnection(key, conn);
                idleConnections.put(idle);
            }
        }
    }




    /*==========================================================================*
     *  METHOD:     abortConnection()                                           *
     *  OVERLOADS:  abortConnection( IIapi, String, ConnectionHandle),          *
     *              abortConnection(IIapi, String, String, ConnectionHandle)    *
     *--------------------------------------------------------------------------*
     *  DESCRIPTION:                                                            *
     *  Removes a currently active connection from the active list and then    *
     *  aborts it.                                                              *
     *                                                                          *
     *  PARAMETERS:                                                             *
     *  <IN>    inst            instance of the connection.                     *
     *          databaseName    name of the database connected to.              *
     *          effectiveUser   optional name of the user we are acting as.     *
     *          conn            handle of the connection to abort.              *
     *                                                                          *
     *  RETURNS:    nothing.                                                    *
     *==========================================================================*/
    public static void abortConnection(IIapi inst, String databaseName, ConnectionHandle conn) {
        abortConnection(inst, databaseName, null, conn);
    }

    public static void abortConnection(
        IIapi               inst,
        String              databaseName,
        String              effectiveUser,
        ConnectionHandle    conn
    )
    {
        ConnectionKey   key = new ConnectionKey(inst, databaseName, effectiveUser);

        logger.debug("Aborting %1$s, handle %2$s", key, conn);
        synchronized (activeConnections)
        {
            ConnectionList  activeList  = activeConnections.get(key);
            // An unknown handle is logged and not aborted.
            if ((activeList == null) || ( !activeList.contains(conn) ))
            {
                logger.warn("Trying to abort an inactive or non-existent connection: %1$s, handle %2$s", key, conn);
                return;
            } else {
                activeList.remove(conn);
                if (activeList.isEmpty()) {
                    activeConnections.remove(key);
                }
            }
        }

        // The abort runs outside the lock. Its errors are logged, not thrown, and the handle never
        // goes back to the pool.
        try {
            inst.abort( conn );
        } catch (Throwable ex) {
            logger.except("QueryConnection abortConnection", ex);
        }
    }


    /*==========================================================================*
     *  METHOD:     disconnectAll()                                             *
     *  OVERLOADS:  disconnectAll(), disconnectAll(IIapi, boolean)              *
     *--------------------------------------------------------------------------*
     *  DESCRIPTION:                                                            *
     *  Removes the idle connections from the pool and disconnects them, either *
     *  all of them or only those of the given instance.  If 'alreadyDead' is   *
     *  set the connections are only dropped, not disconnected.                 *
     *                                                                          *
     *  RETURNS:    nothing.                                                    *
     *==========================================================================*/
    public static void disconnectAll() {
        // A null inst means every instance.
        disconnectAll(null, false);
    }

    public static void disconnectAll(IIapi inst, boolean alreadyDead)
    {
        // Only pooled idle connections are affected, never those currently lent out.
        Iterator<IdleConnection>    it = idleConnections.iterator();
        while (it.hasNext()) {
            IdleConnection  idle        = it.next();
            // Entries of other instances stay in the pool untouched.
            if ((inst != null) && (!idle.isThisInstance(inst))) {
                continue;
            }
            it.remove();

            // The swap inside disconnect() stops a handle the monitor is taking at the same time
            // from being closed twice.
            idle.disconnect(alreadyDead);
        }
    }

    /*==========================================================================*
     *  METHOD:     stopConnectionMonitor()                                     *
     *--------------------------------------------------------------------------*
     *  DESCRIPTION:                                                            *
     *  Tells the connection monitor thread that it needs to exit and interrupts *
     *  it, so that it won't go round its loop again.                           *
     *                                                                          *
     *  RETURNS:    nothing.                                                    *
     *==========================================================================*/
    public static void stopConnectionMonitor()
    {
        // The flag is set before the interrupt so the monitor sees it when take() is interrupted.
        // Idle connections left in the pool are not disconnected here; disconnectAll() does that.
        shuttingDown = true;
        if (monitorThread != null) {
            monitorThread.interrupt();
        }
    }
}
