package com.mimerio.object;

import com.mimerio.IIapi;
import com.mimerio.query.QueryGroup;
import com.mimerio.query.QueryHandler;
import com.mimerio.util.CharUtil;
import com.mimerio.util.Intl;
import com.mimerio.util.Logging;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents an Ingres User.
 *
 */
public class UserObject extends PrivilegedDBMSObject
{
    /**
     * Each entry is the privilege-and-object part of one GRANT or REVOKE statement against imadb.
     * setRemoteCommandPrivilegesMode always applies all ten together, never a subset.
     */
    private final static String[] RMCMD_GRANTS = {
        "SELECT, INSERT, UPDATE, DELETE ON $ingres.remotecmdinview",
        "SELECT, INSERT, UPDATE, DELETE ON $ingres.remotecmdoutview",
        "SELECT, INSERT, UPDATE, DELETE ON $ingres.remotecmdview",
        "EXECUTE ON PROCEDURE $ingres.launchremotecmd",
        "EXECUTE ON PROCEDURE $ingres.sendrmcmdinput",
        "REGISTER, RAISE ON DBEVENT $ingres.rmcmdcmdend",
        "REGISTER, RAISE ON DBEVENT $ingres.rmcmdnewcmd",
        "REGISTER, RAISE ON DBEVENT $ingres.rmcmdnewinputline",
        "REGISTER, RAISE ON DBEVENT $ingres.rmcmdnewoutputline",
        "REGISTER, RAISE ON DBEVENT $ingres.rmcmdstp"
    };

    /** DBMS authentication mode code: connection using password is required. */
    public static final String DBMS_AUTHENTICATION_REQUIRED = "R";
    /** DBMS authentication mode code: connection using password is optional. */
    public static final String DBMS_AUTHENTICATION_OPTIONAL = "O";

    /** Expiration date of the user. */
    public String expireDate;
    /** Profile associated with user name (see ProfileObject). */
    public String profileName;
    /** Default group name (see GroupObject). */
    public String defaultGroup;
    /** Internal flags as retrieved from the catalog. */
    private int internalFlags;
    
    /** Flag: whether a (hashed) password has been set for the user */
    private boolean dbmsPasswordSet;

     /**
     * Accessor method for expireDate field.
     *
     * @return Boolean value TRUE if this object has Expire Date assigned,
     * otherwise FALSE.
     */
    public boolean hasExpireDate()
    {
        return !CharUtil.isNullOrEmpty(expireDate);
    }

   /**
     * Accessor method for profileName field.
     *
     * @return Boolean value TRUE if this object has Profile Name assigned,
     * otherwise FALSE.
     */
    public boolean hasProfileName()
    {
        return !CharUtil.isNullOrEmpty(profileName);
    }

   /**
     * Accessor method for defaultGroup field.
     *
     * @return Boolean value TRUE if this object has Default Group assigned,
     * otherwise FALSE.
     */
    public boolean hasDefaultGroup()
    {
        return !CharUtil.isNullOrEmpty(defaultGroup);
    }

   /**
     * Return True if a (hash) password has been set.
     */
    public boolean hasDbmsPasswordSet()
    {
        return dbmsPasswordSet;
    }
 
  /**
     * Flag is set during retrieval.
     */
    public void setDbmsPasswordSet(boolean p)
    {
        dbmsPasswordSet = p;
    }
     /**
     * Whether to enforce DBMS Authentication mode.
     */
    private boolean dbmsAuthenticationRequired = false;

    
      /**
     * Returns whether DBMS Authentication mode is enforced.
     * <p> 
     * See {@link InstanceObject#isDbmsAuthenticationSupported()}
     */
    public boolean isDbmsAuthenticationRequired()
    {
        return dbmsAuthenticationRequired;
    }

  /**
     * Whether to enforce DBMS Authentication mode.
     * If DBMS Authentication is not supported, an exception is thrown.
     * @param p true if DBMS Authentication mode is switched ON.
     */
    public void setDbmsAuthenticationRequired(boolean p)
    {
       // This throws even when p is false, so callers must check instance support before calling.
       // process() calls it only inside the supported branch.
       if( instance.isDbmsAuthenticationSupported())
         {
           dbmsAuthenticationRequired = p;
         }
         else
         {
           throw new UnsupportedOperationException(Intl.getString("object#user.dbmsAuthNotSupported"));
         }
    }
    /**
     * The <tt>userPassword</tt> property specifies the password
     * used in DBMS authentication.
     */
    public String userPassword;

    /**
     * Accessor method for userPassword field.
     *
     * @return Boolean value TRUE if this object has User Password assigned,
     * otherwise FALSE.
     */
    public boolean hasUserPassword()
    {
        return !CharUtil.isNullOrEmpty(userPassword);
    }      
    /**
     * The <tt>remoteCommandPrivilege</tt> specifies how the
     * privilege is granted.
     */
    public RemoteCommandPrivilegeMode remoteCommandPrivilegeMode;

    /**
     * Remote command privilege mode as originally retrieved;
     * used to detect whether the privileges need to be changed.
     */
    private RemoteCommandPrivilegeMode initialRemoteCommandPrivilegeMode;

    /**
     * Construct a new UserObject object.
     */
    public UserObject()
    {
        // The mode starts at NONE, and the initial mode is kept equal to it. A new object
        // therefore triggers no remote-command change in modify() unless the mode is altered.
        remoteCommandPrivilegeMode = RemoteCommandPrivilegeMode.NONE;
        initialRemoteCommandPrivilegeMode = RemoteCommandPrivilegeMode.NONE;
        objectTypeName = "USER"; //$NON-NLS-1$
        setDefaultPrivileges();
    }

    /**
     * Chains to the public constructor first, so the defaults (mode NONE, type "USER", default
     * privileges) are in place before instance and name are set.
     */
    private UserObject(InstanceObject instance, String name)
    {
        this();
        this.instance = instance;
        this.name = name;
    }
    
    /**
     * Order matters here. The remote-command revoke runs at once, in its own imadb group. The
     * iidbdb group then queues access revokes, an ALTER, group removals and finally the DROP, all
     * run together at the end.
     */
    public void delete()
    {
        Logging.Debug("UserObject.delete('%1$s')", toString()); //$NON-NLS-1$
        QueryGroup queryGroup = new QueryGroup(instance, "iidbdb"); //$NON-NLS-1$
        // If grant exists, revoke.
        if (initialRemoteCommandPrivilegeMode != RemoteCommandPrivilegeMode.NONE)
        {
            // initialRemoteCommandPrivilegeMode is left unchanged here. Only the imadb REVOKE
            // statements are issued.
            setRemoteCommandPrivilegesMode(RemoteCommandPrivilegeMode.NONE);
        }
        revokeAllDatabaseAndInstallationAccessForExistingObject(queryGroup);
        boolean requiresModify = false;

        if (hasDefaultGroup())
        {
            defaultGroup = null;
            requiresModify = true;
        }
        if (hasProfileName())
        {
            profileName = null;
            requiresModify = true;
        }

        // The ALTER is sent with dbmsAuthenticationPasswordChanged false and null roles. No
        // PASSWORD clause and no role changes are queued, only NOGROUP and NOPROFILE along with
        // the other fixed clauses.
        if (requiresModify)
            modifyHelper(queryGroup, false, null, null);
        // Removes the user from every group that lists it as a member. These statements are queued
        // before the DROP.
        List<String> groupNames = GroupObject.getGroupsForGroupMember(instance, name);
        for (String groupName : groupNames)
        {
            queryGroup.addQuery(String.format("ALTER GROUP %1$s DROP USERS (%2$s)",
                instance.delimitIdentifier(groupName), instance.delimitIdentifier(name)));
        }
        queryGroup.addQuery(new DropQueryHandler(), this);
        queryGroup.run();
    }
    
    /**
     * Validates a candidate user name according to Ingres restrictions on
     * identifier length and special characters.
     * 
     * @throws IllegalArgumentException if the data store determines that
     *          the name is invalid
     * @param  instance the instance in which to check the name
     * @param  name the name as entered by the user
     */
    public static void validateUserName(InstanceObject instance, String name)
    {
        if (instance.isValidUserName(name) == false)
        {
            throw new IllegalArgumentException(
                Intl.formatString("object#user.invalidName", name));
        }

        return;
    }
    
    /**
     * Create a user object in Ingres.
     * See associated DDL Query Handler.
     *
     * @param  rolesNames  the role names to be applied (granted) for the user in this database
     */
    public void create(List<String> rolesNames)
    {
        // Validation throws before any query is queued. rolesNames must not be null; pass an empty
        // list for no roles. Roles are granted in the same group, after CREATE USER.
        validateUserName(instance, name);
        Logging.Debug("UserObject.create('%1$s')", toString()); //$NON-NLS-1$
        QueryGroup queryGroup = new QueryGroup(instance, "iidbdb"); //$NON-NLS-1$
        queryGroup.addQuery(new CreateUserQueryHandler(), this);
        saveDatabaseAccessInformationForNewObject(queryGroup);
        for (String roleName : rolesNames)
        {
            queryGroup.addQuery(new GrantQuery(
                GrantOrRevoke.GRANT,
                instance.delimitIdentifier(roleName),
                name));
        }
        queryGroup.run();
        // Runs only after the iidbdb group has completed. NONE needs nothing for a new user.
        // PARTIAL would throw in setRemoteCommandPrivilegesMode, so only FULL is passed on.
        if (remoteCommandPrivilegeMode == RemoteCommandPrivilegeMode.FULL)
        {
            setRemoteCommandPrivilegesMode(remoteCommandPrivilegeMode);
        }
    }
    
    /**
     * This class implements a query handler for creating a user.
     *
     * @see  QueryHandler
     *
     */
    public static class CreateUserQueryHandler extends QueryHandler
    {
        /**
         * Generate a create user SQL statement.  The general form is:
         * 
         * <pre>
         *     CREATE USER user_name WITH
         *         [ GROUP = group_name | NOGROUP ]
         *         [ PRIVILEGES = (privilege_list) | NOPRIVILEGES ]
         *         [ DEFAULT_PRIVILEGES = (privilege_list) | NODEFAULT_PRIVILEGES ]
         *         [ [ NO ] SECURITY_AUDIT ]
         *         [ PROFILE = profile_name | NOPROFILE ]
         *         [ PASSWORD = 'password' | NOPASSWORD ]
         *         [ EXPIRE_DATE = 'expire_date' | NOEXPIRE_DATE ]
         *         [ DBMS_AUTHENTICATION = REQUIRED | OPTIONAL ]
         * </pre>
         * 
         * See queries in
         * the "Ingres and SQL Reference Guide" for detailed information 
         * on CREATE USER statement.
         *
         * @see   QueryHandler#getQuery
         * @param o the UserObject instance against which to run the query
         */
        public String getQuery(Object o)
        {
            UserObject uo = (UserObject)o;
            return uo.constructQuery(QueryType.CREATE, false, null);
        }
    }

    /**
     * Generate a create user(or alter user) SQL statement.
     * See each specific query handler for the general form.
     *
     * @param queryType The type of the query to construct: CREATE, ALTER
     * @param dbmsAuthenticationPasswordChanged The flag regarding dbms authentication password changes
     * @param oldPassword Old Password if needed
     * @return String The new query.
     */
  private String constructQuery(QueryType queryType, boolean dbmsAuthenticationPasswordChanged, String oldPassword)
    {
        // Every optional attribute gets either its clause or its NO-form, so an ALTER also clears
        // attributes. For example, a null profileName becomes NOPROFILE and a null expireDate
        // becomes NOEXPIRE_DATE.
        StringBuilder query = new StringBuilder();
        CharUtil.addWords(query,
                queryType.getSQLName(), objectTypeName, instance.delimitIdentifier(name), "WITH");
        addPrivilegeString(query);
        addDefaultPrivilegeString(query);
        addSecurityAuditString(query, false);
        if (hasProfileName())
            CharUtil.addClause(query, "PROFILE", instance.delimitIdentifier(profileName)); //$NON-NLS-1$
        else
            CharUtil.addClause(query, "NOPROFILE"); //$NON-NLS-1$
        if (hasDefaultGroup())
            CharUtil.addClause(query, "GROUP", instance.delimitIdentifier(defaultGroup)); //$NON-NLS-1$
        else
            CharUtil.addClause(query, "NOGROUP"); //$NON-NLS-1$

        if (hasExpireDate())
            CharUtil.addClause(query, "EXPIRE_DATE", expireDate, true); //$NON-NLS-1$
        else
            CharUtil.addClause(query, "NOEXPIRE_DATE"); //$NON-NLS-1$
        
        
        // This tests the dbmsPasswordSet flag, not userPassword. userPassword is sent only if the
        // flag is true. When the flag is false, NOPASSWORD is added, and on ALTER that clears any
        // stored password.
        if( hasDbmsPasswordSet())
         {
           /* The password is only passed on creation,
              or on alteration when it has been changed.
           */
           if(queryType == QueryType.CREATE ||
             queryType == QueryType.ALTER && dbmsAuthenticationPasswordChanged)
            {
              CharUtil.addClause(query, "PASSWORD", userPassword, true); //$NON-NLS-1$
            }
         } 
         else
         {
           CharUtil.addClause(query, "NOPASSWORD"); //$NON-NLS-1$
         }
         
         
         // Emitted only when the instance supports it. Because the field defaults to false, an
         // untouched object sends OPTIONAL.
         if( instance.isDbmsAuthenticationSupported() )
         {
          String authenticationMode = isDbmsAuthenticationRequired()
                                  ? "REQUIRED"
                                  : "OPTIONAL";
           CharUtil.addClause(query, "DBMS_AUTHENTICATION", authenticationMode, true); //$NON-NLS-1$
         }

        if( queryType == QueryType.ALTER && !CharUtil.isNullOrEmpty(oldPassword) )
         { //TODO replacing the old password is not supported yet
         }

         return query.toString();
    }

    /**
     * Alter the user object in Ingres.
     */
    public void modify(boolean dbmsAuthenticationPasswordChanged, String oldPassword, List<String> rolesNames)
    {
        // The iidbdb group runs first. Remote-command grants are then changed only when the mode
        // differs from the one last applied.
        Logging.Debug("UserObject.modify('%1$s')", toString()); //$NON-NLS-1$

        QueryGroup queryGroup = new QueryGroup(instance, "iidbdb"); //$NON-NLS-1$
        modifyHelper(queryGroup, dbmsAuthenticationPasswordChanged, oldPassword, rolesNames);
        queryGroup.run();

        if (remoteCommandPrivilegeMode != initialRemoteCommandPrivilegeMode)
        {
            setRemoteCommandPrivilegesMode(remoteCommandPrivilegeMode);
            // Recorded so that a second modify() with the same mode issues no further GRANT or
            // REVOKE.
            initialRemoteCommandPrivilegeMode = remoteCommandPrivilegeMode;
        }
    }
    
    /**
     * A null rolesNames leaves role grants untouched. Otherwise the grants are made to match the
     * list exactly. For example, existing {a,b} with requested {b,c} grants c and revokes a.
     */
    private void modifyHelper(QueryGroup queryGroup, boolean dbmsAuthenticationPasswordChanged, String oldPassword, List<String> rolesNames)
    {
        queryGroup.addQuery(new ModifyUserQueryHandler(dbmsAuthenticationPasswordChanged, oldPassword), this);
        saveDatabaseAccessInformationForExistingObject(queryGroup);

        if (rolesNames != null)
        {
            // Get db roles currently in effect
            List<String> existingRoleNames = getRolesForUser();
            for (String roleName : rolesNames)
            {
                // Grant roles that are not currently granted
                if (existingRoleNames.contains(roleName))
                {
                    // Whatever remains in existingRoleNames after this loop is exactly the set to
                    // revoke. Names are matched by exact string equality.
                    existingRoleNames.remove(roleName);
                }
                else
                {
                    queryGroup.addQuery(new GrantQuery(
                        GrantOrRevoke.GRANT,
                        instance.delimitIdentifier(roleName),
                        name));
                }
            }
            for (String roleName : existingRoleNames)
            {
                queryGroup.addQuery(new GrantQuery(
                    GrantOrRevoke.REVOKE,
                    instance.delimitIdentifier(roleName),
                    name));
            }
        }
    }
    
    /**
     * This class implements a query handler for modifying a user.
     *
     * @see  QueryHandler
     *
     */
    public static class ModifyUserQueryHandler extends QueryHandler
    {
        private boolean dbmsAuthenticationPasswordChanged;
        private String oldPassword;
        
        public ModifyUserQueryHandler(boolean dbmsAuthenticationPasswordChanged, String oldPassword)
        {
            this.dbmsAuthenticationPasswordChanged = dbmsAuthenticationPasswordChanged;
            this.oldPassword = oldPassword;
        }
        
        @Override
        public String getQuery(Object o)
        {
            UserObject uo = (UserObject)o;
            return uo.constructQuery(QueryType.ALTER, dbmsAuthenticationPasswordChanged, oldPassword);
        }
    }

    /**
     * The column order in getQuery must match the row indexes read in process(). Indexes 0 to 15
     * are always present; 16 (change_password) and 17 (dbms_authentication) exist only when DBMS
     * authentication is supported.
     */
    private static class UserQueryHandler extends ListQueryHandler<UserObject>
    {
        private UserQueryCriteria criteria;
        private InstanceObject instanceObject;

        private static final String USERS = "iiusers"; //$NON-NLS-1$
        private static final String USER = "iiuser"; //$NON-NLS-1$

        public UserQueryHandler(List<UserObject> list, InstanceObject instance, UserQueryCriteria criteria)
        {
            super(list);
            this.instanceObject = instance;
            this.criteria = criteria;
        }

        /**
        * Construct a SelectQuery for all user data
        *
        * @return The query text.
        */
        public String getQuery(Object o)
        {
            SelectQuery query = new SelectQuery(instanceObject, USERS)
                    .addSortedColumn(USERS, "user_name") //$NON-NLS-1$
                    .addFunctionColumn(USERS, "expire_date", "Trim", "Date_GMT") //$NON-NLS-1$
                    .addColumn(USERS, "profile_name") //$NON-NLS-1$
                    .addColumn(USERS, "default_group") //$NON-NLS-1$
                    .addTrimmedColumn(USERS, Privilege.CREATEDB)
                    .addTrimmedColumn(USERS, Privilege.TRACE)
                    .addTrimmedColumn(USERS, Privilege.AUDIT_ALL)
                    .addTrimmedColumn(USERS, Privilege.SECURITY)
                    .addTrimmedColumn(USERS, Privilege.MAINTAIN_LOCATIONS)
                    .addTrimmedColumn(USERS, Privilege.OPERATOR)
                    .addTrimmedColumn(USERS, Privilege.MAINTAIN_USERS)
                    .addTrimmedColumn(USERS, Privilege.MAINTAIN_AUDIT)
                    .addTrimmedColumn(USERS, Privilege.AUDITOR)
                    .addTrimmedColumn(USERS, "audit_query_text") //$NON-NLS-1$
                    .addColumn(USERS, "internal_flags") //$NON-NLS-1$
                    .addColumn(USER, "password");//$NON-NLS-1$

                if( instanceObject.isDbmsAuthenticationSupported() )
                {
                    // process() reads row[16] and row[17] under the same condition. Both checks
                    // must stay in step.
                    query.addColumn( USERS, "change_password")//$NON-NLS-1$
                    .addColumn(USERS, "dbms_authentication");//$NON-NLS-1$
                }

            // A LEFT join keeps users that have no iiuser row. Their password column then comes
            // back empty, which clears dbmsPasswordSet.
            query.addJoin(new SelectQuery.Join(SelectQuery.JoinType.LEFT, instanceObject, USER)
                            .addCondition("iiusers.user_name = iiuser.name"));
 
            if (criteria != null)
            {
                String testUserName = criteria.getUserName();
                if (!CharUtil.isNullOrEmpty(testUserName))
                {
                    // Case-insensitive match: the criterion is lowercased and compared with
                    // Lower(user_name).
                    query.addWhereFunctionEquals(testUserName.toLowerCase(), USERS, "user_name", "Lower");
                }
            }

            return query.toString();
        }

        /**
        * Load user data into a list of UserObject objects.
        *
        * @param row One row of user data: Each element corresponds to a column
        * returned from the getQuery() SQL statement.
        * @return Boolean value TRUE for success, FALSE for failure.
        */
        public boolean process(IIapi.DataValue[] row, Object o)
        {
            UserObject userObject = new UserObject((InstanceObject)o,
            		CharUtil.rtrim(row[0].value)); //user_name
            // Not rtrimmed here because the select already wraps this column in Trim.
            userObject.expireDate = (String)row[1].value;
            userObject.profileName  = CharUtil.rtrim(row[2].value);
            userObject.defaultGroup  = CharUtil.rtrim(row[3].value);
            userObject.setPrivilege(Privilege.CREATEDB, (String)row[4].value);
            userObject.setPrivilege(Privilege.TRACE, (String)row[5].value);
            userObject.setPrivilege(Privilege.AUDIT_ALL, (String)row[6].value);
            userObject.setPrivilege(Privilege.SECURITY, (String)row[7].value);
            userObject.setPrivilege(Privilege.MAINTAIN_LOCATIONS, (String)row[8].value);
            userObject.setPrivilege(Privilege.OPERATOR, (String)row[9].value);
            userObject.setPrivilege(Privilege.MAINTAIN_USERS, (String)row[10].value);
            userObject.setPrivilege(Privilege.MAINTAIN_AUDIT, (String)row[11].value);
            userObject.setPrivilege(Privilege.AUDITOR, (String)row[12].value);
            userObject.setPrivilege(Privilege.AUDIT_QUERYTEXT, (String)row[13].value);
            userObject.internalFlags = (Integer)row[14].value;

            // Only the presence of a stored password is recorded. userPassword stays null on
            // retrieved objects.
            String encryptedPassword = CharUtil.rtrim(row[15].value);
            userObject.setDbmsPasswordSet(encryptedPassword!=null && !encryptedPassword.isEmpty());
            
            if(instanceObject.isDbmsAuthenticationSupported())
            {
              userObject.setPrivilege(Privilege.CHANGE_PASSWORD, (String)row[16].value);

              // Only "O" and "R" are accepted. Any other value aborts processing with
              // IIapi.Exception.
              String authenticationMode = (String)row[17].value;
              boolean isAuthenticationRequired;
              if( authenticationMode.equals(DBMS_AUTHENTICATION_OPTIONAL))
               {
                 isAuthenticationRequired = false;
               }else if ( authenticationMode.equals( DBMS_AUTHENTICATION_REQUIRED))
               {
                 isAuthenticationRequired = true;
               }
               else
               { // this should never happen but...
                 throw new IIapi.Exception(Intl.formatString("object#user.unrecognizedDBMSAuthMode", authenticationMode));
               }
              userObject.setDbmsAuthenticationRequired(isAuthenticationRequired);
             
            }
            list.add(userObject);
            return true;
        }

    }

    public static List<UserObject> getUsers(InstanceObject instanceObject, List<UserObject> list, boolean refresh)
    {
        // The remote-command mode is taken from the instance map. A null map means NONE for every
        // user. The initial mode is copied so that modify() can detect changes.
        List<UserObject> users = new UserQueryHandler(list,
                instanceObject, null).getObjects(instanceObject, "iidbdb", refresh); //$NON-NLS-1$
        if (users != null)
        {
            InstanceObject.RemoteCommandPrivilegesMap map = instanceObject.getUserNamesWithRemoteCommandPrivileges();
            for (UserObject userObject : users)
            {
                RemoteCommandPrivilegeMode mode = null;
                if (map == null)
                    mode = RemoteCommandPrivilegeMode.NONE;
                else
                    mode = map.getRemoteCommandPrivilegeModeForUser(userObject.name);
                userObject.remoteCommandPrivilegeMode = mode;
                userObject.initialRemoteCommandPrivilegeMode = userObject.remoteCommandPrivilegeMode;
            }
        }
        return users;
    }

    public List<String> getOwnedDatabaseNames()
    {
        return new GetOwnedDatabaseNamesQueryHandler(null).getObjects(this, "iidbdb", false);
    }

    public boolean getIsInstallationOwner()
    {
        if (name == null) return false;
        // The name is trimmed and lowercased before the lookup. The owner names must therefore
        // match in that form.
        return instance.getInstallationOwners().contains(name.trim().toLowerCase());
    }

    /**
     * FULL grants all RMCMD_GRANTS. NONE revokes them with CASCADE. PARTIAL throws before any
     * query is queued. The group runs against imadb immediately, apart from any iidbdb group.
     */
    private void setRemoteCommandPrivilegesMode(RemoteCommandPrivilegeMode mode)
    {
        GrantOrRevoke grantRevoke = null;
        RestrictCascadePolicy cascade = null;

        switch (mode)
        {
            case FULL:
                grantRevoke = GrantOrRevoke.GRANT;
                break;
            case PARTIAL:
                throw new UnsupportedOperationException(Intl.getString("object#user.noPartialPrivileges")); //$NON-NLS-1$
            case NONE:
                grantRevoke = GrantOrRevoke.REVOKE;
                cascade = RestrictCascadePolicy.CASCADE;
                break;
        }
        QueryGroup queryGroup = new QueryGroup(instance, "imadb"); //$NON-NLS-1$
        for (String rmCmdGrant : RMCMD_GRANTS)
        {
            queryGroup.addQuery(new GrantQuery(
                grantRevoke,
                rmCmdGrant,
                name,
                false,
                cascade));
        }
        queryGroup.run();
    }

    private static class GetOwnedDatabaseNamesQueryHandler extends ListQueryHandler<String>
    {
        public GetOwnedDatabaseNamesQueryHandler(List<String> list)
        {
            super(list);
        }

        public String getQuery(Object o)
        {
            UserObject userObject = (UserObject)o;
            SelectQuery query = new SelectQuery(userObject.instance, "iidatabase_info");
            // Matches database_owner exactly against the stored name, with no trimming or case
            // folding.
            query.addColumn("database_name").addWhereEquals("database_owner", userObject.name);
            return query.toString();
        }

        public boolean process(IIapi.DataValue[] row, Object o)
        {
            list.add(row[0].value.toString().trim());
            return true;
        }
    }

	/**
	 * Returns null when name is null or empty. Returns an empty list when no grants are found. The
	 * list is a fresh ArrayList, which modifyHelper then shrinks.
	 */
	public List<String> getRolesForUser()
    {
        String user = name;
        if (user != null && !user.isEmpty())
        {
            List<String> result = new ArrayList<String>();
            RoleGrantRetrievalCriteria criteria = new RoleGrantRetrievalCriteria();
            criteria.setGranteeName(user);
            criteria.setGranteeType(GranteeType.USER);
            List<RoleGrantObject> list = RoleObject.getRoleGrants(criteria, instance);
            if (list == null) return result;
            for (RoleGrantObject roleGrantObject : list)
            {
                result.add(roleGrantObject.getRoleName());
            }
            return result;
        }
        return null; 
    }

    /**
     * Returns null unless exactly one user matches. Because the match ignores case, more than one
     * row also yields null. refresh is forced so the query runs again.
     */
    public static UserObject getCurrentUser(InstanceObject instance)
    {
        UserQueryCriteria criteria = new UserQueryCriteria();
        criteria.setUserName(instance.getUserName());
        List<UserObject> list = new UserQueryHandler(
                new ArrayList<UserObject>(), instance, criteria).getObjects(instance, "iidbdb", true);
        if (list.size() != 1)
        {
            return null;
        }
        return list.get(0);
    }

    private static class UserQueryCriteria
    {
        private String userName;

        public String getUserName()
        {
            return userName;
        }

        public void setUserName(String userName)
        {
            this.userName = userName;
        }
    }
    
    /**
     * priv must have an entry in privileges, because the result of get is used directly. The
     * method is true if the privilege is active by default or by request.
     */
    public boolean hasPrivilege(Privilege priv)
    {
    	PrivilegeObject pobj = privileges.get(priv);
    	return pobj.isActiveByDefault() || pobj.isActiveByRequest();
    }

}
