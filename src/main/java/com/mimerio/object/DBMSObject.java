/*
 * Reads and changes the privileges granted on an Ingres-style database object, and supplies the
 * shared naming helpers that every DBMS object subclass inherits. Current grants are read from the
 * iipermits catalog for ordinary objects, or from iidbpriv for databases and the installation, and
 * turned into GrantObject instances. setGrantsForObject compares a desired grant list against
 * those current grants. It then builds GRANT and REVOKE statements and runs them as one QueryGroup
 * against the database returned by getDatabaseName(). That method throws unless a subclass
 * overrides it, so every grant operation depends on the subclass providing it.
 */
package com.mimerio.object;

import com.mimerio.IIapi;
import com.mimerio.query.QueryGroup;
import com.mimerio.util.CharUtil;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Provides a base abstract DBMS Object which all other DBMS Objects will extend
 *
 */

public abstract class DBMSObject {
	/**
	 * Type label for the object; set by subclasses and not read by the methods here.
	 */
	public String objectTypeName;
	public InstanceObject instance;
	public String name;
    public String owner;
    /**
     * Parent object whose name qualifies this one in toString() when no owner string is set.
     */
    public DBMSObject ownerObj;
    public boolean sysObj;
    /**
     * Empty hook; subclasses may override it to load extra details after construction.
     */
    public void loadExtendedProperties() { };
    /**
     * Matches any name beginning with "ii" in either case, such as "IIRELATION".
     */
    public static final Pattern iiNamePattern = Pattern.compile("^ii.*", Pattern.CASE_INSENSITIVE);

    /**
     * Builds the qualified, delimited name. An owner string takes precedence, then ownerObj's
     * name, and otherwise the bare name is used. For example, owner "u1" and name "t1" yield the
     * two delimited identifiers joined by a dot.
     */
    public String toString() {
        if (owner == null)  {
            if (ownerObj != null) {
                return String.format("%1$s.%2$s", instance.delimitIdentifier(ownerObj.name), instance.delimitIdentifier(name));
            } else {
                return instance.delimitIdentifier(name);
            }
        } else {
            return String.format("%1$s.%2$s", instance.delimitIdentifier(owner), instance.delimitIdentifier(name));
        }
    }

    public boolean hasSysObjName() {
    	// True for catalog-style names such as "iitables", or when the owner equals _INGRES
    	// ignoring case. A null owner only skips the owner test.
    	return (iiNamePattern.matcher(name).matches() || (owner != null && owner.equalsIgnoreCase(_INGRES)));    	
    }

	public static final String _INGRES = "$ingres";

	public static final String WITH = "WITH";

	/**
	 * Gets all of the supported privilege types for this object.
	 * @return An enum set with all of the supported privileges
	 */
	public EnumSet<PrivilegeType> getSupportedPrivilegeTypes() {		
		// Uses the runtime subclass, so each object type gets its own privilege set.
		return PrivilegeType.getPrivilegesForType(this.getClass(), instance);
	}

	/**
	 * Builds a grant query for a given GrantObject
	 * @param grantObject
	 * @return A grant query
	 */
	private String buildGrantQuery(GrantObject grantObject) {
		// Clause order is privilege name, optional limit, optional EXCLUDING list, then the ON
		// clause. GrantQuery adds the GRANT keyword, the grantee and any WITH GRANT OPTION.
		StringBuilder grantBuilder = new StringBuilder();
		CharUtil.addWord(grantBuilder, grantObject.getPrivilegeTypeName());
		
		// The limit is written only for limit-type privileges that are not in their no-privilege
		// form, since a negated privilege carries no value.
		if (grantObject.privilegeType.isLimitValueAllowed() && !grantObject.noPrivilegeActive) {
			CharUtil.addWord(grantBuilder, grantObject.limit);
		}
		
		if (grantObject.privilegeType.isColumnExclusionSupported()) 
			addColumnExclusionClause(grantObject, grantBuilder);
		addOnClause(grantObject, grantBuilder);
		// WITH GRANT OPTION is requested only when the grant asks for it and the privilege type
		// supports it; otherwise the flag is ignored.
		GrantQuery query = new GrantQuery(GrantOrRevoke.GRANT, grantBuilder.toString(),
				grantObject.getGranteeName(), grantObject.hasWithGrantOption && grantObject.privilegeType.isWithGrantOptionSupported());
		return query.toString();
	}
	
	/**
	 * Adds the column exclusion clause to a string builder
	 * @param grantObject
	 * @param builder
	 */
	private void addColumnExclusionClause(GrantObject grantObject,
			StringBuilder builder) {
		final String EXCLUDING = "EXCLUDING (";
		
		// A null or empty list adds nothing. This guarantees the builder ends with a comma before
		// setCharAt replaces it.
		if (grantObject.excludedColumns != null && grantObject.excludedColumns.size() > 0) {
			CharUtil.addWord(builder, EXCLUDING);
			for (String excludedColumn : grantObject.excludedColumns)  {
				// For excluded columns a and b the builder gains "EXCLUDING (", then a followed by
				// a comma, then b followed by a comma; the last comma becomes ")".
				builder.append(instance.delimitIdentifier(excludedColumn));
				builder.append(",");
			}				
			
			// Replace the trailing comma with ")"
			builder.setCharAt(builder.length() - 1, ')');
		}
	}

	/**
	 * Returns the object type name applicable for a query given a grantobject
	 * @param grantObject
	 * @return The object type name, or empty for tables and views
	 */
	private String getObjectTypeNameForQuery(GrantObject grantObject) {
		String result = "";
		// Tables and views are named without a type keyword in the ON clause; other object types
		// use their enum constant name.
		if ((grantObject.objectType == GrantObjectType.TABLE) || (grantObject.objectType == GrantObjectType.VIEW)) {
			result = "";
		} else {
			result = grantObject.objectType.name();
		}
		return result;
	}

	/**
	 * Builds a revoke query for a given grant object
	 * @param grantObject
	 * @return revoke query
	 */
	private String buildRevokeQuery(GrantObject grantObject) {			
		// Unlike buildGrantQuery, no limit value is written, so the revoke names only the
		// privilege, the exclusions and the target.
		StringBuilder grantBuilder = new StringBuilder(grantObject.getPrivilegeTypeName());
		if (grantObject.privilegeType.isColumnExclusionSupported()) 
			addColumnExclusionClause(grantObject, grantBuilder);
		addOnClause(grantObject, grantBuilder);
		GrantQuery revokeQuery = new GrantQuery(GrantOrRevoke.REVOKE, grantBuilder.toString(),
				grantObject.getGranteeName(), getRevokePolicy(grantObject));
		return revokeQuery.toString();
	}

	/**
	 * Adds the on clause to the query
	 * @param grantObject
	 * @param builder
	 */
	private void addOnClause(GrantObject grantObject, StringBuilder builder) {
		// Installation-wide grants have no object name, so a fixed ON CURRENT INSTALLATION clause
		// replaces the type and name.
		if (grantObject.objectType == GrantObjectType.CURRENT_INSTALLATION) {
			CharUtil.addWord(builder, "ON CURRENT INSTALLATION");
		} else {
			CharUtil.addWords(builder, "ON", 
					getObjectTypeNameForQuery(grantObject), 
					instance.delimitIdentifier(grantObject.objectName));
		}
	}

	/**
	 * Returns the correct revoke policy to use for generic revoke calls 
	 * @param grantObject 
	 * @return policy to append to standard revoke query
	 */
	private RestrictCascadePolicy getRevokePolicy(GrantObject grantObject) {
		// Database and installation privileges are revoked without a RESTRICT or CASCADE clause,
		// so null is returned for them.
		if (this instanceof DatabaseObject || this instanceof InstallationObject) {
			return null;
		} else {
			switch (grantObject.revokePolicy) {
				case DEFAULT:
					// A DEFAULT policy is made explicit as RESTRICT; any other policy is passed
					// through unchanged.
					return RestrictCascadePolicy.RESTRICT;
				default:
					return grantObject.revokePolicy;
			}
		}
	}

	/**
	 * Builds a REVOKE that removes only the grant option and keeps the privilege itself. It names
	 * the privilege by its enum constant and always writes an ON clause with type and object name.
	 */
	private String buildRevokeWithGrantOptionQuery(GrantObject grantObject) {		
		StringBuilder grantBuilder = new StringBuilder("GRANT OPTION FOR");
		CharUtil.addWords(grantBuilder,
				grantObject.privilegeType.name(),			
				"ON", 
				getObjectTypeNameForQuery(grantObject), 
				instance.delimitIdentifier(grantObject.objectName));
		GrantQuery query = new GrantQuery(
				GrantOrRevoke.REVOKE, grantBuilder.toString(),
				grantObject.getGranteeName(), getRevokePolicy(grantObject));
		return query.toString();
	}
	

	/**
	 * Collects iipermits rows into GrantDTOs. The text of one permit can span several rows, so
	 * rows with the same object, type and permit number are merged into one DTO.
	 */
	private static class GetGrantsQueryHandler extends ListQueryHandler<GrantDTO> {
		/**
		 * Keyed by "name_type_number"; it lives as long as this handler, so each handler instance
		 * should serve a single query.
		 */
		private Map<String, GrantDTO> hashMap = new HashMap<String, GrantDTO>();
		public GetGrantsQueryHandler(List<GrantDTO> l) {
			super(l);
		}

		@Override
		public String getQuery(Object instance) {
			// The argument passed in is the query object itself, and its string form is the SQL
			// text.
			return instance.toString();
		}

		@Override
		public boolean process(IIapi.DataValue[] row, Object args) {
			// Row indexes follow the column order in buildGrantsRetrievalQuery; adding or
			// reordering a column there shifts every index here.
			String objectName = CharUtil.delimRtrim(row[0].value);
			GrantObjectType objectType = GrantObjectType.fromAbbreviationString((String)row[3].value);
			Short permitNumber = (Short)row[7].value;
			String grantText = (String)row[9].value;
			String key = String.format("%1$s_%2$s_%3$s", objectName, objectType, permitNumber);
			GrantDTO existingGrant = hashMap.get(key);
			if (existingGrant != null) {
				// Segments are appended in arrival order. The query sorts by text_sequence, so the
				// full text is rebuilt in sequence.
				existingGrant.textBuilder.append(grantText);			
			} else {
				GrantDTO grant = new GrantDTO();
				grant.object_name = objectName;
				grant.object_owner = CharUtil.rtrim(row[1].value);
				grant.permit_grantor = CharUtil.rtrim(row[2].value);
				grant.object_type = objectType;
				grant.create_date = (String)row[4].value;
				grant.permit_user = CharUtil.rtrim(row[5].value);
				grant.permit_depth = (Short)row[6].value;
				grant.permit_number = permitNumber;
				Long textSequence = (Long)row[8].value;
				grant.textBuilder = new StringBuilder(grantText);
				hashMap.put(key, grant);				
				list.add(grant);
			}
			return true;
		}
	}

	private static SelectQuery buildGrantsRetrievalQuery(InstanceObject instance, GrantObjectRetrievalCriteria criteria) {
		// Sorting by object_name, permit_number and text_sequence keeps each permit's text
		// segments in order for GetGrantsQueryHandler.
		SelectQuery query = new SelectQuery (instance, "iipermits")
		.addSortedColumn("object_name")
		.addColumn("object_owner")
		.addColumn("permit_grantor")
		.addTrimmedColumn("object_type")
		.addTrimmedColumn("create_date")
		.addColumn("permit_user")
		.addColumn("permit_depth")
		.addSortedColumn("permit_number")
		.addSortedColumn("text_sequence")
		.addColumn("text_segment");
		
		// Each filter is added only when its criterion is set; with no criteria, all permits
		// visible in the database are returned.
		if (!CharUtil.isNullOrEmpty(criteria.objectName)) query.addWhereEquals("object_name", criteria.objectName);
		if (!CharUtil.isNullOrEmpty(criteria.objectOwner)) query.addWhereEquals("object_owner", criteria.objectOwner);
		if (criteria.objectType != null) query.addWhereEquals("object_type", criteria.objectType.getAbbreviation());

		return query;
	}

	/**
	 * Maps each iidbpriv row to one DatabaseGrantDTO. Unlike GetGrantsQueryHandler, rows are never
	 * merged.
	 */
	private class GetDatabaseAndGrantsQueryHandler extends ListQueryHandler<DatabaseGrantDTO> {
		public GetDatabaseAndGrantsQueryHandler(List<DatabaseGrantDTO> l) {
			super(l);
		}

		@Override
		public String getQuery(Object instance) {
			return instance.toString();
		}

		@Override
		public boolean process(final IIapi.DataValue[] row, Object args) {
			// These indexes must match the column and expression order in
			// buildDatabaseOrInstallationGrantsRetrievalQuery exactly.
			final int DBNAME_FIELD = 0;
			final int GRANTEE_FIELD = 1;
			final int GRANTEETYPE_FIELD = 2;
			final int CREATE_TABLE_FIELD = 3;
			final int CREATE_PROCEDURE_FIELD = 4;
			final int LOCKMODE_FIELD = 5;
			final int ACCESS_FIELD = 6;
			final int UPDATESYSCAT_FIELD = 7;
			final int DBADMIN_FIELD = 8;
			final int GLOBALUSAGE_FIELD = 9;
			final int QIOLIMIT_FIELD = 10;
			final int QRYIO_DATAACCESS_FIELD = 11;
			final int QROWLIMIT_FIELD = 12;
			final int QRYROW_DATAACCESS_FIELD = 13;
			final int SELECTSYSCAT_FIELD = 14;
			final int TABLESTATS_FIELD = 15;
			final int IDLETIME_FIELD = 16;
			final int IDLETIMELIMIT_FIELD = 17;
			final int CONNECTTIME_FIELD = 18;
			final int CONNECTTIMELIMIT_FIELD = 19;
			final int SESSIONPRIO_FIELD = 20;
			final int SESSIONPRIOLIMIT_FIELD = 21;
			final int QCPU_FIELD = 22;
			final int QCPULIMIT_FIELD = 23;
			final int QCOST_FIELD = 24;
			final int QCOSTLIMIT_FIELD = 25;
			final int QPAGES_FIELD = 26;
			final int QPAGESLIMIT_FIELD = 27;
			final int CREATESEQUENCE_FIELD = 28;

			DatabaseGrantDTO grant = new DatabaseGrantDTO();
			grant.databaseName = (String)row[DBNAME_FIELD].value;
			grant.granteeName = CharUtil.rtrim(row[GRANTEE_FIELD].value);
			grant.granteeType = GranteeType.fromAbbreviatedString((String)row[GRANTEETYPE_FIELD].value);
			// Each flag column holds one character that
			// DatabasePrivilegeMode.fromAbbreviationString turns into a mode; UNSET modes are
			// dropped later by getGrantObjectsFromDTO.
			grant.createTable = DatabasePrivilegeMode.fromAbbreviationString((String)row[CREATE_TABLE_FIELD].value);
			grant.createProcedure = DatabasePrivilegeMode.fromAbbreviationString((String)row[CREATE_PROCEDURE_FIELD].value);
			grant.lockMode = DatabasePrivilegeMode.fromAbbreviationString((String)row[LOCKMODE_FIELD].value);
			grant.access = DatabasePrivilegeMode.fromAbbreviationString((String)row[ACCESS_FIELD].value);
			grant.updateSystemCatalogs = DatabasePrivilegeMode.fromAbbreviationString((String)row[UPDATESYSCAT_FIELD].value);
			grant.dbAdmin = DatabasePrivilegeMode.fromAbbreviationString((String)row[DBADMIN_FIELD].value);
			grant.global_usage = DatabasePrivilegeMode.fromAbbreviationString((String)row[GLOBALUSAGE_FIELD].value);
			// Limit columns are read as Integer and later attached only to privileges whose mode
			// is set.
			grant.queryIOLimit = (Integer)row[QIOLIMIT_FIELD].value;
			grant.queryIO = DatabasePrivilegeMode.fromAbbreviationString((String)row[QRYIO_DATAACCESS_FIELD].value);
			grant.queryRowLimit = (Integer)row[QROWLIMIT_FIELD].value;
			grant.queryRow = DatabasePrivilegeMode.fromAbbreviationString((String)row[QRYROW_DATAACCESS_FIELD].value);
			grant.selectSystemCatalogs = DatabasePrivilegeMode.fromAbbreviationString((String)row[SELECTSYSCAT_FIELD].value);
			grant.tableStatistics = DatabasePrivilegeMode.fromAbbreviationString((String)row[TABLESTATS_FIELD].value);
			grant.idleTime = DatabasePrivilegeMode.fromAbbreviationString((String)row[IDLETIME_FIELD].value);
			grant.idleTimeLimit = (Integer)row[IDLETIMELIMIT_FIELD].value;
			grant.connectionTime = DatabasePrivilegeMode.fromAbbreviationString((String)row[CONNECTTIME_FIELD].value);
			grant.connectionTimeLimit = (Integer)row[CONNECTTIMELIMIT_FIELD].value;
			grant.sessionPriority = DatabasePrivilegeMode.fromAbbreviationString((String)row[SESSIONPRIO_FIELD].value);
			grant.sessionPriorityLimit = (Integer)row[SESSIONPRIOLIMIT_FIELD].value;
			grant.queryCPU = DatabasePrivilegeMode.fromAbbreviationString((String)row[QCPU_FIELD].value);
			grant.queryCPULimit = (Integer)row[QCPULIMIT_FIELD].value;
			grant.queryCost = DatabasePrivilegeMode.fromAbbreviationString((String)row[QCOST_FIELD].value);
			grant.queryCostLimit = (Integer)row[QCOSTLIMIT_FIELD].value;
			grant.queryPage = DatabasePrivilegeMode.fromAbbreviationString((String)row[QPAGES_FIELD].value);
			grant.queryPageLimit = (Integer)row[QPAGESLIMIT_FIELD].value;
			grant.createSequence = DatabasePrivilegeMode.fromAbbreviationString((String)row[CREATESEQUENCE_FIELD].value);
			list.add(grant);		
			return true;
		}
	}

	private static SelectQuery buildDatabaseOrInstallationGrantsRetrievalQuery(InstanceObject instance, GrantObjectRetrievalCriteria criteria) {
		// Each expression yields a one-character code computed from the control and flags columns.
		// Their positions pair with the field constants in
		// GetDatabaseAndGrantsQueryHandler.process, with limit columns placed beside their flags.
		SelectQuery query = new SelectQuery(instance, "iidbpriv")				
		.addTrimmedColumn("dbname")
		.addColumn("grantee")
		.addExpression("char(byteextract(' UGRP', (gtype+2)))")
		.addExpression("char(byteextract('UNY', (mod((control/256),     (2))+mod((flags/    256),(2))+1)))")
		.addExpression("char(byteextract('UNY', (mod((control/512),     (2))+mod((flags/    512),(2))+1)))")
		.addExpression("char(byteextract('UNY', (mod((control/1024),    (2))+mod((flags/   1024),(2))+1)))")			
		.addExpression("char(byteextract('UNY', (mod((control/2048),    (2))+mod((flags/   2048),(2))+1)))")
		.addExpression("char(byteextract('UNY', (mod((control/4096),    (2))+mod((flags/   4096),(2))+1)))")
		.addExpression("char(byteextract('UNY', (mod((control/8192),    (2))+mod((flags/   8192),(2))+1)))")
		.addExpression("char(byteextract('UNY', (mod((control/16384),   (2))+mod((flags/  16384),(2))+1)))")
		.addColumn("qdio_limit")
		.addExpression("char(byteextract('UNY', (mod((control/2),       (2))+mod((flags/      2),(2))+1)))")
		.addColumn("qrow_limit")			
		.addExpression("char(byteextract('UNY', (mod((control),         (2))+mod((flags),        (2))+1)))")
		.addExpression("char(byteextract('UNY', (mod((control/  32768), (2))+mod((flags/  32768),(2))+1)))")
		.addExpression("char(byteextract('UNY', (mod((control/  65536), (2))+mod((flags/  65536),(2))+1)))")
		.addExpression("char(byteextract('UNY', (mod((control/ 131072), (2))+mod((flags/ 131072),(2))+1)))")
		.addColumn("idle_time_limit")
		.addExpression("char(byteextract('UNY', (mod((control/ 262144), (2))+mod((flags/ 262144),(2))+1)))")
		.addColumn("connect_time_limit")
		.addExpression("char(byteextract('UNY', (mod((control/ 524288), (2))+mod((flags/ 524288),(2))+1)))")
		.addColumn("priority_limit")
		.addExpression("char(charextract('UNY', (mod((control/      4), (2))+mod((flags/      4),(2))+1)))")
		.addColumn("qcpu_limit")
		.addExpression("char(charextract('UNY', (mod((control/     16), (2))+mod((flags/     16),(2))+1)))")
		.addColumn("qcost_limit")
		.addExpression("char(charextract('UNY', (mod((control/      8), (2))+mod((flags/      8),(2))+1)))")
		.addColumn("qpage_limit")
		.addExpression("char(charextract('UNY', (mod((control/1048576), (2))+mod((flags/1048576),(2))+1)))");
		// Only a null name skips the filter; any other name, after trimming, becomes an equality
		// test on dbname.
		if (criteria.objectName != null) 
			query.addWhereEquals("dbname", criteria.objectName.trim());
		// Orders results by the first selected column.
		query.addOrderByCol(1);		
		return query;		
	}

	private String getGrantKey(GrantObject grant) {
		// An empty or null user maps to "(public)"; for example, user "u1" with CREATE_TABLE gives
		// "u1#CREATE_TABLE".
		String user = CharUtil.isNullOrEmpty(grant.permitUser) ? "(public)" : grant.permitUser;
		return String.format("%1$s#%2$s", user, grant.privilegeType.name());
	}

	public void setGrantsForObject(List<GrantObject> grants)  {
		// Current grants are indexed by grantee and privilege. Two current grants with the same
		// key collapse to the last one read.
		Map<String, GrantObject> grantMap = new HashMap<String, GrantObject>();		
		for (GrantObject grant : getGrantsForObject()) {
			grantMap.put(getGrantKey(grant), grant);
		}
		// Allow for dependencies -> run all revoke queries first, incase its the new grant they
		// need to revoke
		List<String> queries = new ArrayList<String>();
		// Each desired grant either is new, in which case it is granted, or matches a current
		// grant. A match is compared field by field and removed from the map, so the map ends up
		// holding only the grants to drop.
		for (GrantObject grant : grants) {
			String lookupKey = getGrantKey(grant);						
			if (!grantMap.containsKey(lookupKey)) {
				// If GUI grant doesnt exist as actual grant, do the GRANT
				queries.add(buildGrantQuery(grant));
			} else {
				boolean needsNewGrantQueryExecuting = false;
				GrantObject existingGrant = grantMap.get(lookupKey);
				// Adding the grant option re-issues the GRANT. Removing it issues a REVOKE GRANT
				// OPTION FOR, leaving the privilege in place.
				if (grant.privilegeType.isWithGrantOptionSupported() && 
						grant.hasWithGrantOption != existingGrant.hasWithGrantOption) {
					if (grant.hasWithGrantOption) {
						// The grant option is added by issuing the grant again
						needsNewGrantQueryExecuting = true;
					} else {
						// We need to revoke the appropriate bit
						queries.add(buildRevokeWithGrantOptionQuery(grant));
					}
				} 
				// Skipped when a re-grant is already pending for the grant option, so exclusion
				// changes are not compared in that case.
				if (grant.privilegeType.isColumnExclusionSupported() && !needsNewGrantQueryExecuting){

					List<String> excludedColumns = new ArrayList<String>();

					// Collect up the list of excluded columns
					if (grant.excludedColumns != null) {
						for (String column : grant.excludedColumns) {
							// Comparison ignores case and surrounding spaces. For example, a
							// current list [A] and a desired list [a, b] leave [b] after matching,
							// which forces a re-grant.
							excludedColumns.add(column.toLowerCase().trim());
						}
					}

					// If the list contains an additional column we need to do a grant query
					// Otherwise remove from excludedcolumns						
					if (grantMap.get(lookupKey).excludedColumns != null) {
						for (String column : existingGrant.excludedColumns) {
							column = column.toLowerCase().trim();
							// A column excluded now but missing from the desired list also forces
							// a re-grant.
							if (!excludedColumns.contains(column)) {
								needsNewGrantQueryExecuting = true;
								break;
							} else {
								excludedColumns.remove(column);
							}
						}
					}

					// If we have columns left in the list, we have new columns in our grant -> need to execute new query
					if (!needsNewGrantQueryExecuting && excludedColumns.size() > 0) 
						needsNewGrantQueryExecuting = true;

					// If we need to do a new grant we first need to REVOKE the existing GRANT
					if (needsNewGrantQueryExecuting) {
						// The current grant takes the desired grant's revoke policy, so the revoke
						// before re-granting uses the caller's choice.
						existingGrant.revokePolicy = grant.revokePolicy;
						// Queued before the re-grant that follows, so the old permit is dropped
						// before the new one is issued.
						queries.add(buildRevokeQuery(existingGrant));
					}
				}

				// If the NOPRIVILEGE setting has changed
				if (grant.privilegeType.hasCorrespondingNoPrivilege() &&
						grant.noPrivilegeActive != existingGrant.noPrivilegeActive &&
						!needsNewGrantQueryExecuting) { 
					needsNewGrantQueryExecuting = true;
				} 

				// Has the limit value been changed
				if (grant.privilegeType.isLimitValueAllowed() && 
						grant.limit != existingGrant.limit &&
						!needsNewGrantQueryExecuting)
					needsNewGrantQueryExecuting = true;

				if (needsNewGrantQueryExecuting) 
					queries.add(buildGrantQuery(grant));				

				// Remove the handled grant; the grants left in the map are revoked below
				grantMap.remove(lookupKey);
				existingGrant = null;
			}
		}

		// Revokes of dropped grants go first, then the queued statements in the order they were
		// built. A new grant therefore never precedes a revoke it depends on.
		QueryGroup queryGroup = new QueryGroup(instance, getDatabaseName());
		// Do all revoke queries first
		for (GrantObject grant : grantMap.values()) {
			queryGroup.addQuery(buildRevokeQuery(grant));			
		}		

		// Do all grant queries as required
		for (String query : queries) {
			queryGroup.addQuery(query);
		}

		// Execute appropriate permission queries in batch
		queryGroup.run();
	}

	public List<GrantObject> getGrantsForObject() {
		GrantObjectRetrievalCriteria criteria;		
		// Installation grants use an empty name; every other object filters by its own name.
		if (this instanceof InstallationObject) { 
			criteria = new GrantObjectRetrievalCriteria(""); // Installation grants are retrieved without an object name
		} else { 
			criteria = new GrantObjectRetrievalCriteria(name);
		}
		return getGrantsForObjectByCriteria (criteria);
	}


	/**
	 * Objects that reside in a database need to override this
	 * @return The database this object resides in
	 */
	public String getDatabaseName() {
		// Default for objects outside a database; any grant call on such an object fails here
		// unless the subclass overrides it.
		throw new IIapi.Exception("%object#dbms.override"); 
	}

	/**
	 * Objects that can tell whether they exist on the instance override this
	 * @return Whether this object is defined on the instance
	 */
	public boolean isDefined(InstanceObject instance) {
		// Default that always throws; subclasses that can look themselves up override it.
		throw new IIapi.Exception("%object#dbms.override");
	}

	/**
	 * Generates grant list given the criteria specified.
	 * Handles mapping between DTO's and Object representation
	 * @param criteria
	 * @return Grant objects that represent the permissions stored against this object
	 */
	public List<GrantObject> getGrantsForObjectByCriteria(GrantObjectRetrievalCriteria criteria) {


		List<GrantObject> result = new ArrayList<GrantObject>();

		// Database and installation privileges come from one iidbpriv row per grantee, and each
		// row is split into several grants.
		if (this instanceof DatabaseObject || this instanceof InstallationObject) {
			// Database and installation grants share the same retrieval query
			List<DatabaseGrantDTO> databaseGrantDTOList = new GetDatabaseAndGrantsQueryHandler(null)
			.getObjects(instance,
					buildDatabaseOrInstallationGrantsRetrievalQuery(instance, criteria),
					getDatabaseName(), 
					false);


			// Each row holds several privileges, which become separate grant objects
			for (DatabaseGrantDTO dto : databaseGrantDTOList) {

				// Only privileges whose mode is set become grants, so a row may add zero or many
				// entries.
				for ( GrantObject grant : getGrantObjectsFromDTO(dto)) { 
					result.add(grant);
				}
			}
		} else {
			// Other objects read iipermits, where each merged DTO maps to a single GrantObject.
			List<GrantDTO> grantDTOList = new GetGrantsQueryHandler(null)
			.getObjects(instance, 
					buildGrantsRetrievalQuery(instance,  criteria),
					getDatabaseName(),
					false);

			for (GrantDTO dto : grantDTOList) {
				result.add (new GrantObject(dto, this));
			}
		}
		return result;
	}

	private List<GrantObject> getGrantObjectsFromDTO(DatabaseGrantDTO dto) {
		List<GrantObject> result = new ArrayList<GrantObject>();


		// Each check skips UNSET modes, so createAndConfigureGrant never receives UNSET from here.
		// Limit-type privileges pass their matching limit column; the others pass null.
		if (dto.createTable != DatabasePrivilegeMode.UNSET)	result.add(createAndConfigureGrant(dto.granteeName, dto.granteeType, dto.createTable, PrivilegeType.CREATE_TABLE, null));
		if (dto.createProcedure != DatabasePrivilegeMode.UNSET)	result.add(createAndConfigureGrant(dto.granteeName, dto.granteeType, dto.createProcedure, PrivilegeType.CREATE_PROCEDURE, null));
		if (dto.lockMode != DatabasePrivilegeMode.UNSET) result.add(createAndConfigureGrant(dto.granteeName, dto.granteeType, dto.lockMode, PrivilegeType.LOCKMODE, null));
		if (dto.access != DatabasePrivilegeMode.UNSET)	result.add(createAndConfigureGrant(dto.granteeName, dto.granteeType, dto.access, PrivilegeType.ACCESS, null));							
		if (dto.updateSystemCatalogs != DatabasePrivilegeMode.UNSET)	result.add(createAndConfigureGrant(dto.granteeName, dto.granteeType, dto.updateSystemCatalogs, PrivilegeType.UPDATE_SYSCAT, null));
		if (dto.dbAdmin != DatabasePrivilegeMode.UNSET)	result.add(createAndConfigureGrant(dto.granteeName, dto.granteeType, dto.dbAdmin, PrivilegeType.DB_ADMIN, null));							
		if (dto.queryIO != DatabasePrivilegeMode.UNSET)	result.add(createAndConfigureGrant(dto.granteeName, dto.granteeType, dto.queryIO, PrivilegeType.QUERY_IO_LIMIT, dto.queryIOLimit));
		if (dto.queryRow != DatabasePrivilegeMode.UNSET)  result.add(createAndConfigureGrant(dto.granteeName, dto.granteeType, dto.queryRow, PrivilegeType.QUERY_ROW_LIMIT, dto.queryRowLimit));
		if (dto.selectSystemCatalogs != DatabasePrivilegeMode.UNSET)	result.add(createAndConfigureGrant(dto.granteeName, dto.granteeType, dto.selectSystemCatalogs, PrivilegeType.SELECT_SYSCAT, dto.queryRowLimit));
		if (dto.tableStatistics != DatabasePrivilegeMode.UNSET) result.add(createAndConfigureGrant(dto.granteeName, dto.granteeType, dto.tableStatistics, PrivilegeType.TABLE_STATISTICS, null));
		if (dto.idleTime != DatabasePrivilegeMode.UNSET)  result.add(createAndConfigureGrant(dto.granteeName, dto.granteeType, dto.idleTime, PrivilegeType.IDLE_TIME_LIMIT, dto.idleTimeLimit));
		if (dto.connectionTime != DatabasePrivilegeMode.UNSET) result.add(createAndConfigureGrant(dto.granteeName, dto.granteeType, dto.connectionTime, PrivilegeType.CONNECT_TIME_LIMIT, dto.connectionTimeLimit));
		if (dto.sessionPriority != DatabasePrivilegeMode.UNSET)  result.add(createAndConfigureGrant(dto.granteeName, dto.granteeType, dto.sessionPriority, PrivilegeType.SESSION_PRIORITY, dto.sessionPriorityLimit));							
		if (dto.queryCPU != DatabasePrivilegeMode.UNSET)  result.add(createAndConfigureGrant(dto.granteeName, dto.granteeType, dto.queryCPU, PrivilegeType.QUERY_CPU_LIMIT, dto.queryCPULimit));
		if (dto.queryCost != DatabasePrivilegeMode.UNSET)  result.add(createAndConfigureGrant(dto.granteeName, dto.granteeType, dto.queryCost, PrivilegeType.QUERY_COST_LIMIT, dto.queryCostLimit));
		if (dto.queryPage != DatabasePrivilegeMode.UNSET)  result.add(createAndConfigureGrant(dto.granteeName, dto.granteeType, dto.queryPage, PrivilegeType.QUERY_PAGE_LIMIT, dto.queryPageLimit));		
		if (dto.createSequence != DatabasePrivilegeMode.UNSET) result.add(createAndConfigureGrant(dto.granteeName, dto.granteeType, dto.createSequence, PrivilegeType.CREATE_SEQUENCE, null));

		return result;
	}

	private GrantObject createAndConfigureGrant(
			String granteeName,
			GranteeType granteeType,
			DatabasePrivilegeMode privilegeMode,
			PrivilegeType privilegeType,
			Integer limit) {

		// The grant's target is this object: its type derived from the subclass, its name and its
		// owner.
		GrantObject obj = new GrantObject(instance);
		obj.privilegeType = privilegeType;	
		obj.granteeType = granteeType;
		obj.permitUser = granteeName;
		obj.objectType = GrantObjectType.fromObjectType(getClass());
		obj.objectName = name;
		obj.objectOwner = owner;		
		// YES maps to a plain privilege and NO to its no-privilege form; UNSET is rejected with an
		// exception.
		switch (privilegeMode) {
			case UNSET:
				throw new IIapi.Exception("%object#dbms.noGrantUnset");
			case YES:
				obj.noPrivilegeActive = false;
				break;
			case NO:
				obj.noPrivilegeActive = true;
				break;
		}

		if (privilegeType.isLimitValueAllowed())  {
			// Limit-type privileges need a value, so a null limit throws rather than leaving the
			// field unset.
			if (limit == null) throw new IIapi.Exception("%object#dbms.limitNotNull");
			obj.limit = limit;			
		}
		return obj;		
	}


	/**
	 * Converts object to boolean
	 * @param obj The object to be converted to boolean
	 * @return boolean
	 */
	public static boolean toBoolean(Object obj) {
		// Conversion is delegated entirely to CharUtil.getBooleanValue.
		return CharUtil.getBooleanValue(obj);
	}

	/**
	 * Converts object to boolean
	 * @param obj the object to be converted to boolean	 
	 * @param defaultVal The default result if obj is null or empty
	 * @return boolean
	 */
	public static boolean toBoolean(Object obj, boolean defaultVal) {
		// Null or empty input returns defaultVal instead of being converted.
		if (CharUtil.isNullOrEmpty(obj)) {
			return defaultVal;
		} else {
			return CharUtil.getBooleanValue(obj);
		}
	}

	

}
