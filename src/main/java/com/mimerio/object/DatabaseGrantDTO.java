/*
 * Public-field record of one database privilege grant to a grantee. Each privilege is a
 * DatabasePrivilegeMode, and several have an int partner holding a limit, such as queryRow with
 * queryRowLimit or idleTime with idleTimeLimit. No defaults are set, so mode fields start null
 * rather than UNSET, and limits start at 0.
 */
package com.mimerio.object;

public class DatabaseGrantDTO {

	public String databaseName;
	public String granteeName;
	public GranteeType granteeType;
	public DatabasePrivilegeMode createTable;
	public DatabasePrivilegeMode createProcedure;
	public DatabasePrivilegeMode lockMode;
	public DatabasePrivilegeMode access;
	public DatabasePrivilegeMode updateSystemCatalogs;
	public DatabasePrivilegeMode dbAdmin;
	public DatabasePrivilegeMode global_usage;
	public int queryIOLimit;
	public DatabasePrivilegeMode queryIO;
	public int queryRowLimit;
	public DatabasePrivilegeMode queryRow;
	public DatabasePrivilegeMode selectSystemCatalogs;
	public DatabasePrivilegeMode tableStatistics;
	public DatabasePrivilegeMode idleTime;
	public int idleTimeLimit;
	public DatabasePrivilegeMode connectionTime;
	public int connectionTimeLimit;
	public DatabasePrivilegeMode sessionPriority;
	public int sessionPriorityLimit;
	public DatabasePrivilegeMode queryCPU;
	public int queryCPULimit;
	public DatabasePrivilegeMode queryCost;
	public int queryCostLimit;
	public DatabasePrivilegeMode queryPage;
	public int queryPageLimit;
	public DatabasePrivilegeMode createSequence;

}
