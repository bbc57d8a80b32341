package com.mimerio.object;

import com.mimerio.query.AdHocQueryHandler;
import com.mimerio.query.QueryGroup;
import com.mimerio.query.QueryHandler;
import com.mimerio.util.CharUtil;
import com.mimerio.util.Intl;

import java.util.ArrayList;
import java.util.List;

/**
 * Execute the SC930 trace point set the parameters set by
 * the TracePoint class and execute the call, returning the
 * result in a list of strings
 *
 * All SC930 values and options are represented as enum types.
 */
public class TracePoint
{
    private static final String SET_TRACE_RECORD    = "SET TRACE RECORD %1$s";
    private static final String SET_TRACE_POINT_1   = "SET TRACE POINT SC930 %1$d";
    private static final String SET_TRACE_POINT_2   = "SET TRACE POINT SC930 %1$d %2$d";

    /**
     * Some of the SC930 values can take a second
     * value.
     */
    public final static int DEFAULT_BLOB_SEGMENTS = 16;

    private InstanceObject instObj;
    // Optional parameters
    private String path;

    /**
     * Possible values for the SC930 trace point
     */
    public enum Level
    {
        OFF(0),
        ON(1),
        ADD_QEP(2),
        SET_BLOBS(3),
        DB_ONLY(4),
        DB_EXCEPT(5);

        private int level;
        private Level(int level)
        {
            this.level = level;
        }

        public int getLevel()
        {
            return level;
        }
    }

    /**
     * Styles of query execution plan output.
     */
    public enum QEPStyle
    {
        SEGMENTED(1),
        TREE(2),
        CONCISE(4),
        /**
         * OFF is 3 and CONCISE is 4, so the declaration order does not match the values sent.
         */
        OFF(3);

        private int style;
        private QEPStyle(int style)
        {
            this.style = style;
        }

        public int getStyle()
        {
            return style;
        }
    }

    private List<Level> levelList = new ArrayList<TracePoint.Level>();
    private QEPStyle style;
    /**
     * Stays -1 until ON or a database level sets it.
     */
    private int dbID = -1;
    private int blobSize;
    private QueryGroup queryGroup;
    private List<String> results;

    /**
     * Construct a TracePoint for a given instance.
     *
     * @param instObj
     *            The instance on which this trace will operate
     */
    public TracePoint(InstanceObject instObj)
    {
        this.instObj = instObj;
    }

    /**
     * Number values are truncated by intValue, e.g. 2.7 gives 2. Strings are parsed, and anything
     * else throws IllegalArgumentException.
     */
    private int getInteger(Object option)
    {
        // If it's a number object get the value, otherwise
        // either parse the string as an int or complain loudly.
        if (option instanceof Number)
        {
            Number value = (Number) option;
            return value.intValue();
        }
        else if (option instanceof String)
        {
            String value = (String) option;
            try
            {
                return Integer.parseInt(value);
            }
            catch (NumberFormatException ex)
            {
                // Ignore. Dealt with in the next statement,
            }
        }
        throw new IllegalArgumentException(Intl.formatString(
            "object#tracepoint.cantConvertToInt", option.toString()));
    }

    private void setDatabaseOption(Object... options)
    {
        // Reset to 0 first, so no options means 0. With several options, the last one wins.
        dbID = 0;
        for (Object option : options)
        {
            if (option instanceof DatabaseObject)
            {
                DatabaseObject dbObj = (DatabaseObject) option;
                dbID = dbObj.dbID;
            }
            else
            {
                dbID = getInteger(option);
            }
        }
    }

    /**
     * Set the SC930 value. This function can be called multiple times.
     * The trace point is executed only when execute() is
     * called.
     *
     * @param level
     *            The SC930 value
     *
     * @param options
     *            Some SC930 values use additional arguments:
     *            a database object or number for DB_ONLY and DB_EXCEPT,
     *            a QEPStyle for ADD_QEP and a number for SET_BLOBS.
     *            Numbers may be given as Number instances or as strings.
     */
    public void setTraceOption(Level level, Object... options)
    {
        switch (level)
        {
            case OFF:
                // OFF discards every level added earlier.
                levelList.clear();  // Final result is a sole OFF
                levelList.add(level);
                break;
            case ON:
                levelList.add(level);
                // dbID is a single field, so this and every DB_ONLY/DB_EXCEPT overwrite it. All
                // database levels send the last value set.
                dbID = 0;       // All databases.
                break;
            case DB_ONLY: 
            case DB_EXCEPT:
                    // Two argument version: needs a database
                levelList.add(level);
                setDatabaseOption( options);
                break;
            case ADD_QEP:
                // This one takes a style rather than an integer.
                for (Object option : options)
                    if (option instanceof QEPStyle)
                        style = (QEPStyle)option;
                // Recorded only if a style was given now or in an earlier call, since style
                // persists.
                if (style != null)
                    levelList.add(level);
                break;
            case SET_BLOBS:
                levelList.add(level);
                // With no options blobSize keeps its previous value (0 at first). With several,
                // the last wins.
                for (Object option : options)
                    blobSize = getInteger( option);
                break;
            default:
                break;
        }
    }

    /**
     * Set the path where the trace output should be recorded.
     *
     * @param path
     *            The path to record to (can be null or empty for no
     *            path).
     */
    public void setTraceLocation(String path)
    {
        // An empty path becomes null, so execute() sends no SET TRACE RECORD.
        this.path = CharUtil.getNullForEmpty(path);
    }

    /**
     * Get results of this TracePoint
     *
     * @return The trace messages collected by the last execute().
     */
    public List<String> getResults()
    {
        return results;
    }

    private class TraceQueryHandler extends AdHocQueryHandler
    {
        @Override
        public boolean trace(String msg)
        {
            // Appends to the list that the current execute() created.
            results.add(msg);
            return true;
        }
    }

    /**
     * Execute this trace point.
     *
     * @param queryHandler
     *            The queryHandler is called with trace messages. It can be
     *            null, in which case a default query handler which
     *            accumulates them in the results is used.
     */
    public void execute(QueryHandler queryHandler)
    {
        // Results are reset on each run. With a caller-supplied handler they stay empty.
        results = new ArrayList<String>();
        // The trace statements always run against iidbdb.
        queryGroup = new QueryGroup(instObj, "iidbdb");
        QueryHandler handler = (queryHandler == null) ? new TraceQueryHandler()
                                                      : queryHandler;
        // The record location is queued before any trace point so that output is captured from the
        // start.
        if (path != null)
            queryGroup.addQuery(handler,
                String.format(SET_TRACE_RECORD,
                CharUtil.addQuotes(path)));
        // Statements follow the order the levels were set, repeats included. ADD_QEP with TREE
        // sends "SET TRACE POINT SC930 2 2".
        for (Level level : levelList)
        {
            switch (level)
            {
            case ON:
            case OFF:
                    // Single argument version
                queryGroup.addQuery(handler,
                    String.format(SET_TRACE_POINT_1,
                    level.getLevel()));
                break;
            case DB_ONLY: 
            case DB_EXCEPT:
                // Two argument version: needs a database
                queryGroup.addQuery(handler,
                    String.format(SET_TRACE_POINT_2,
                    level.getLevel(),
                    dbID));
                break;
            case ADD_QEP:
                // Two argument version: needs a style
                queryGroup.addQuery(handler,
                    String.format(SET_TRACE_POINT_2,
                    level.getLevel(),
                    style.getStyle()));
                break;
            case SET_BLOBS:
                // Two argument version: needs a blob size
                queryGroup.addQuery(handler,
                    String.format(SET_TRACE_POINT_2,
                    level.getLevel(),
                    blobSize));
                break;
            default:
                break;
            }
        }
        queryGroup.run();
    }

}
