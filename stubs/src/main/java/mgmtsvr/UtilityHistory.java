// Part of the stand-in for the installation's management server and utilities.
package mgmtsvr;

import com.mimerio.ExtendOptions.Usage;
import com.mimerio.IIapi;
import com.mimerio.object.ClusterDumpHistoryObject;
import com.mimerio.object.DatabaseAccessAttribute;
import com.mimerio.object.DatabaseConfigObject;
import com.mimerio.object.DatabaseExtentSummaryObject;
import com.mimerio.object.DatabaseService;
import com.mimerio.object.DumpCheckpointHistoryObject;
import com.mimerio.object.InfoDbObject;
import com.mimerio.object.InfoDbObject.DscStatusFlags;
import com.mimerio.object.JournalCheckpointHistoryObject;
import com.mimerio.object.JournalDumpHistoryObject;
import com.mimerio.util.IIErrorCode;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;

/**
 * Part of the management server stand-in: each database's configuration, extents, checkpoint
 * history and optimizer statistics, kept in imadb tables whose columns are named like the public
 * fields of the matching classes (DatabaseObject.getDatabaseInfo() reads them). Every row has
 * {@code server} (the installation id) and {@code dbid} (iidatabase.db_id).
 */
class UtilityHistory implements AutoCloseable {
	static final String CONFIG = "ima_database_config";
	static final String EXTENTS = "ima_database_extents";
	static final String DUMP = "ima_dump_checkpoint_history";
	static final String JOURNAL = "ima_journal_checkpoint_history";
	static final String JOURNAL_DUMP = "ima_journal_dump_history";
	static final String CLUSTER_DUMP = "ima_cluster_dump_history";
	static final String STATISTICS = "ima_column_statistics";

	/** The tables and the classes whose public fields are their columns. */
	static final Map<String, Class<?>> TABLES = new LinkedHashMap<String, Class<?>>();
	static {
		TABLES.put(CONFIG, DatabaseConfigObject.class);
		TABLES.put(EXTENTS, DatabaseExtentSummaryObject.class);
		TABLES.put(DUMP, DumpCheckpointHistoryObject.class);
		TABLES.put(JOURNAL, JournalCheckpointHistoryObject.class);
		TABLES.put(JOURNAL_DUMP, JournalDumpHistoryObject.class);
		TABLES.put(CLUSTER_DUMP, ClusterDumpHistoryObject.class);
		TABLES.put(STATISTICS, ColumnStatistics.class);
	}

	/** Extent flags (ima_database_extents.flags_num); data, work and auxiliary work as in iiextend_info. */
	static final int ROOT = 0x01, DATA = 0x02, WORK = 0x04, AUXILIARY_WORK = 0x08, JOURNAL_LOC = 0x10,
		CHECKPOINT = 0x20, DUMP_LOC = 0x40;
	/** Access bit of a database that is always logged (InfoDbObject.DuDatabaseFlag.DU_MUSTLOG). */
	static final int MUSTLOG = 0x1000;
	/** Service bit of a database without X100 tables (InfoDbObject.DuDatabaseFlag.DU_NO_X100). */
	static final int NO_X100 = 0x800000;

	/**
	 * The statistics optimizedb gathers for one column and statdump prints.
	 */
	public static class ColumnStatistics {
		public String server;
		public int dbid;
		public String table_owner;
		public String table_name;
		public String column_name;
		public long row_count;
		public long distinct_values;
		public long null_count;
		public String stat_date;
	}

	final Installation installation;
	private Connection imadb;

	UtilityHistory(Installation installation) throws SQLException {
		this.installation = installation;
		try (Statement s = imadb().createStatement()) {
			for (Map.Entry<String, Class<?>> table : TABLES.entrySet()) {
				s.execute(ddl(table.getKey(), table.getValue()));
			}
		}
	}

	/** @return the connection to imadb, made again when a utility on imadb closed its connections. */
	private Connection imadb() throws SQLException {
		if (imadb == null || imadb.isClosed()) {
			imadb = installation.catalog.connect("imadb");
		}
		return imadb;
	}

	@Override
	public void close() throws SQLException {
		imadb.close();
	}

	/** @return the public instance fields of a row class that are columns. */
	static List<Field> columns(Class<?> cls) {
		List<Field> fields = new ArrayList<Field>();
		for (Field f : cls.getDeclaredFields()) {
			int m = f.getModifiers();
			if (Modifier.isPublic(m) && !Modifier.isStatic(m) && !f.getName().equals("dateInstant")) {
				fields.add(f);
			}
		}
		return fields;
	}

	/** @return the CREATE TABLE statement of a table whose columns are the fields of the class. */
	static String ddl(String table, Class<?> cls) {
		StringJoiner cols = new StringJoiner(", ", "CREATE TABLE IF NOT EXISTS " + table + " (", ")");
		for (Field f : columns(cls)) {
			Class<?> t = f.getType();
			cols.add(f.getName() + (t == String.class ? " VARCHAR" : t == boolean.class ? " BOOLEAN" : t == long.class ? " BIGINT" : " INTEGER"));
		}
		return cols.toString();
	}

	/** @return the date as infodb prints it. */
	static String date(Date date) {
		return new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy", Locale.ENGLISH).format(date);
	}

	/** @return the database's iidatabase.db_id. */
	int dbid(String db) throws SQLException {
		try (Connection c = installation.catalog.connect("iidbdb");
			PreparedStatement ps = c.prepareStatement("SELECT db_id FROM iidatabase WHERE name = ?")) {
			ps.setString(1, db);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					throw new IIapi.Exception(IIErrorCode.II_GE_ERROR, 0, null, String.format("E_US0010 Database '%1$s' does not exist.", db), null);
				}
				return rs.getInt(1);
			}
		}
	}

	<T> List<T> select(Class<T> cls, String table, int dbid, String order) throws SQLException {
		List<T> rows = new ArrayList<T>();
		try (PreparedStatement ps = imadb().prepareStatement("SELECT * FROM " + table + " WHERE server = ? AND dbid = ?"
			+ (order == null ? "" : " ORDER BY " + order))) {
			ps.setString(1, installation.id);
			ps.setInt(2, dbid);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					T row = cls.getDeclaredConstructor().newInstance();
					for (Field f : columns(cls)) {
						f.set(row, f.getType() == String.class ? rs.getString(f.getName()) : f.getType() == boolean.class
							? rs.getBoolean(f.getName()) : f.getType() == long.class ? (Object) rs.getLong(f.getName()) : rs.getInt(f.getName()));
					}
					rows.add(row);
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		return rows;
	}

	void insert(String table, Object row) throws SQLException {
		List<Field> fields = columns(row.getClass());
		StringJoiner names = new StringJoiner(", ", "INSERT INTO " + table + " (", ")");
		StringJoiner marks = new StringJoiner(", ", " VALUES (", ")");
		for (Field f : fields) {
			names.add(f.getName());
			marks.add("?");
		}
		try (PreparedStatement ps = imadb().prepareStatement(names.toString() + marks)) {
			for (int i = 0; i < fields.size(); i++) {
				ps.setObject(i + 1, fields.get(i).get(row));
			}
			ps.executeUpdate();
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Deletes the database's rows of the table that match the condition (null: all of them). */
	void delete(String table, int dbid, String where, Object... args) throws SQLException {
		try (PreparedStatement ps = imadb().prepareStatement("DELETE FROM " + table + " WHERE server = ? AND dbid = ?"
			+ (where == null ? "" : " AND " + where))) {
			ps.setString(1, installation.id);
			ps.setInt(2, dbid);
			for (int i = 0; i < args.length; i++) {
				ps.setObject(i + 3, args[i]);
			}
			ps.executeUpdate();
		}
	}

	/** Deletes every row of the database (destroydb). */
	void remove(int dbid) throws SQLException {
		for (String table : TABLES.keySet()) {
			delete(table, dbid, null);
		}
	}

	/**
	 * @return the database's configuration, first recorded (with its extents) from iidatabase
	 *		   when it has none.
	 */
	DatabaseConfigObject config(String db) throws SQLException {
		int dbid = dbid(db);
		List<DatabaseConfigObject> rows = select(DatabaseConfigObject.class, CONFIG, dbid, null);
		if (!rows.isEmpty()) {
			return rows.get(0);
		}
		DatabaseConfigObject c = new DatabaseConfigObject();
		c.server = installation.id;
		c.dbid = dbid;
		c.dbname = db;
		try (Connection iidbdb = installation.catalog.connect("iidbdb");
			PreparedStatement ps = iidbdb.prepareStatement("SELECT own, access, dbservice FROM iidatabase WHERE name = ?")) {
			ps.setString(1, db);
			try (ResultSet rs = ps.executeQuery()) {
				rs.next();
				c.dbowner = rs.getString(1).trim();
				c.dbaccess_num = rs.getInt(2);
				c.dbservice_num = rs.getInt(3);
			}
		}
		IIapi.VersionInfo version = new IIapi.VersionInfo(installation.version());
		c.version = version.getMajorVersion() << 16 | version.getMinorVersion();
		c.cat_version = version.getMajorVersion() * 100 + version.getMinorVersion();
		c.status_num = DscStatusFlags.DSC_VALID.getValue();
		c.dcb_status = "";
		c.collation = "";
		boolean unicode = (c.dbservice_num & (DatabaseService.UNICODE_TYPES_IN_NORMAL_FORM_C.getValue()
			| DatabaseService.UNICODE_TYPES_IN_NORMAL_FORM_D.getValue())) != 0;
		c.unicode_collation = unicode ? "udefault" : "";
		c.unicode_normalization = !unicode ? "" : (c.dbservice_num & DatabaseService.UNICODE_TYPES_IN_NORMAL_FORM_D.getValue()) != 0 ? "NFD" : "NFC";
		c.x100_supported = (c.dbservice_num & DatabaseService.X100_SUPPORTED.getValue()) != 0;
		c.jnl_block_size = c.dmp_block_size = 16384;
		c.jnl_block_count = c.dmp_block_count = 4;
		c.jnl_max_count = c.dmp_max_count = 512;
		c.jnl_last_la = c.dmp_last_la = "(0,0,0)";
		String[] kinds = { "data", "ckp", "jnl", "dmp", "work" };
		int[] flags = { ROOT | DATA, CHECKPOINT, JOURNAL_LOC, DUMP_LOC, WORK };
		for (int i = 0; i < kinds.length; i++) {
			addExtent(dbid, location(kinds[i], db)[0], flags[i], i == 0 ? installation.catalog.databaseFile(db).getParent() : dir(kinds[i], db).getPath());
		}
		c.extent_count = kinds.length;
		save(c);
		return c;
	}

	/**
	 * @return the name and area of the database's location of a kind (data, ckp, jnl, dmp or
	 *		   work), as iidatabase and iilocations record them.
	 */
	String[] location(String kind, String db) throws SQLException {
		String column = kind.equals("ckp") ? "ckpdev" : kind.equals("jnl") ? "jnldev" : kind.equals("dmp") ? "dmpdev"
			: kind.equals("work") ? "sortdev" : "dbdev";
		try (Connection c = installation.catalog.connect("iidbdb"); PreparedStatement ps = c.prepareStatement("SELECT d." + column
			+ ", l.location_area FROM iidatabase d LEFT JOIN iilocations l ON l.location_name = d." + column + " WHERE d.name = ?")) {
			ps.setString(1, db);
			try (ResultSet rs = ps.executeQuery()) {
				rs.next();
				return new String[] { rs.getString(1).trim(), rs.getString(2) == null ? installation.dir.getPath() : rs.getString(2).trim() };
			}
		}
	}

	/** @return the directory of a kind (ckp, jnl, dmp, work) of the database: {@code <area>/ingres/<kind>/default/<db>}. */
	File dir(String kind, String db) throws SQLException {
		return new File(location(kind, db)[1], "ingres/" + kind + "/default/" + db);
	}

	void addExtent(int dbid, String location, int flags, String path) throws SQLException {
		DatabaseExtentSummaryObject e = new DatabaseExtentSummaryObject();
		e.server = installation.id;
		e.dbid = dbid;
		e.flags_num = flags;
		StringJoiner names = new StringJoiner(",");
		String[] flagNames = { "ROOT", "DATA", "WORK", "AUXILIARY_WORK", "JOURNAL", "CHECKPOINT", "DUMP" };
		for (int i = 0; i < flagNames.length; i++) {
			if ((flags & 1 << i) != 0) {
				names.add(flagNames[i]);
			}
		}
		e.flags = names.toString();
		e.location = location;
		e.path = path;
		e.path_length = path.length();
		insert(EXTENTS, e);
	}

	/** @return the extent flag of a location usage. */
	static int flag(Usage usage) {
		switch (usage) {
		case DATA:
			return DATA;
		case WORK:
			return WORK;
		case AUXILIARY_WORK:
			return AUXILIARY_WORK;
		case JOURNAL:
			return JOURNAL_LOC;
		case CHECKPOINT:
			return CHECKPOINT;
		default:
			return DUMP_LOC;
		}
	}

	/**
	 * Records the configuration, its status, access and service texts made from its flags.
	 */
	void save(DatabaseConfigObject c) throws SQLException {
		StringJoiner status = new StringJoiner(",");
		for (DscStatusFlags f : DscStatusFlags.getEnumSet(c.status_num)) {
			status.add(f.getName());
		}
		c.status = status.toString();
		c.inconsistent = (c.status_num & DscStatusFlags.DSC_VALID.getValue()) == 0;
		StringJoiner access = new StringJoiner(",");
		for (DatabaseAccessAttribute a : DatabaseAccessAttribute.getEnumSet(c.dbaccess_num)) {
			access.add(a.name());
		}
		if ((c.dbaccess_num & MUSTLOG) != 0) {
			access.add("MUSTLOG");
		}
		c.dbaccess = access.toString();
		StringJoiner service = new StringJoiner(",");
		for (DatabaseService s : DatabaseService.getEnumSet(c.dbservice_num)) {
			service.add(s.name());
		}
		if ((c.dbservice_num & NO_X100) != 0) {
			service.add("NO_X100");
		}
		c.dbservice = service.toString();
		delete(CONFIG, c.dbid, null);
		insert(CONFIG, c);
	}

	List<JournalCheckpointHistoryObject> checkpoints(int dbid) throws SQLException {
		return select(JournalCheckpointHistoryObject.class, JOURNAL, dbid, "sequence");
	}

	/**
	 * Records a checkpoint in the journal history, and an online one in the dump history too.
	 */
	void addCheckpoint(DatabaseConfigObject c, int sequence, String mode, boolean online) throws SQLException {
		JournalCheckpointHistoryObject j = new JournalCheckpointHistoryObject();
		j.server = installation.id;
		j.dbid = c.dbid;
		j.sequence = sequence;
		j.date = date(new Date());
		boolean journaled = (c.status_num & DscStatusFlags.DSC_JOURNAL.getValue()) != 0;
		j.first_jnl = j.last_jnl = journaled ? c.jnl_fileseq : 0;
		j.valid = 1;
		j.mode = mode;
		insert(JOURNAL, j);
		if (online) {
			DumpCheckpointHistoryObject d = new DumpCheckpointHistoryObject();
			d.server = installation.id;
			d.dbid = c.dbid;
			d.sequence = sequence;
			d.date = j.date;
			d.first_dmp = d.last_dmp = c.dmp_filseq;
			d.valid = 1;
			d.mode = mode;
			insert(DUMP, d);
		}
	}

	/** Forgets a checkpoint in both histories. */
	void removeCheckpoint(int dbid, int sequence) throws SQLException {
		delete(JOURNAL, dbid, "sequence = ?", sequence);
		delete(DUMP, dbid, "sequence = ?", sequence);
	}

	/**
	 * @return the infodb information of the database; with a checkpoint number (not -1) only that
	 *		   checkpoint's history.
	 */
	InfoDbObject info(String db, int checkpoint) throws SQLException {
		InfoDbObject info = new InfoDbObject();
		info.config = config(db);
		int dbid = info.config.dbid;
		info.extents = select(DatabaseExtentSummaryObject.class, EXTENTS, dbid, null);
		info.journalCheckpointHistory = checkpoints(dbid);
		info.dumpCheckpointHistory = select(DumpCheckpointHistoryObject.class, DUMP, dbid, "sequence");
		info.journalDumpHistory = select(JournalDumpHistoryObject.class, JOURNAL_DUMP, dbid, null);
		info.clusterDumpHistory = select(ClusterDumpHistoryObject.class, CLUSTER_DUMP, dbid, null);
		if (checkpoint != -1) {
			info.journalCheckpointHistory.removeIf(h -> h.sequence != checkpoint);
			info.dumpCheckpointHistory.removeIf(h -> h.sequence != checkpoint);
		}
		return info;
	}
}
