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
 * Represents an Ingres role (ALTER/CREATE/DROP ROLE)
 */
public class RoleObject extends PrivilegedDBMSObject
{
	private boolean dbmsAuthentication;
	private int internalFlags;
	public String rolePassword;
	private List<RoleGrantObject> grants;

	public boolean hasDbmsAuthentication()
	{
		return dbmsAuthentication;
	}

	public void setDbmsAuthentication(boolean flag)
	{
		dbmsAuthentication = flag;
	}

	@Override
	protected boolean isActiveByDefaultPrivilegeSupported()
	{
		return false;
	}

	/**
	 * True if a role password has been set.
	 */
	public boolean hasUserPassword()
	{
		// A password counts as set only when it is non-null and non-empty.
		return !CharUtil.isNullOrEmpty(rolePassword);
	}

	public RoleObject()
	{
		objectTypeName = "ROLE";

		// The default value for a Role
		setDefaultPrivileges();
	}

	// Used internally for constructing Roles from database
	// information (queries can't set instance, name, etc)
	private RoleObject(InstanceObject inst, String name)
	{
		// this() sets the type name and default privileges before the instance and name are
		// assigned.
		this();

		instance = inst;
		this.name = name;
	}

	private static class RoleQueryHandler extends ListQueryHandler<RoleObject>
	{
		InstanceObject instObj;

		public RoleQueryHandler(InstanceObject instObj, List<RoleObject> resultList)
		{
			super(resultList);
			this.instObj = instObj;
		}

		@Override
		public String getQuery(Object queryParameter)
		{
			SelectQuery query = new SelectQuery(instObj, "iiroles").
					addSortedColumn("role_name").
					addTrimmedColumn(Privilege.CREATEDB).
					addTrimmedColumn(Privilege.TRACE).
					addTrimmedColumn(Privilege.AUDIT_ALL).
					addTrimmedColumn(Privilege.SECURITY).
					addTrimmedColumn(Privilege.MAINTAIN_LOCATIONS).
					addTrimmedColumn(Privilege.OPERATOR).
					addTrimmedColumn(Privilege.MAINTAIN_USERS).
					addTrimmedColumn(Privilege.MAINTAIN_AUDIT).
					addTrimmedColumn(Privilege.AUDITOR).
					addTrimmedColumn("audit_query_text").
					addColumn("internal_flags");
			return query.toString();
		}

		@Override
		public boolean process(IIapi.DataValue[] row, Object queryParameter)
		{
			// The query parameter is the instance given to getObjects. Row indices follow the
			// column order built in getQuery: 0 name, 1-9 privileges, 10 audit query text, 11
			// internal flags.
			RoleObject nextRole = new RoleObject((InstanceObject) queryParameter,
					CharUtil.rtrim(row[0].value));

			// Set privileges for this role
			nextRole.setPrivilege(Privilege.CREATEDB, (String) row[1].value);
			nextRole.setPrivilege(Privilege.TRACE, (String) row[2].value);
			nextRole.setPrivilege(Privilege.AUDIT_ALL, (String) row[3].value);
			nextRole.setPrivilege(Privilege.SECURITY, (String) row[4].value);
			nextRole.setPrivilege(Privilege.MAINTAIN_LOCATIONS, (String) row[5].value);
			nextRole.setPrivilege(Privilege.OPERATOR, (String) row[6].value);
			nextRole.setPrivilege(Privilege.MAINTAIN_USERS, (String) row[7].value);
			nextRole.setPrivilege(Privilege.MAINTAIN_AUDIT, (String) row[8].value);
			nextRole.setPrivilege(Privilege.AUDITOR, (String) row[9].value);
			nextRole.setPrivilege(Privilege.AUDIT_QUERYTEXT, (String) row[10].value);

			// internal_flags is added untrimmed and must arrive as an Integer for this cast to
			// succeed.
			nextRole.internalFlags = (Integer) row[11].value;

			list.add(nextRole);
			return true;
		}
	}

	public static List<RoleObject> getRoles(InstanceObject instObj,
			List<RoleObject> retrievedList, boolean reload)
	{
		RoleObject.RoleQueryHandler qh = new RoleQueryHandler(instObj, retrievedList);
		List<RoleObject> resultList = qh.getObjects(instObj, "iidbdb", reload);

		if (resultList != null)
		{
			for (RoleObject role : resultList)
			{
				// This issues a separate query against iirole for each role, so N roles cost N+1
				// queries.
				role.setDbmsAuthentication(role.isRoleUsingDbmsAuthentication());
			}
		}
		return resultList;
	}

	public static void validateRoleName(InstanceObject instObj, String roleName)
	{
		// This method is used early in the creation sequence, so we have
		// the validation rules here
		if (!instObj.isValidUserName(roleName))
		{
			throw new IllegalArgumentException(
					Intl.formatString("object#role.invalidName", roleName));
		}
	}

	/**
	 * Creates a new role. Will also grant this new role to the given
	 * grantee(s), if any.
	 */
	public void create(List<String> grantees)
	{
		// Validation runs first, so an invalid name throws before any statement is queued.
		validateRoleName(instance, name);

		Logging.Debug("RoleObject.create('%1$s')", this.toString());

		// Queries will be performed using iidbdb, independent of any Database
		// setting
		QueryGroup qg = new QueryGroup(instance, "iidbdb");
		// The CREATE is queued first so that the access and grant statements queued after it refer
		// to a role that already exists.
		qg.addQuery(new CreateRoleQueryHandler(), this);

		saveDatabaseAccessInformationForNewObject(qg);

		// Add queries for granting the new role to the given grantees
		if (grantees != null)
		{
			for (String nextGrantee : grantees)
			{
				// Convert grantee name
				if (nextGrantee.equalsIgnoreCase("(public)"))
				{
					// The UI label "(public)" is mapped to the PUBLIC grantee name, which is left
					// undelimited.
					nextGrantee = GranteeType.PUBLIC.name();
				}
				else
				{
					nextGrantee = instance.delimitIdentifier(nextGrantee);
				}

				GrantQuery nextGrant =
						new GrantQuery(GrantOrRevoke.GRANT,
								instance.delimitIdentifier(name),
								nextGrantee);
				qg.addQuery(nextGrant);
			}
		}

		qg.run();
	}

	/**
	 * Creates the DDL statement that creates a role
	 */
	public static class CreateRoleQueryHandler extends QueryHandler
	{
		@Override
		public String getQuery(Object deleteParameter)
		{
			// The query parameter is the role being created; a CREATE always includes the password
			// clause when DBMS authentication is on.
			return ((RoleObject) deleteParameter).constructQuery(QueryType.CREATE, false);
		}
	}

	/**
	 * Deletes this role and 'cleans up' any revokes necessary
	 */
	public void delete()
	{
		Logging.Debug("RoleObject.delete('%1$s')", this.toString());
		QueryGroup qg = new QueryGroup(instance, "iidbdb");
		// The revokes are queued ahead of the DROP so they are issued while the role still exists.
		revokeAllDatabaseAndInstallationAccessForExistingObject(qg);
		qg.addQuery(new DropQueryHandler(), this);
		qg.run();
	}

	/**
	 * Creates the DDL for this role
	 */
	private String constructQuery(QueryType type, boolean dbmsAuthenticationPasswordChanged)
	{
		// Construct CREATE/ALTER ROLE SQL statement
		StringBuilder sql = new StringBuilder();
		// Produces "CREATE|ALTER ROLE <delimited name> WITH", followed by the privilege, audit and
		// password clauses.
		CharUtil.addWords(sql, type.getSQLName(), objectTypeName, instance.delimitIdentifier(name),
				"WITH");

		addPrivilegeString(sql);
		addSecurityAuditString(sql, true);

		// When DBMS authentication is off, NOPASSWORD is appended for both CREATE and ALTER, so an
		// ALTER removes any stored password.
		if (this.hasDbmsAuthentication())
		{
			// In the 'CREATE' case, add the password, if given
			if (type == QueryType.CREATE ||
			// In the 'ALTER' case, also add the password, if given *and changed*
					(type == QueryType.ALTER && dbmsAuthenticationPasswordChanged))
			{
				CharUtil.addClause(sql, "PASSWORD", rolePassword, true);
			}
		}
		else
		{
			CharUtil.addClause(sql, "NOPASSWORD");
		}

		return sql.toString();
	}

	/**
	 * Allows a role definition to be updated.  The list of supplied grantees
	 * will be given this role.  A role can have zero grantees attached.
	 * @param dbmsAuthenticationPasswordChanged True if the password for DBMS
	 * authentication was changed, so that the password clause is included.
	 * @param grantees May be null to leave the existing grantees unchanged
	 */
	public void modify(boolean dbmsAuthenticationPasswordChanged, List<String> grantees)
	{
		Logging.Debug("RoleObject.modify('%1$s')", this.toString());

		QueryGroup qg = new QueryGroup(instance, "iidbdb");
		qg.addQuery(new ModifyRoleQueryHandler(dbmsAuthenticationPasswordChanged), this);

		saveDatabaseAccessInformationForExistingObject(qg);

		if (grantees != null)
		{
			// Get the current grantees and build add/revoke queries for delta
			List<String> existingGrantees = getRoleGranteeNames(getRoleGrants());

			for (String nextGrantee : grantees)
			{
				// Is this one (for an existing grantee) or is it a new one?
				if (existingGrantees.contains(nextGrantee))
				{
					// This grantee is already granted, just remove this
					// one from the list (we need to do this anyway, below)
					existingGrantees.remove(nextGrantee);
				}
				else
				{
					// This grantee is new, grant role to them
					// Convert grantee name (the UI differentiates)
					if (nextGrantee.equalsIgnoreCase("(public)"))
					{
						nextGrantee = GranteeType.PUBLIC.name();
					}
					else
					{
						nextGrantee = instance.delimitIdentifier(nextGrantee);
					}

					GrantQuery nextGrant = new GrantQuery(GrantOrRevoke.GRANT,
							instance.delimitIdentifier(name), nextGrantee);
					qg.addQuery(nextGrant);
				}
			}

			// Revoke any remaining existing grantees that are not in list
			// (i.e.: those that have been 'deselected' by the user)
			for (String nextGrantee : existingGrantees)
			{
				// Convert grantee name (the UI differentiates)
				if (nextGrantee.equalsIgnoreCase("(public)"))
				{
					nextGrantee = GranteeType.PUBLIC.name();
				}
				else
				{
					nextGrantee = instance.delimitIdentifier(nextGrantee);
				}

				GrantQuery nextGrant = new GrantQuery(GrantOrRevoke.REVOKE,
						instance.delimitIdentifier(name), nextGrantee);
				qg.addQuery(nextGrant);
			}
		}

		qg.run();
	}

	/**
	 * Updates a role (ALTER statement). Password handling is based on role's
	 * DBMS authentication setting (true/false), and that passwords are applied
	 * explicitly (or removed explicitly).
	 */
	public static class ModifyRoleQueryHandler extends QueryHandler
	{
		private boolean dbmsAuthenticationPasswordChanged = false;

		public ModifyRoleQueryHandler(boolean dbmsAuthenticationPasswordChanged)
		{
			this.dbmsAuthenticationPasswordChanged = dbmsAuthenticationPasswordChanged;
		}

		@Override
		public String getQuery(Object deleteParameter)
		{
			return ((RoleObject) deleteParameter).constructQuery(QueryType.ALTER,
					dbmsAuthenticationPasswordChanged);
		}
	}

	/**
	 * Gets the role grants for an instance that match the given criteria.
	 * @param grantCriteria Defines which grants to retrieve
	 * @param instance Instance to query
	 */
	public static List<RoleGrantObject> getRoleGrants(RoleGrantRetrievalCriteria grantCriteria,
			InstanceObject instance)
	{
		GetRoleGrantsQueryHandler qh = new GetRoleGrantsQueryHandler(null);
		// The built query object is the query parameter; GetRoleGrantsQueryHandler returns its
		// text unchanged.
		List<RoleGrantObject> grants = qh.getObjects(instance, buildRoleGrantsRetrievalQuery(instance,
				grantCriteria),
				"iidbdb", false);
		return grants;
	}

	/**
	 * Gets the grants of this role (fetched and cached internally)
	 */
	public List<RoleGrantObject> getRoleGrants()
	{
		return getRoleGrants(false);
	}

	/**
	 * Gets the role grants using a cache if possible -- pass false for "reload" parameter for typical
	 * behaviour.
	 */
	public List<RoleGrantObject> getRoleGrants(boolean reload)
	{
		Logging.Debug("RoleObject.getRoleGrants('%1$s')", this.toString());

		// A role without a name has no grants to look up
		if (CharUtil.isNullOrEmpty(name))
		{
			// An unnamed role returns null without touching the cached grants.
			return null;
		}

		// Use the cache if possible
		if (grants == null || reload)
		{
			RoleGrantRetrievalCriteria searchParms = new RoleGrantRetrievalCriteria();
			searchParms.setRoleName(name);
			GetRoleGrantsQueryHandler qh = new GetRoleGrantsQueryHandler(null);
			grants =
					qh.getObjects(instance,
							buildRoleGrantsRetrievalQuery(instance, searchParms), "iidbdb",
							false);
		}

		return grants;
	}

	/**
	 * Builds the query to retrieve role grants matching the given criteria
	 */
	private static SelectQuery buildRoleGrantsRetrievalQuery(InstanceObject instObj,
			RoleGrantRetrievalCriteria roleGrantRetrievalCriteria)
	{
		// The catalog is read from the "$ingres" schema
		SelectQuery query = new SelectQuery(instObj, "$ingres", "iirolegrants").
				addSortedColumn("role_name").
				addSortedColumn("gr_type").
				addSortedColumn("grantee_name").
				addColumn("admin_option");

		// A null criteria object, or empty fields within it, adds no filter, so all matching
		// grants are returned.
		if (roleGrantRetrievalCriteria != null)
		{
			final String roleName = roleGrantRetrievalCriteria.getRoleName();
			if (!CharUtil.isNullOrEmpty(roleName))
			{
				query.addWhereEquals("role_name", roleName);
			}

			final String granteeName = roleGrantRetrievalCriteria.getGranteeName();
			if (!CharUtil.isNullOrEmpty(granteeName))
			{
				query.addWhereEquals("grantee_name", granteeName);
			}

			final GranteeType grantType = roleGrantRetrievalCriteria.getGranteeType();
			if (grantType != null)
			{
				query.addWhereEquals("gr_type", grantType.getAbbreviation());
			}
		}
		return query;
	}

	/**
	 * Builds role grant objects from the rows of the role grants query
	 */
	private static class GetRoleGrantsQueryHandler extends ListQueryHandler<RoleGrantObject>
	{
		public GetRoleGrantsQueryHandler(List<RoleGrantObject> resultList)
		{
			super(resultList);
		}

		@Override
		public String getQuery(Object queryParameter)
		{
			return queryParameter.toString();
		}

		@Override
		public boolean process(IIapi.DataValue[] row, Object queryParameter)
		{
			RoleGrantObject nextGrant = new RoleGrantObject();
			nextGrant.setRoleName(CharUtil.delimRtrim(row[0].value));
			nextGrant.setGranteeType(GranteeType.fromAbbreviatedString((String) row[1].value));
			nextGrant.setGranteeName(CharUtil.delimRtrim(row[2].value));
			// Only "Y", compared case-insensitively after trimming, means the admin option is set.
			nextGrant.setAdminOption(CharUtil.rtrim(row[3].value).equalsIgnoreCase("Y"));
			list.add(nextGrant);
			return true;
		}
	}

	/**
	 * Gets the names of the grantees of the given role grants. The public
	 * grantee is converted to "(public)" as shown in the UI; only public and
	 * user grantees are included.
	 */
	public static List<String> getRoleGranteeNames(List<RoleGrantObject> grants)
	{
		List<String> granteeNames = new ArrayList<String>();
		for (RoleGrantObject nextGrant : grants)
		{
			switch (nextGrant.getGranteeType())
			{
				case PUBLIC:
					// Public grants use the UI label so that modify can compare them with the
					// names the UI supplies.
					granteeNames.add("(public)");
					break;

				case USER:
					granteeNames.add(nextGrant.getGranteeName());
					break;

				default:
					// We skip the remaining types
					break;
			}
		}
		return granteeNames;
	}

	/**
	 * Grants a role to a given list of recipients (can be zero, or more)
	 */
	public static void grantRolesToUsers(List<String> roleNames, List<String> grantees,
			InstanceObject instance)
	{
		grantOrRevokeRolesToUsers(GrantOrRevoke.GRANT, roleNames, grantees, instance);
	}

	/**
	 * Revokes a role to a given list of recipients (can be zero, or more)
	 */
	public static void revokeRolesFromUsers(List<String> roleNames, List<String> grantees,
			InstanceObject instance)
	{
		grantOrRevokeRolesToUsers(GrantOrRevoke.REVOKE, roleNames, grantees, instance);
	}

	/**
	 * Helper method to perform role grant/revoke calls.  Assumes
	 * role names and recipient names are *not* delimited yet.
	 * @param grantOrRevoke Indicates 'grant' or 'revoke' SQL statements
	 * @param roleNames List of roles to grant or revoke
	 * @param grantees List of users (or '(public)') recipients
	 * @param instance Database instance used for connections
	 */
	private static void grantOrRevokeRolesToUsers(GrantOrRevoke grantOrRevoke,
			List<String> roleNames, List<String> grantees, InstanceObject instance)
	{
		// An empty role or grantee list, or no instance, issues no statement.
		if (instance == null || roleNames.size() == 0 || grantees.size() == 0)
		{
			return;
		}

		// Delimit the grantees' names and put into a simple list, converting
		// the grantees as necessary (such as (PUBLIC) into "PUBLIC")
		List<String> grantNames = new ArrayList<String>(grantees.size());
		for (String iteratedUserName : grantees)
		{
			if (iteratedUserName.equalsIgnoreCase("(public)"))
			{
				// PUBLIC is added undelimited, while other names are delimited as identifiers.
				grantNames.add(GranteeType.PUBLIC.name());
			}
			else
			{
				grantNames.add(instance.delimitIdentifier(iteratedUserName));
			}
		}

		QueryGroup qg = new QueryGroup(instance, "iidbdb");

		// Add a grant (or revoke) for each role to the list of grantees
		for (String iteratedRoleName : roleNames)
		{
			// One statement per role names every grantee. Example: roles r1, r2 with grantees a, b
			// give two statements, each listing a and b.
			GrantQuery grantForRole =
					new GrantQuery(grantOrRevoke,
							instance.delimitIdentifier(iteratedRoleName),
							CharUtil.makeSimpleStringList(grantNames));
			qg.addQuery(grantForRole);
		}
		qg.run();
	}

	/**
	 * Indicates if this role has a stored password, i.e. uses
	 * 'DBMS Authentication'.
	 */
	private boolean isRoleUsingDbmsAuthentication()
	{
		if (CharUtil.isNullOrEmpty(name))
		{
			return false;
		}

		RolePasswordQueryHandler qh = new RolePasswordQueryHandler(null);
		// The role itself is the query parameter; getQuery reads its instance and name.
		List<String> stringList = qh.getObjects(instance, this, "iidbdb", false);
		// A non-empty list means a password was found
		return (stringList != null && stringList.size() > 0);
	}

	/**
	 * Retrieves the stored role password, if any. Only non-empty passwords
	 * are added to the result list, so this is used to determine if the role
	 * is password protected.
	 */
	private static class RolePasswordQueryHandler extends ListQueryHandler<String>
	{
		public RolePasswordQueryHandler(List<String> resultList)
		{
			super(resultList);
		}

		@Override
		public String getQuery(Object queryParameter)
		{
			RoleObject role = (RoleObject) queryParameter;
			SelectQuery query = new SelectQuery(role.instance, "iirole").
					addColumn("rolepass").
					addWhereEquals("roleid", role.name);
			return query.toString();
		}

		@Override
		public boolean process(IIapi.DataValue[] row, Object queryParameter)
		{
			String resultPassword = (String) row[0].value;

			// Empty passwords are skipped, so a non-empty result list means a stored non-empty
			// password.
			if (!CharUtil.isNullOrEmpty(resultPassword))
			{
				list.add(resultPassword);
			}
			return true;
		}
	}
}
