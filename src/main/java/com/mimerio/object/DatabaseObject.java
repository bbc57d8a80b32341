package com.mimerio.object;

import com.mimerio.AlterOptions;
import com.mimerio.BackupOptions;
import com.mimerio.CopyOptions;
import com.mimerio.DestroyOptions;
import com.mimerio.ExtendOptions;
import com.mimerio.IIapi;
import com.mimerio.OptimizeOptions;
import com.mimerio.RestoreOptions;
import com.mimerio.StatdumpOptions;
import com.mimerio.SysmodOptions;
import com.mimerio.UnloadOptions;
import com.mimerio.UsermodOptions;
import com.mimerio.UtilityProcessHandle;
import com.mimerio.VWLoadOptions;
import com.mimerio.VWLoadOptions3;
import com.mimerio.VWLoadOptions3_5;
import com.mimerio.VerifyOptions;
import com.mimerio.query.QueryHandler;
import com.mimerio.util.CharUtil;
import com.mimerio.util.Intl;
import com.mimerio.util.Logging;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * A database of an instance, as listed in iidbdb's iidatabase catalog. The lists of the objects
 * it holds are null until their loader has run.
 */
public class DatabaseObject extends DBMSObject {

	/** The page sizes offered for a new database; index 0, the default, passes no page size. */
	public static final List<String> databasePageSizes = Arrays.asList(
		Intl.getString("object#pageSize.default"), "2048", "4096", "8192", "16384", "32768", "65536");

	/** The Unicode normalization forms offered for a new database; index 0 is the default. */
	public static final List<String> databaseNormalizationValues = Arrays.asList("NFC", "NFD");

	/** A letter, then letters, digits or underscores: 32 characters at most. */
	private static final Pattern DB_NAME_PATTERN = Pattern.compile("[A-Za-z][A-Za-z0-9_]{0,31}");

	/** Nonzero for a distributed (Star) database: its DISTRIBUTED service bit. */
	public int starFlags;
	public int dbID;
	public String workLocation;
	public String dumpLocation;
	public String checkpointLocation;
	public String journalLocation;
	public String dataLocation;

	private int access;
	private int services;
	private Boolean geometryColumnsViewExists = null;
	private EnumSet<IngresProductCatalog> catalogs = null;

	public List<TableObject> tablesList = null;
	public List<ViewObject> viewsList = null;
	public List<DbAccessGranteeObject> granteesList = null;
	public List<SecurityAlarmObject> alarmsList = null;
	public List<ProcedureObject> proceduresList = null;
	public List<OwnerObject> ownersList = null;
	public List<SequenceObject> sequencesList = null;
	public List<DbEventObject> dbeventsList = null;
	public List<SynonymObject> synonymsList = null;
	public List<ExtentObject> extentsList = null;

	public DatabaseObject(InstanceObject instance, String name) {
		objectTypeName = "database";
		this.instance = instance;
		this.name = name;
	}

	/**
	 * Reads iidatabase rows. With a database name it reads only that row, into the DatabaseObject
	 * passed to the query; without one it makes a DatabaseObject of every row.
	 */
	private static class DatabaseQueryHandler extends ListQueryHandler<DatabaseObject> {
		private final String dbName;

		public DatabaseQueryHandler(String dbName) {
			super(null);
			this.dbName = dbName;
		}

		@Override
		public String getQuery(Object obj) {
			// The column order must match the index reads in process().
			SelectQuery query = new SelectQuery(currentInstance, "iidatabase")
				.addSortedColumn("name")
				.addColumn("own")
				.addColumn("dbdev")
				.addColumn("ckpdev")
				.addColumn("jnldev")
				.addColumn("sortdev")
				.addColumn("dmpdev")
				.addColumn("access")
				.addColumn("dbservice")
				.addColumn("db_id");
			if (dbName != null) {
				query.addWhere("name = ~V");
			}
			return query.toString();
		}

		@Override
		public QueryHandler.QueryParameters getQueryParameters(Object obj) {
			if (dbName == null) {
				return null;
			}
			return new QueryHandler.QueryParameters(
				new IIapi.Descriptor[] { new IIapi.Descriptor((short)20, false, dbName.length(), (short)4, null) },
				new IIapi.DataValue[] { new IIapi.DataValue(dbName) });
		}

		@Override
		public boolean process(IIapi.DataValue[] row, Object obj) {
			DatabaseObject db = (dbName == null) ? new DatabaseObject(currentInstance, CharUtil.rtrim(row[0].value)) : (DatabaseObject)obj;
			db.owner = CharUtil.rtrim(row[1].value);
			db.dataLocation = CharUtil.rtrim(row[2].value);
			db.checkpointLocation = CharUtil.rtrim(row[3].value);
			db.journalLocation = CharUtil.rtrim(row[4].value);
			db.workLocation = CharUtil.rtrim(row[5].value);
			db.dumpLocation = CharUtil.rtrim(row[6].value);
			db.access = (Integer)row[7].value;
			db.services = (Integer)row[8].value;
			db.dbID = (Integer)row[9].value;
			db.starFlags = db.services & DatabaseService.DISTRIBUTED.getValue();
			db.sysObj = db.hasSysObjName();
			list.add(db);
			return true;
		}
	}

	/** Reads the front-end product names from the database's ii_client_dict_info. */
	private static class ClientQueryHandler extends ListQueryHandler<String> {
		public ClientQueryHandler() {
			super(null);
		}

		@Override
		public String getQuery(Object obj) {
			return new SelectQuery(currentInstance, "ii_client_dict_info").addColumn("client_name").toString();
		}

		@Override
		public boolean process(IIapi.DataValue[] row, Object obj) {
			list.add(CharUtil.rtrim(row[0].value));
			return true;
		}
	}

	/**
	 * Reads every database of the instance from iidbdb, and notes on the instance whether imadb
	 * is one of them.
	 *
	 * @return the databases by name, in name order.
	 */
	public static Map<String, DatabaseObject> getDatabases(InstanceObject instance) {
		Map<String, DatabaseObject> dbs = new TreeMap<String, DatabaseObject>();
		for (DatabaseObject db : new DatabaseQueryHandler(null).getObjects(instance, instance, "iidbdb", false)) {
			dbs.put(db.name, db);
		}
		instance.setImadbExists(dbs.containsKey("imadb"));
		Logging.Debug("DatabaseObject.getDatabases: %1$d databases", dbs.size());
		return dbs;
	}

	/** @return true if the name is a valid database name; see DB_NAME_PATTERN. */
	public static boolean checkDBName(String name) {
		return name != null && DB_NAME_PATTERN.matcher(name).matches();
	}

	/** @return true if iidatabase lists the name (database names are stored in lower case). */
	public static boolean databaseExists(String name, InstanceObject instance) {
		String dbName = name.trim().toLowerCase();
		return !new DatabaseQueryHandler(dbName)
			.getObjects(instance, new DatabaseObject(instance, dbName), "iidbdb", false).isEmpty();
	}

	public String getName() {
		return name;
	}

	/**
	 * A database is named without its owner: the dialogs pass this text to the utilities as the
	 * database name and match it against {@link #getName()}.
	 */
	@Override
	public String toString() {
		return instance.delimitIdentifier(name);
	}

	/** @return the name to connect with and to match in the catalogs. */
	public String getRealName() {
		return name;
	}

	/** Database grants are kept in, and changed through, iidbdb. */
	@Override
	public String getDatabaseName() {
		return "iidbdb";
	}

	public boolean isDistributed() {
		return starFlags != 0;
	}

	/** @return true if the database has the $ingres geometry_columns view (read once). */
	public boolean getGeometryColumnsViewExists() {
		if (geometryColumnsViewExists == null) {
			geometryColumnsViewExists = TableObject.systemTablesExist(new String[] { "geometry_columns" }, this);
		}
		return geometryColumnsViewExists;
	}

	/**
	 * Reads this database's iidatabase row again (services, access, locations), then loads or
	 * refreshes its extents.
	 */
	public EnumSet<DatabaseService> getDatabaseServices() {
		new DatabaseQueryHandler(name).getObjects(instance, this, "iidbdb", false);
		getExtents(extentsList != null);
		return DatabaseService.getEnumSet(services);
	}

	public boolean hasDatabaseService(DatabaseService service) {
		return (services & service.getValue()) != 0;
	}

	/** PRIVATE, which has no bit of its own, means not GLOBALLY_ACCESSIBLE. */
	public boolean hasDatabaseAccessAttribute(DatabaseAccessAttribute attribute) {
		if (attribute == DatabaseAccessAttribute.PRIVATE) {
			return (access & DatabaseAccessAttribute.GLOBALLY_ACCESSIBLE.getValue()) == 0;
		}
		return (access & attribute.getValue()) != 0;
	}

	/**
	 * Tells whether the front-end catalogs of a product are in the database. They are read once,
	 * from ii_client_dict_info when the database has it.
	 */
	public boolean hasDatabaseCatalog(IngresProductCatalog catalog) {
		if (catalogs == null) {
			catalogs = EnumSet.noneOf(IngresProductCatalog.class);
			if (TableObject.systemTablesExist(new String[] { "ii_client_dict_info" }, this)) {
				for (String client : new ClientQueryHandler().getObjects(instance, this, getRealName(), false)) {
					IngresProductCatalog product = IngresProductCatalog.fromString(client);
					if (product != null) {
						catalogs.add(product);
					}
				}
			}
		}
		return catalogs.contains(catalog);
	}

	/**
	 * Reads imadb rows of one database into objects of a class whose public int, String and
	 * boolean fields are named as the table's columns.
	 */
	private static class InfoQueryHandler<T> extends ListQueryHandler<T> {
		private final Class<T> cls;
		private final String table;
		private final int dbID;
		private final List<Field> fields = new java.util.ArrayList<Field>();

		public InfoQueryHandler(Class<T> cls, String table, int dbID) {
			super(null);
			this.cls = cls;
			this.table = table;
			this.dbID = dbID;
			for (Field f : cls.getFields()) {
				if (!Modifier.isStatic(f.getModifiers())
					&& (f.getType() == int.class || f.getType() == String.class || f.getType() == boolean.class)) {
					fields.add(f);
				}
			}
		}

		@Override
		public String getQuery(Object obj) {
			SelectQuery query = new SelectQuery(currentInstance, table);
			for (Field f : fields) {
				if (f.getName().equals("sequence")) {
					query.addSortedColumn(f.getName());
				} else {
					query.addColumn(f.getName());
				}
			}
			return query.addWhere("dbid = ~V").toString();
		}

		@Override
		public QueryHandler.QueryParameters getQueryParameters(Object obj) {
			return new QueryHandler.QueryParameters(
				new IIapi.Descriptor[] { new IIapi.Descriptor((short)30, false, 4, (short)4, null) },
				new IIapi.DataValue[] { new IIapi.DataValue(dbID) });
		}

		@Override
		public boolean process(IIapi.DataValue[] row, Object obj) {
			try {
				T item = cls.getDeclaredConstructor().newInstance();
				for (int i = 0; i < fields.size(); i++) {
					Object value = row[i].value;
					if (value != null) {
						fields.get(i).set(item, value instanceof String ? CharUtil.rtrim(value) : value);
					}
				}
				list.add(item);
			} catch (ReflectiveOperationException e) {
				throw new IIapi.Exception(e.toString());
			}
			return true;
		}
	}

	/**
	 * @return the database's configuration, extents and histories as imadb holds them, or null
	 *         when the instance has no imadb or imadb has no configuration for the database.
	 */
	public InfoDbObject getDatabaseInfo() {
		if (!instance.getImadbExists()) {
			return null;
		}
		List<DatabaseConfigObject> config = new InfoQueryHandler<DatabaseConfigObject>(DatabaseConfigObject.class,
			"ima_database_config", dbID).getObjects(instance, "imadb", false);
		if (config.isEmpty()) {
			return null;
		}
		InfoDbObject info = new InfoDbObject();
		info.config = config.get(0);
		info.extents = new InfoQueryHandler<DatabaseExtentSummaryObject>(DatabaseExtentSummaryObject.class,
			"ima_database_extents", dbID).getObjects(instance, "imadb", false);
		info.dumpCheckpointHistory = new InfoQueryHandler<DumpCheckpointHistoryObject>(DumpCheckpointHistoryObject.class,
			"ima_dump_checkpoint_history", dbID).getObjects(instance, "imadb", false);
		info.journalCheckpointHistory = new InfoQueryHandler<JournalCheckpointHistoryObject>(
			JournalCheckpointHistoryObject.class, "ima_journal_checkpoint_history", dbID).getObjects(instance, "imadb", false);
		info.journalDumpHistory = new InfoQueryHandler<JournalDumpHistoryObject>(JournalDumpHistoryObject.class,
			"ima_journal_dump_history", dbID).getObjects(instance, "imadb", false);
		info.clusterDumpHistory = new InfoQueryHandler<ClusterDumpHistoryObject>(ClusterDumpHistoryObject.class,
			"ima_cluster_dump_history", dbID).getObjects(instance, "imadb", false);
		return info;
	}

	public void getTables(boolean reload) {
		tablesList = TableObject.getTables(this, tablesList, reload);
	}

	public void getViews(boolean reload) {
		viewsList = ViewObject.getViews(this, viewsList, reload);
	}

	public void getGrantees(boolean reload) {
		granteesList = DbAccessGranteeObject.getGrantees(this, granteesList, reload);
	}

	public void getAlarms(boolean reload) {
		alarmsList = SecurityAlarmObject.getAlarms(this, alarmsList, reload);
	}

	public void getProcedures(boolean reload) {
		proceduresList = ProcedureObject.getProcedures(this, proceduresList, reload);
	}

	public void getOwners(boolean reload) {
		ownersList = OwnerObject.getOwners(this, ownersList, reload);
	}

	public void getSequences(boolean reload) {
		sequencesList = SequenceObject.getSequences(this, sequencesList, reload);
	}

	public void getDbEvents(boolean reload) {
		dbeventsList = DbEventObject.getDbEvents(this, dbeventsList, reload);
	}

	public void getSynonyms(boolean reload) {
		synonymsList = SynonymObject.getSynonyms(this, synonymsList, reload);
	}

	public void getExtents(boolean reload) {
		extentsList = ExtentObject.getExtents(this, extentsList, reload);
	}

	public UtilityProcessHandle alter(AlterOptions options) {
		return instance.alterDatabase(name, options);
	}

	public UtilityProcessHandle backup(BackupOptions options) {
		return instance.backupDatabase(name, options);
	}

	public UtilityProcessHandle copy(CopyOptions options) {
		return instance.copyDatabase(name, options);
	}

	public UtilityProcessHandle destroy(DestroyOptions options) {
		return instance.destroyDatabase(name, options);
	}

	public UtilityProcessHandle extend(ExtendOptions options) {
		return instance.extendDatabase(name, options);
	}

	public UtilityProcessHandle optimize(OptimizeOptions options) {
		return instance.optimizeDatabase(name, options);
	}

	public UtilityProcessHandle restore(RestoreOptions options) {
		return instance.restoreDatabase(name, options);
	}

	public UtilityProcessHandle statdump(StatdumpOptions options) {
		return instance.statdumpDatabase(name, options);
	}

	public UtilityProcessHandle sysmod(SysmodOptions options) {
		return instance.sysmodDatabase(name, options);
	}

	public UtilityProcessHandle unload(UnloadOptions options) {
		return instance.unloadDatabase(name, options);
	}

	public UtilityProcessHandle usermod(UsermodOptions options) {
		return instance.usermodDatabase(name, options);
	}

	public UtilityProcessHandle verify(VerifyOptions options) {
		return instance.verifyDatabase(name, options);
	}

	public UtilityProcessHandle vwload(VWLoadOptions options) {
		return instance.vwloadDatabase(name, options);
	}

	public UtilityProcessHandle vwload3(VWLoadOptions3 options) {
		return instance.vwloadDatabase3(name, options);
	}

	public UtilityProcessHandle vwload3_5(VWLoadOptions3_5 options) {
		return instance.vwloadDatabase3_5(name, options);
	}
}
