/*
 * One journal checkpoint history row, with its date held both as text and as an Instant.
 */
package com.mimerio.object;

import java.time.Instant;

public class JournalCheckpointHistoryObject
{
    public String server;
    public int dbid;
    public int  sequence;
    public String date;
    public int  first_jnl;
    public int  last_jnl;
    public int valid;
    public String mode;
    public Instant dateInstant;
}
