/*
 * Lists the users, groups and roles whose access to one database is explicitly allowed or denied.
 * getGrantees queries iidbprivileges for that database's rows with db_access Y or N, and the
 * handler turns each row into a grantee object holding its type and whether access is allowed.
 */
package com.mimerio.object;

import com.mimerio.IIapi;
import com.mimerio.util.CharUtil;

import java.util.List;

/**
 * Represents a grantee with access to a database.
 */
public class DbAccessGranteeObject extends DBMSObject {

	public enum GranteeType {
		USER,
		GROUP,
		ROLE;
	}

	public GranteeType granteeType;

	// true means an allowed grantee privilege (Y), false means disallowed (N)
	public boolean hasAccess;

	public DbAccessGranteeObject() {
		objectTypeName = "grantee";
	}

	/**
	 * Builds a grantee from one row; the grantee's name is stored as its owner too, and the
	 * instance is taken from the database object.
	 */
	private DbAccessGranteeObject(DatabaseObject dbObj, String name, GranteeType granteeType, boolean hasAccess) {
		this();
		ownerObj = dbObj;
		instance = dbObj.instance;
		this.name = name;
		owner = name;
		this.granteeType = granteeType;
		this.hasAccess = hasAccess;
	}

	@Override
	public String toString() {
		return name;
	}

	private static class DbAccessGranteeQueryHandler extends ListQueryHandler<DbAccessGranteeObject> {
		public DbAccessGranteeQueryHandler(List<DbAccessGranteeObject> list) {
			super(list);
		}
		public String getQuery(Object obj) {
			DatabaseObject dbObj = (DatabaseObject)obj;
			return new SelectQuery(dbObj.instance, "iidbprivileges").
				addSortedColumn("grantee_name").addTrimmedColumn("gr_type").addTrimmedColumn("db_access").
				addWhereEquals("database_name", dbObj.getRealName()).
				addWhere("(db_access = 'Y' or db_access = 'N')"). // only explicitly set access
				addOrderByCol(2).toString();
		}
		/**
		 * gr_type G maps to GROUP and R to ROLE; any other code is left as USER.
		 */
		public boolean process(IIapi.DataValue[] data, Object obj) {
			String grantee_name = CharUtil.rtrim(data[0].value);
			String gr_type = (String)data[1].value;
			String db_access = (String)data[2].value;
			GranteeType granteeType = GranteeType.USER;
			if (gr_type.equals("G")) {
				granteeType = GranteeType.GROUP;
			} else if (gr_type.equals("R")) {
				granteeType = GranteeType.ROLE;
			}
			// Only Y counts as access; since the query keeps just Y and N rows, false here means
			// an explicit N.
			boolean hasAccess = db_access.equals("Y");
			list.add(new DbAccessGranteeObject((DatabaseObject)obj, grantee_name, granteeType, hasAccess));
			return true;
		}
	}

	public static List<DbAccessGranteeObject> getGrantees(DatabaseObject dbObj, List<DbAccessGranteeObject> list, boolean refresh) {
		// The query runs in iidbdb rather than in the database itself; dbObj goes along as the
		// object that getQuery and process cast back to a DatabaseObject.
		return new DbAccessGranteeQueryHandler(list).getObjects(dbObj, "iidbdb", refresh);
	}

}
