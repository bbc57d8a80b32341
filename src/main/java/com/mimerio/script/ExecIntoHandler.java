package com.mimerio.script;

import com.mimerio.query.Displayer;

public class ExecIntoHandler extends Displayer.Adapter
{
    private Context context;
    private ExecStatement statement;
    /**
     * Restored by close, so nested EXEC ... INTO statements unwind one level at a time.
     */
    private Displayer previousDisplayer;
    private Displayer topLevelDisplayer;
    /**
     * Set while the block runs for one line, so text lines printed by statements inside the block
     * go to the top-level displayer instead of starting the loop again.
     */
    private boolean insideOurDisplay = false;

    public ExecIntoHandler(Context context, ExecStatement statement)
    {
        this.context = context;
        this.statement = statement;
        previousDisplayer = context.queryContext.displayer;
        topLevelDisplayer = previousDisplayer;
        // Skips over nested handlers: with real displayer D, then handler A, then handler B, B's
        // previous displayer is A but its top-level displayer is D.
        while (topLevelDisplayer instanceof ExecIntoHandler)
        {
            topLevelDisplayer = ((ExecIntoHandler)topLevelDisplayer).previousDisplayer;
        }
        context.queryContext.displayer = this;
    }

    /* (non-Javadoc)
     * @see com.mimerio.query.Displayer#isTabular()
     */
    @Override
    public boolean isTabular()
    {
        return false;
    }

    /* (non-Javadoc)
     * @see com.mimerio.query.Displayer#display(java.lang.String)
     */
    @Override
    public void display(String line)
    {
        if (insideOurDisplay)
        {
            // Inner recursive query, send it to the real displayer
            topLevelDisplayer.display(line);
        }
        else
        {
            // Set the variable
            Variable variable = statement.intoVariable.evaluateToVariable(context, false, true);
            // The whole line, without its newline, becomes the variable's value before the block
            // runs.
            variable.value = line;
            insideOurDisplay = true;
            try
            {
                // Execute the statements
                if (statement.statements != null && statement.statements.size() != 0)
                {
                    // Each line runs the block in a fresh Context built from the block's parse
                    // context and the running context.
                    Context localContext = new Context(statement.blockParseContext, context);
                    try
                    {
                        Statement.executeStatements(statement.statements, localContext, false);
                    }
                    catch (BreakException ex)
                    {
                        // Ignore break statements within the BEGIN..END block
                    }
                    catch (ContinueException ex)
                    {
                        // Ignore continue statements within the BEGIN..END block
                    }
                }
            }
            finally
            {
                // Cleared in finally so an exception from the block does not leave every later
                // line routed to the top-level displayer.
                insideOurDisplay = false;
            }
        }
    }

    /* (non-Javadoc)
     * @see com.mimerio.query.Displayer#breakDisplay(boolean)
     */
    @Override
    public void breakDisplay(boolean force)
    {
        // Do nothing
    }

    /* (non-Javadoc)
     * @see com.mimerio.query.Displayer#displayException(java.lang.Throwable)
     */
    @Override
    public void displayException(Throwable ex)
    {
        // Errors are shown by the real displayer rather than being stored in the variable.
        topLevelDisplayer.displayException(ex);
    }

    /* (non-Javadoc)
     * @see com.mimerio.query.Displayer#displayHeader(java.lang.String[], int[], int[], int[])
     */
    @Override
    public void displayHeader(String[] names, int[] types, int[] widths, int[] scales)
    {
        topLevelDisplayer.displayHeader(names, types, widths, scales);
    }

    /* (non-Javadoc)
     * @see com.mimerio.query.Displayer#display(java.lang.Object[])
     */
    @Override
    public void display(Object[] cells)
    {
        topLevelDisplayer.display(cells);
    }

    /* (non-Javadoc)
     * @see com.mimerio.query.Displayer#displayRows(long)
     */
    @Override
    public void displayRows(long rows)
    {
        // Do nothing
    }

    /* (non-Javadoc)
     * @see com.mimerio.query.Displayer#displayRows(long, double)
     */
    @Override
    public void displayRows(long rows, double time)
    {
        // Do nothing
    }

    /* (non-Javadoc)
     * @see com.mimerio.query.Displayer#startTrace()
     */
    @Override
    public void startTrace()
    {
        topLevelDisplayer.startTrace();
    }

    /* (non-Javadoc)
     * @see com.mimerio.query.Displayer#displayTrace(java.lang.String)
     */
    @Override
    public boolean displayTrace(String msg)
    {
        return topLevelDisplayer.displayTrace(msg);
    }

    /* (non-Javadoc)
     * @see com.mimerio.query.Displayer#endTrace()
     */
    @Override
    public void endTrace()
    {
        topLevelDisplayer.endTrace();
    }

    /* (non-Javadoc)
     * @see com.mimerio.query.Displayer#close()
     */
    @Override
    public void close()
    {
        // Must run after the utility finishes; otherwise the query context keeps sending output
        // into the variable.
        context.queryContext.displayer = previousDisplayer;
    }
}
