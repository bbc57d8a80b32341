/*
 * Holds the three counts from a vwload summary: processed records, loaded records and errors. The
 * parser fills all three from a 'processed ... loaded ... errors' line, and stores -1 for
 * processed and errors when only a parallel-mode loaded count is known.
 */
package com.mimerio.director.pivot.dialogs.dataloader;

/**
 * Class VWLoadSummary to represent a summary from the load of data from vwload
 */

public class VWLoadSummary
{
    private int processed;
    private int loaded;
    private int error;

    public VWLoadSummary(int processed, int loaded, int error)
    {
        this.processed = processed;
        this.loaded = loaded;
        this.error = error;
    }

    public int getProcessed()
    {
        return processed;
    }

    public void setProcessed(int processed)
    {
        this.processed = processed;
    }

    public int getLoaded()
    {
        return loaded;
    }

    public void setLoaded(int loaded)
    {
        this.loaded = loaded;
    }

    public int getError()
    {
        return error;
    }

    public void setError(int error)
    {
        this.error = error;
    }
}
