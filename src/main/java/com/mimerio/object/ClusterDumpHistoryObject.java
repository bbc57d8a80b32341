package com.mimerio.object;

/**
 * A cluster dump history entry.
 */
public class ClusterDumpHistoryObject {
    /**
     * Dumped instance name.
     */
    public String server;
    /**
     * Dumped database real id.
     */
    public int dbid;
    /**
     * Last journal file dumped.
     */
    public int filseq;
    /**
     * Last audit block dumped.
     */
    public int blkseq;
    /**
     * Physical locator of the last record dumped.
     */
    public String last_la;

}
