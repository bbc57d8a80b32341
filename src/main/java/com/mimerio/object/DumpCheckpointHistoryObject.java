/*
 * Public-field record of one dump checkpoint history entry for a database on a server.
 */
package com.mimerio.object;

public class DumpCheckpointHistoryObject {
    public String server;
    public int dbid;
    public int sequence;
    public String date;
    public int first_dmp;
    public int last_dmp;
    public int valid;
    public String mode;
}
