package com.mimerio.object;

import com.mimerio.IIapi;
import com.mimerio.query.QueryGroup;
import com.mimerio.util.CharUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class includes functionality that is shared among all types of object
 * that represent users or roles.
 *
 */
public abstract class SecurityDBMSObject extends DBMSObject
{
    /**
     * True if access to the installation is granted.
     */
    private boolean installationAccessGranted = false;

    /**
     * The database access list.
     */
    private List<DatabaseAccess> databaseAccessList = null;

    /**
     * @return True if access to the installation is granted.
     */
    public boolean isInstallationAccessGranted()
    {
        return installationAccessGranted;
    }

    /**
     * Sets hasInstallationAccessGranted.
     *
     * @param hasInstallationAccessGranted True if access to the installation is
     *                                   granted.
     */
    public void setHasInstallationAccessGranted(
        boolean hasInstallationAccessGranted)
    {
        this.installationAccessGranted = hasInstallationAccessGranted;
    }


    /**
     * Loads information about database access into the fields
     */
    public void loadDatabaseAccessInformation()
    {
        // The flag comes back through a BooleanResult because the method's return value is already
        // the list.
        BooleanResult hasInstallationAccessGranted = new BooleanResult();

        databaseAccessList
            = getDatabaseAccessInformation(hasInstallationAccessGranted);

        // The flag is always overwritten, even with false. A grant set earlier is therefore
        // cleared when the catalog no longer shows it.
        setHasInstallationAccessGranted(hasInstallationAccessGranted.getResult());
    }

    /**
     * Gets databaseAccessList.
     *
     * @return The database access list.
     */
    private List<DatabaseAccess> getDatabaseAccessList()
    {
        return databaseAccessList;
    }

    /**
     * Returns the database access list in the form of a map indexed by the
     * database name.
     *
     * @return The database access map.
     */
    public Map<String, DatabaseAccess> getDatabaseAccessMap()
    {
        return constructMap(getDatabaseAccessList());
    }

    /**
     * @param accessList A list of DatabaseAccess objects.
     * @return A map of DatabaseAccess objects indexed by database name.
     */
    protected Map<String, DatabaseAccess> constructMap(
            List<DatabaseAccess> accessList)
    {
        // A null list yields null, not an empty map. getDatabaseAccessMap returns null until
        // loadDatabaseAccessInformation or setDatabaseAccessList has set a list.
        if (accessList == null)
        {
            return null;
        }

        Map<String, DatabaseAccess> resultMap =
            new HashMap<String, DatabaseAccess>();

        for (DatabaseAccess accessEntry : accessList)
        {
            // Entries that share a database name replace each other, and the last one in list
            // order wins.
            resultMap.put(accessEntry.getDatabaseName(), accessEntry);
        }

        return resultMap;
    }


    /**
     * Sets databaseAccessList.
     *
     * @param databaseAccessList The database access list.
     */
    public void setDatabaseAccessList(List<DatabaseAccess>
        databaseAccessList)
    {
        this.databaseAccessList = databaseAccessList;
    }

    /**
     * Just boolean value wrapper.
     */
    @SuppressWarnings("PublicInnerClass")
    protected class BooleanResult
    {
        /**
         * The boolean value to store (initialized to false).
         */
        private boolean result = false;

        /**
         * @param value The boolean value to set this field to.
         */
        public void setResult(boolean value)
        {
            result = value;
        }

        /**
         * @return The boolean value saved within this instance.
         */
        public boolean getResult()
        {
            return result;
        }
    }

    /**
     * Revokes all database and installation access for the existing object
     * (rather than a new one). Does this by updating
     * installation/database access information. These changes are reflected
     * when the database is updated. This is a helper method for subclasses of
     * SecurityDBMSObject.
     *
     * @param queryGroup The queryGroup built up to update the database.
     */
    protected void revokeAllDatabaseAndInstallationAccessForExistingObject(
        QueryGroup queryGroup)
    {
        // With both fields cleared, the save path revokes an installation grant if the catalog has
        // one. It then revokes every stored database entry, because nothing is wanted.
        setHasInstallationAccessGranted(false);
        setDatabaseAccessList(new ArrayList<DatabaseAccess>());

        saveDatabaseAccessInformationForExistingObject(queryGroup);
    }

    /**
     * Saves any changed database access information for existing objects (rather
     * than creating a new one), by adding the necessary queries to the
     * given QueryGroup. Access currently stored in the database that is not
     * reflected in the fields of this instance is revoked.
     *
     * @param queryGroup Updates this query group to update the object.
     */
    protected void saveDatabaseAccessInformationForExistingObject(
        QueryGroup queryGroup)
    {
        // The current state is read back from iidbdb so that only differences become queries. The
        // BooleanResult reports whether the catalog shows an installation grant.
        BooleanResult hasInstallationAccessGranted = new BooleanResult();

        List<DatabaseAccess> currentAccessList =
            getDatabaseAccessInformation(hasInstallationAccessGranted);

        // The wanted installation flag is compared with what the catalog holds now. Each of the
        // four combinations below issues a different set of queries, and some issue none.
        if (installationAccessGranted != hasInstallationAccessGranted.getResult())
        {
            // Installation access is being newly granted. Any wanted database entries conflict
            // with it, so they are refused before any query is added.
            if (installationAccessGranted)
            {
                // If there was database access information specified, then
                // installation access can't be added as well because that would
                // make the database accesses redundant.
                if (getDatabaseAccessList() != null
                    && getDatabaseAccessList().size() != 0)
                {
                    throw new IIapi.Exception(
                        "%object#security.alreadyOnInstallation");
                }

                if (getDatabaseAccessList() == null)
                {
                    // A null list is replaced with an empty one because constructGrantQueries
                    // iterates it. An empty wanted list means every existing database entry is
                    // left in its map and revoked.
                    setDatabaseAccessList(new ArrayList<DatabaseAccess>());
                }

                // Construct any grant queries necessary (including revoke
                // queries for existing database access).
                constructGrantQueries(currentAccessList, queryGroup);

                // The installation grant follows the database revokes added just above. The method
                // then returns, because this combination needs nothing more.
                queryGroup.addQuery(
                    constructAccessQuery(AccessPrivilege.GRANT, null, null));

                return;
            }
            else
            {
                // Currently, a grant on the installation exists; being that
                // there was a change in privileges, a revoke of all privileges
                // must be issued. Note: constructGrantQueries may then re-add
                // database accesses.

                queryGroup.addQuery(
                    constructAccessQuery(AccessPrivilege.REVOKE, null, null));

                // currentAccessList had the installation row stripped by
                // getDatabaseAccessInformation. The wanted database entries are therefore compared
                // only with the database rows still in it.
                constructGrantQueries(currentAccessList, queryGroup);
            }
        }
        else
        {
            // The flag is unchanged. When it is set, no query is added and the wanted list is only
            // checked for consistency.
            if (installationAccessGranted)
            {
                // If access is granted on the whole installation, then
                // database specific privileges can't be specified.
                if (getDatabaseAccessList() != null
                    && getDatabaseAccessList().size() != 0)
                {
                    throw new IIapi.Exception(
                        "%object#security.alreadyOnInstallation");
                }
            }
            else
            {
                // No access on the whole installation, so only database
                // specific privileges have to be dealt with.
                constructGrantQueries(currentAccessList, queryGroup);
            }
        }
    }

    /**
     * Saves any changed database access information for new objects (rather than
     * existing ones). Does this by updating the query group that was passed in
     * giving the necessary queries to execute to reflect the contents of the
     * field variable.
     *
     * @param queryGroup the QueryGroup that accumulates queries to execute.
     */
    protected void saveDatabaseAccessInformationForNewObject(
            QueryGroup queryGroup)
    {
        // A new object has nothing in the catalog, so an empty list stands in for the existing
        // access and only grants result.
        if (installationAccessGranted)
        {
            // If access is granted on the whole installation, then
            // database specific privileges can't be specified.
            if (getDatabaseAccessList() != null
                && getDatabaseAccessList().size() != 0)
            {
                throw new IIapi.Exception(
                    "%object#security.alreadyOnInstallation");
            }

            // Grant access on the whole installation.
            queryGroup.addQuery(constructAccessQuery(AccessPrivilege.GRANT, null, null));
        }
        else
        {
            // No access on the whole installation, so only database
            // specific privileges have to be dealt with.
            constructGrantQueries(new ArrayList<DatabaseAccess>(), queryGroup);
        }
    }

    /**
     * @param hasInstallationAccessGranted Set to true if the only access entry
     *            found is access to the whole installation.
     *
     * @return The database access information from the database.
     */
    protected List<DatabaseAccess> getDatabaseAccessInformation(
            BooleanResult hasInstallationAccessGranted)
    {
        // The catalog query runs against iidbdb and selects the rows whose grantee_name equals
        // this object's name.
        List<DatabaseAccess> accessList =
            new GetDatabaseAccessInformationQueryHandler(null)
                .getObjects(this, "iidbdb", false);

        // Installation access is recognised only when it is the sole row, with an empty database
        // name and ACCESS type. With any other rows the list is returned untouched and the flag
        // stays false.
        if (accessList.size() == 1
                && accessList.get(0).getDatabaseName().equals("")
                && accessList.get(0).getAccessType() == AccessType.ACCESS)
        {
            // A single access entry without a database name means the user/role
            // has access to the installation; there are no specific databases
            // that the user/role can access.
            hasInstallationAccessGranted.setResult(true);

            // The installation row is dropped so that callers get only real database entries,
            // never one named "".
            accessList.remove(0);
        }


        return accessList;
    }
    /**
     * Gets database access information for a security object.
     */
    private static class GetDatabaseAccessInformationQueryHandler
        extends ListQueryHandler<DatabaseAccess>
    {
        public GetDatabaseAccessInformationQueryHandler(
            List<DatabaseAccess> list)
        {
            super(list);
        }

        /**
         * Gets the query selecting the database privileges of the object.
         *
         * @param obj The SecurityDBMSObject whose name will go into the query
         *            to determine which database rows to select.
         * @return A query string.
         */
        @Override
        public String getQuery(Object obj)
        {
            // The cast accepts only SecurityDBMSObject arguments; any other type throws
            // ClassCastException.
            SecurityDBMSObject dbmsObj = (SecurityDBMSObject) obj;

            // The column order fixes the positions read in process: database_name is data[0] and
            // db_access is data[1].
            SelectQuery query =
                new SelectQuery(dbmsObj.instance, "iidbprivileges")
                    .addColumn("database_name")
                    .addColumn("db_access")
                    .addWhereEquals(
                        "grantee_name", dbmsObj.name);

            return query.toString();
        }

        @Override
        public boolean process(IIapi.DataValue[] data, Object obj)
        {
            // Trimming turns a blank-padded name into "", so the installation check in
            // getDatabaseAccessInformation can match it.
            String databaseName =
                data[0].value.toString().trim();

            String access =
                data[1].value.toString().trim();

            DatabaseAccess databaseAccess = new DatabaseAccess();
            databaseAccess.setDatabaseName(databaseName);
            databaseAccess.setAccessType(AccessType.convertAccessType(access));

            list.add(databaseAccess);

            return true;
        }
    }

    /**
     * The two possible types of privileges; grant and revoke privileges, each
     * with the keyword that directs the privilege to or from the user/role.
     */
    protected static enum AccessPrivilege
    {
        /**
         * The direction word follows the privilege target: "GRANT ... TO" and "REVOKE ... FROM".
         */
        GRANT("TO"),
        REVOKE("FROM");

        /**
         * Either TO or FROM.
         */
        private String direction;

        /**
         *
         * @param direction Either TO or FROM.
         */
        AccessPrivilege(String direction)
        {
            this.direction = direction;
        }

        /**
         * @return Either TO or FROM.
         */
        public String getDirection()
        {
            return direction;
        }
    }

    /**
     * Constructs a list of queries to update the privileges a user/role has
     * based on a comparison of what's in the database and what's in the fields
     * of this class.
     *
     * @param existingDatabaseAccessList The list of pre-existing database access.
     * @param queryGroup The group to add queries to.
     */
    protected void constructGrantQueries(
        List<DatabaseAccess> existingDatabaseAccessList,
        QueryGroup queryGroup)
    {
        // Iterate over the database access list fields of this class.
        // Check to see if each entry in the database access list has a
        // corresponding entry in the database.
        // If it does, compare the two to see if the access types match.
        //   If they do, then no need to update the database.
        //   If they do not, then update the database to reflect the desired
        //     access.
        // If it does not, then update the database to make sure that this
        // access is granted.
        // At the end of this iteration, compare the database access list
        // and see if any entries exist in the database that are not reflected
        // in the database access list of this class. If there are entries,
        // then these must be revoked.

        Map<String, DatabaseAccess> map =
                constructMap(existingDatabaseAccessList);

        // Each wanted entry is looked up by database name. Matched entries are removed from the
        // map, so afterwards the map holds only catalog entries that nobody wants.
        for (DatabaseAccess access : getDatabaseAccessList())
        {
            DatabaseAccess existingDatabaseAccess =
                map.get(access.getDatabaseName());

            if (existingDatabaseAccess != null)
            {
                // When the access type differs, the stored type is revoked and then the wanted
                // type granted, so the database ends with only the wanted type. Equal types add no
                // query.
                if (!existingDatabaseAccess.getAccessType()
                    .equals(access.getAccessType()))
                {
                    queryGroup.addQuery(
                        constructAccessQuery(AccessPrivilege.REVOKE,
                            existingDatabaseAccess.getAccessType(),
                            access.getDatabaseName()));

                    queryGroup.addQuery(
                        constructAccessQuery(AccessPrivilege.GRANT,
                            access.getAccessType(),
                            access.getDatabaseName()));
                }

                // Remove the map entry for future processing.
                map.remove(access.getDatabaseName());
            }
            else
            {
                // No existing access on this database, so grant it.
                queryGroup.addQuery(
                    constructAccessQuery(AccessPrivilege.GRANT,
                        access.getAccessType(),
                        access.getDatabaseName()));
            }
        }

        // Any remaining database access information will have to be revoked.
        for (DatabaseAccess existingDatabaseAccess : map.values())
        {
            // Leftover catalog entries have no wanted counterpart and are revoked with the type
            // stored for them.
            queryGroup.addQuery(
                constructAccessQuery(AccessPrivilege.REVOKE,
                    existingDatabaseAccess.getAccessType(),
                    existingDatabaseAccess.getDatabaseName()));
        }
    }

    /**
     * Constructs and returns a database access-related query.
     *
     * @param privilege The type of privilege to invoke.
     * @param accessType The access type to add.
     * @param databaseName If null, all privileges on the current installation
     *            are granted or revoked. Otherwise the access type is granted
     *            or revoked on the specified database.
     *
     * @return A query that grants or revokes access to/from a user/role on a
     *         database.
     */
    private String constructAccessQuery(
            AccessPrivilege privilege,
            AccessType accessType,
            String databaseName)
    {
        // The enum constant's name supplies the keyword GRANT or REVOKE.
        StringBuilder query = new StringBuilder(privilege.toString());

        // A null database name ignores accessType and yields, e.g., "GRANT ALL PRIVILEGES ON
        // CURRENT INSTALLATION TO <objectTypeName> <name>".
        if (databaseName == null)
        {
            query.append(" ALL PRIVILEGES ON CURRENT INSTALLATION");
        }
        else
        {
            // Example: "REVOKE <accessType> ON DATABASE <db> FROM <objectTypeName> <name>", where
            // db and name are delimited by the instance.
            query.append(' ').append(accessType.toString());
            query
                .append(" ON DATABASE ")
                .append(instance.delimitIdentifier(databaseName));
        }

        query.append(' ').append(privilege.getDirection());
        query.append(' ').append(objectTypeName);
        query.append(' ').append(instance.delimitIdentifier(name));

        return query.toString();
    }
    /**
     * What kind of security object a name refers to.
     */
    public static enum Kind
    {
        /**
         * This object is a user.
         */
        USER,

        /**
         * This is a PROFILE.
         */
        PROFILE,

        /**
         * This is a role.
         */
        ROLE,

        /**
         * This is a group.
         */
        GROUP
    }

    /**
     * Retrieves a list of Ingres users, profiles, roles, and groups, and returns
     * them in a map indexed by name.
     *
     * @param instObj The instance object to retrieve user, profile, role, and
     *            group information for.
     * @return Map A map of users, profiles, groups, roles indexed by each item's name.
     */
    public static Map<String, Kind>
            getSecurityObjectsMap(InstanceObject instObj)
    {
        // A name found under more than one kind keeps only the last kind added. Later put calls
        // replace earlier ones, so GROUP beats ROLE, ROLE beats PROFILE and PROFILE beats USER.
        Map<String, Kind> resultMap =
            new HashMap<String, Kind>();

        addResultsToMap(instObj,
            new SelectQuery(instObj, "iiusers").addSortedColumn("user_name"),
            resultMap,
            Kind.USER);

        addResultsToMap(instObj,
            new SelectQuery(instObj, "iiprofiles").addSortedColumn("profile_name"),
            resultMap,
            Kind.PROFILE);

        addResultsToMap(instObj,
            new SelectQuery(instObj, "iiroles").addSortedColumn("role_name"),
            resultMap,
            Kind.ROLE);

        addResultsToMap(instObj,
            new SelectQuery(instObj, "iiusergroup").addSortedColumn("groupid"),
            resultMap,
            Kind.GROUP);

        return resultMap;
    }

    /**
     * Adds the results of the specified SelectQuery to the specified map indexed
     * by name. Puts results in the form of {name, kind} pairs, kinds include
     * user, profile, group, and role.
     *
     * @param instObj The InstanceObject to retrieve users/profiles/roles for.
     * @param query The query string to select the information (should be limited
     *            to one column in the query).
     * @param map The map to add the results to.
     * @param kind The kind of object the results in the query pertain to (should
     *            correspond with the query. I.e. if the query is meant to get user
     *            information then the kind should be USER).
     */
    private static void addResultsToMap(
            InstanceObject instObj,
            SelectQuery query,
            Map<String, Kind> map,
        Kind kind)
    {
        List<String> list =
            new StringListQueryHandler(new ArrayList<String>())
            .getObjects(instObj, query, "iidbdb", true);

        // A null result adds nothing to the map.
        if (list == null)
        {
            return;
        }

        for (String str : list)
        {
            // Null or empty names are skipped, so they never become keys.
            if (!(CharUtil.isNullOrEmpty(str)))
            {
                map.put(str, kind);
            }
        }
    }

    /**
     * Retrieves a list of String objects. Used to retrieve USER/PROFILE/ROLE
     * GROUP information.
     */
    private static class StringListQueryHandler
        extends ListQueryHandler<String>
    {
        public StringListQueryHandler(List<String> list)
        {
            super(list);
        }

        /**
         * Returns the query passed in, this way this list query handler can be
         * re-used.
         *
         * @param obj The query to return.
         * @return A query string.
         */
        @Override
        public String getQuery(Object obj)
        {
            // Whatever object is passed in is rendered as text, so a SelectQuery becomes its SQL.
            // This lets one handler serve all four catalog queries.
            return obj.toString();
        }

        @Override
        public boolean process(IIapi.DataValue[] data, Object obj)
        {
            // Only the first column is read. Trailing blanks are stripped, so padded names become
            // keys equal to their trimmed form.
            list.add(CharUtil.rtrim(data[0].value));
            return true;
        }
    }
}
