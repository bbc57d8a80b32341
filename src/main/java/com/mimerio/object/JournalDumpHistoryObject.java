/*
 * Per-node journal position: file sequence, block sequence and last log address.
 */
package com.mimerio.object;

public class JournalDumpHistoryObject
{
    public String server;
    public int dbid;
    public int filseq;
    public int blkseq;
    public String last_la;
}
