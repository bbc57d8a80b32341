/*
 * Public-field record of one database extent row: server, database id, flags, location and path.
 */
package com.mimerio.object;

public class DatabaseExtentSummaryObject {

    public String server;
    public int dbid;
    public int flags_num;
    public String flags;
    public String location;
    public int path_length;
    public String path;


}
