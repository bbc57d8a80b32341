package com.mimerio.director.pivot.dialogs;

/**
 * This class represents a single database that requires various extents of user access.
 * A database is assigned one or other of two possible grant types
 * (access, no access).
 */
public class DatabaseAccessEntry{

    private String databaseName;
    private boolean grantAccess;
    private boolean grantNoAccess;

    public DatabaseAccessEntry(String databaseName) {
        setDatabaseName(databaseName);
    }

    public String getDatabaseName() {
        return databaseName;
    }
    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }
    public boolean isGrantAccess() {
        return grantAccess;
    }
    public void setGrantAccess(boolean val) {
        // Granting access clears no-access. Clearing it leaves the other flag alone, so both can
        // be false.
        grantAccess = val;
        if(val) grantNoAccess = false;
    }
    public boolean isGrantNoAccess() {
        return grantNoAccess;
    }
    public void setGrantNoAccess(boolean val) {
        // Granting no-access clears access, which keeps the two flags from both being true.
        grantNoAccess = val;
        if(val) grantAccess = false;
    }
}
