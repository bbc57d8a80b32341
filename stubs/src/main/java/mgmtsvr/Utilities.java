// Part of the stand-in for the installation's management server and utilities.
package mgmtsvr;

import com.mimerio.AlterOptions;
import com.mimerio.BackupOptions;
import com.mimerio.CopyOptions;
import com.mimerio.CreateDBOptions;
import com.mimerio.CreateDBOptions4;
import com.mimerio.DestroyOptions;
import com.mimerio.ExtendOptions;
import com.mimerio.IIapi;
import com.mimerio.InfoOptions;
import com.mimerio.IngresServer;
import com.mimerio.OptimizeOptions;
import com.mimerio.RestoreOptions;
import com.mimerio.StartOptions;
import com.mimerio.StatdumpOptions;
import com.mimerio.StopOptions;
import com.mimerio.SysmodOptions;
import com.mimerio.UnloadOptions;
import com.mimerio.UsermodOptions;
import com.mimerio.UtilityProcessHandle;
import com.mimerio.VWInfoOptions;
import com.mimerio.VWInfoOptions3;
import com.mimerio.VWLoadOptions;
import com.mimerio.VWLoadOptions3;
import com.mimerio.VWLoadOptions3_5;
import com.mimerio.VerifyOptions;
import com.mimerio.object.DatabaseAccessAttribute;
import com.mimerio.object.DatabaseConfigObject;
import com.mimerio.object.DatabaseService;
import com.mimerio.object.InfoDbObject;
import com.mimerio.object.InfoDbObject.DscStatusFlags;
import com.mimerio.object.JournalCheckpointHistoryObject;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.StringJoiner;
import java.util.TreeSet;
import java.util.regex.Pattern;

/**
 * Part of the management server stand-in: the installation's utilities (IIapi UT* functions),
 * each computed from its options on a process of {@link Processes}, whose output lines and exit
 * status the client reads with UTreadProcessOutput and UTgetProcessExitStatus. A utility on a
 * database that does not exist reports E_US0010 and exits with status 1; on one that exists it
 * first records the database's configuration (see {@link UtilityHistory}) if it has none.
 */
public class Utilities {
	private static final Pattern DB_NAME = Pattern.compile("[a-z][a-z0-9_]{0,31}");
	private static final int JOURNAL = DscStatusFlags.DSC_JOURNAL.getValue();
	private static final int JOURNAL_DISABLED = DscStatusFlags.DSC_DISABLE_JOURNAL.getValue();
	private static final int NOMVCC = DscStatusFlags.DSC_NOMVCC.getValue();

	private final Session session;
	private final Installation installation;

	Utilities(Session session) {
		this.session = session;
		this.installation = session.installation;
	}

	/** The work of a utility on an existing database (its name in lower case). */
	private interface DatabaseWork {
		int run(String db, Processes.Proc out) throws Exception;
	}

	private UtilityProcessHandle start(String name, Processes.Work work) {
		return installation.processes.start(name, work);
	}

	private UtilityProcessHandle start(String name, String database, DatabaseWork work) {
		return start(name, out -> {
			String db = lower(database);
			if (!installation.catalog.exists(db)) {
				out.println("E_US0010 Database '%1$s' does not exist.", database);
				return 1;
			}
			try (UtilityHistory h = history()) {
				h.config(db);
			}
			return work.run(db, out);
		});
	}

	private static String lower(String name) {
		return name == null ? "" : name.trim().toLowerCase(Locale.ROOT);
	}

	/** @return the effective user: the one given, else the session's. */
	private String user(String effUser) {
		return effUser == null || effUser.isEmpty() ? session.user() : effUser;
	}

	private UtilityHistory history() throws SQLException {
		return new UtilityHistory(installation);
	}

	/** Runs an update in iidbdb. */
	private void iidbdb(String sql, Object... args) throws SQLException {
		try (Connection c = installation.catalog.connect("iidbdb"); PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) {
				ps.setObject(i + 1, args[i]);
			}
			ps.executeUpdate();
		}
	}

	/** @return the checkpoint file of a sequence. */
	private static File checkpoint(UtilityHistory h, String db, int sequence) throws SQLException {
		return new File(h.dir("ckp", db), String.format("c%1$04d001.ckp", sequence));
	}

	// ---- processes ----

	public String UTreadProcessOutput(UtilityProcessHandle process, boolean block) throws InterruptedException {
		return installation.processes.read(process, block);
	}

	public int UTgetProcessExitStatus(UtilityProcessHandle process) throws InterruptedException {
		return installation.processes.exitStatus(process);
	}

	public void UTkillProcess(UtilityProcessHandle process) {
		installation.processes.kill(process);
	}

	// ---- ingstart and ingstop ----

	public UtilityProcessHandle UTstartIngres(StartOptions options) {
		return start("ingstart", out -> {
			for (String line : installation.servers.start(options.server)) {
				out.println(line);
			}
			return 0;
		});
	}

	/**
	 * Stops the servers; stopping an installation (or server class) that is not running fails.
	 */
	public UtilityProcessHandle UTstopIngres(StopOptions options) {
		return start("ingstop", out -> {
			boolean running = false;
			for (IngresServer server : options.server == null ? IngresServer.values() : new IngresServer[] { options.server }) {
				running |= installation.servers.isRunning(server);
			}
			if (!running) {
				out.println(options.server == null ? "Ingres installation %1$s is not running." : "No %2$s server of installation %1$s is running.",
					installation.id, options.server);
				return 1;
			}
			for (String line : installation.servers.stop(options.server, options.connectId)) {
				out.println(line);
			}
			return 0;
		});
	}

	// ---- createdb and destroydb ----

	public UtilityProcessHandle UTcreateDatabase(String database, CreateDBOptions options) {
		return UTcreateDatabase4(database, new CreateDBOptions4(options));
	}

	/**
	 * Creates the database owned by the effective user, and records its configuration and
	 * extents from the options.
	 */
	public UtilityProcessHandle UTcreateDatabase4(String database, CreateDBOptions4 o) {
		return start("createdb", out -> {
			String db = lower(database);
			if (!DB_NAME.matcher(db).matches()) {
				out.println("E_DU3000 '%1$s' is not a valid database name.", database);
				return 1;
			}
			if (installation.catalog.exists(db)) {
				out.println("E_DU5008 Database '%1$s' already exists.", db);
				return 1;
			}
			String owner = user(o.effUser);
			out.println("Creating database '%1$s' . . .", db);
			out.println("");
			out.println("  Owner: %1$s", owner);
			String[][] honoured = { { "Server class", o.serverClass == null ? null : o.serverClass.getName() },
				{ "Coordinator database", o.cdbname }, { "Data location", o.databaseLoc }, { "Checkpoint location", o.checkpointLoc },
				{ "Journal location", o.journalLoc }, { "Dump location", o.dumpLoc }, { "Work location", o.workLoc },
				{ "HDFS location", o.hdfsLoc }, { "Read-only from", o.readOnlyLoc },
				{ "Front-end catalogs", o.catalogProducts == null || o.catalogProducts.isEmpty() ? null : o.catalogProducts.toString() },
				{ "Unicode", o.unicode ? (o.normalization == 1 ? "enabled, normalization NFD" : "enabled, normalization NFC") : "not enabled" },
				{ "Collation", o.collationName }, { "Page size", o.pageSize == 0 ? null : Integer.toString(o.pageSize) },
				{ "Access", o.privateDB ? "private" : null }, { "Always logged", o.alwaysLogged ? "yes" : null },
				{ "X100 tables", o.noX100Tables ? "not allowed" : null }, { "Encryption", o.password == null ? null : "with passphrase" } };
			for (String[] option : honoured) {
				if (option[1] != null && !option[1].isEmpty()) {
					out.println("  %1$s: %2$s", option[0], option[1]);
				}
			}
			out.println("");
			String[] locations = { o.databaseLoc, o.checkpointLoc, o.journalLoc, o.dumpLoc, o.workLoc };
			for (int i = 0; i < locations.length; i++) {
				locations[i] = locations[i] == null || locations[i].isEmpty() ? null : lower(locations[i]);
				if (locations[i] != null && areaOf(locations[i]) == null) {
					out.println("E_US0A01 Location '%1$s' does not exist.", locations[i]);
					return 1;
				}
			}
			installation.catalog.createDatabase(db, owner);
			out.println("  Creating DBMS System Catalogs . . .");
			int service = (o.unicode ? DatabaseService.UNICODE_TYPES_IN_NORMAL_FORM_C.getValue() : 0)
				| (o.unicode && o.normalization == 1 ? DatabaseService.UNICODE_TYPES_IN_NORMAL_FORM_D.getValue() : 0)
				| (o.noX100Tables ? UtilityHistory.NO_X100 : installation.type != IIapi.InstallType.INGRES ? DatabaseService.X100_SUPPORTED.getValue() : 0);
			int access = (o.privateDB ? 0 : DatabaseAccessAttribute.GLOBALLY_ACCESSIBLE.getValue()) | (o.alwaysLogged ? UtilityHistory.MUSTLOG : 0);
			StringBuilder update = new StringBuilder("UPDATE iidatabase SET access = BITOR(BITAND(access, CAST(? AS INTEGER)), CAST(? AS INTEGER)), dbservice = ?");
			for (String column : new String[] { "dbdev", "ckpdev", "jnldev", "dmpdev", "sortdev" }) {
				update.append(", ").append(column).append(" = COALESCE(CAST(? AS VARCHAR), ").append(column).append(')');
			}
			iidbdb(update + " WHERE name = ?", ~(DatabaseAccessAttribute.GLOBALLY_ACCESSIBLE.getValue() | UtilityHistory.MUSTLOG), access, service,
				locations[0], locations[1], locations[2], locations[3], locations[4], db);
			try (UtilityHistory h = history()) {
				DatabaseConfigObject c = h.config(db);
				c.collation = o.collationName == null ? "" : o.collationName;
				h.save(c);
			}
			out.println("  Modifying DBMS System Catalogs . . .");
			out.println("");
			out.println("Creation of database '%1$s' completed successfully.", db);
			return 0;
		});
	}

	/**
	 * Destroys the database with its checkpoints and history; only its owner or the installation
	 * owner may.
	 */
	public UtilityProcessHandle UTdestroyDatabase(String database, DestroyOptions o) {
		return start("destroydb", database, (db, out) -> {
			String user = user(o.effUser);
			try (UtilityHistory h = history()) {
				DatabaseConfigObject c = h.config(db);
				if (!user.equals(c.dbowner) && !user.equals(installation.owner)) {
					out.println("E_US0002 User '%1$s' is not the owner of database '%2$s'.", user, db);
					return 1;
				}
				out.println("Destroying database '%1$s' . . .", db);
				List<File> dirs = new ArrayList<File>();
				for (String kind : new String[] { "ckp", "jnl", "dmp", "work" }) {
					dirs.add(h.dir(kind, db));
				}
				h.remove(c.dbid);
				installation.catalog.destroyDatabase(db);
				for (File dir : dirs) {
					for (File f : dir.listFiles() == null ? new File[0] : dir.listFiles()) {
						f.delete();
					}
					dir.delete();
				}
			}
			out.println("Destruction of database '%1$s' completed successfully.", db);
			return 0;
		});
	}

	// ---- ckpdb, rollforwarddb and alterdb ----

	/**
	 * Checkpoints the database: copies its file to the next checkpoint file c<NNNN>001.ckp of
	 * {@code <area>/ingres/ckp/default/<db>} (the area of its checkpoint location, II_SYSTEM by
	 * default) and records it in the checkpoint history; a table checkpoint is a whole copy too.
	 */
	public UtilityProcessHandle UTbackupDatabase(String database, BackupOptions o) {
		return start("ckpdb", database, (db, out) -> {
			if (o.enableJournaling && o.disableJournaling) {
				out.println("E_DM1019 Journaling can't be enabled and disabled at once.");
				return 1;
			}
			try (UtilityHistory h = history()) {
				DatabaseConfigObject c = h.config(db);
				String tables = "";
				if (o.tableNames != null && o.tableNames.length > 0) {
					try (Connection conn = installation.catalog.connect(db)) {
						if (UtilityTables.choose(UtilityTables.tables(conn, false), o.tableNames, null, out) == null) {
							return 1;
						}
					}
					tables = " TABLE " + String.join(",", o.tableNames);
				}
				int sequence = c.jnl_ckp_count + 1;
				File file = checkpoint(h, db, sequence);
				out.println("Beginning checkpoint of database '%1$s'%2$s, sequence %3$d . . .", db, tables.toLowerCase(Locale.ROOT), sequence);
				file.getParentFile().mkdirs();
				installation.catalog.closeConnections(db);
				out.check();
				Files.copy(installation.catalog.databaseFile(db).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
				if (o.verbose) {
					out.println("  Copied %1$s to %2$s, %3$d bytes", installation.catalog.databaseFile(db), file, file.length());
				}
				if (o.enableJournaling) {
					c.status_num = c.status_num & ~JOURNAL_DISABLED | JOURNAL;
					c.jnl_first_seq = sequence;
					out.println("  Journaling enabled.");
				} else if (o.disableJournaling) {
					c.status_num &= ~JOURNAL;
					c.jnl_first_seq = 0;
					out.println("  Journaling disabled.");
				}
				if ((c.status_num & JOURNAL) != 0) {
					c.jnl_fileseq++;
				}
				c.jnl_ckp_count = c.jnl_checkpoint = sequence;
				if (!o.lockDatabase) {
					c.dmp_ckp_count = c.dmp_checkpoint = sequence;
				}
				h.addCheckpoint(c, sequence, (o.lockDatabase ? "OFFLINE" : "ONLINE") + tables, !o.lockDatabase);
				if (o.destroyAllPrevious) {
					for (JournalCheckpointHistoryObject old : h.checkpoints(c.dbid)) {
						if (old.sequence < sequence) {
							checkpoint(h, db, old.sequence).delete();
							h.removeCheckpoint(c.dbid, old.sequence);
							out.println("  Checkpoint sequence %1$d deleted.", old.sequence);
						}
					}
				}
				h.save(c);
			}
			out.println("Checkpoint of database '%1$s' completed successfully.", db);
			return 0;
		});
	}

	/**
	 * Rolls the database forward: copies the checkpoint chosen (the latest valid one with -1) back
	 * over its file. There are no journal records to apply after it.
	 */
	public UtilityProcessHandle UTrestoreDatabase(String database, RestoreOptions o) {
		return start("rollforwarddb", database, (db, out) -> {
			try (UtilityHistory h = history()) {
				DatabaseConfigObject c = h.config(db);
				if (!o.useCheckpoint) {
					out.println("Database '%1$s' is current: there are no journal records to apply.", db);
					return 0;
				}
				JournalCheckpointHistoryObject ckp = null;
				for (JournalCheckpointHistoryObject x : h.checkpoints(c.dbid)) {
					if (x.valid != 0 && (o.checkpointNumber == -1 || x.sequence == o.checkpointNumber)) {
						ckp = x;
					}
				}
				if (ckp == null || !checkpoint(h, db, ckp.sequence).exists()) {
					out.println("E_DM1305 No valid checkpoint%1$s of database '%2$s' was found.",
						o.checkpointNumber == -1 ? "" : " with sequence " + o.checkpointNumber, db);
					return 1;
				}
				File file = checkpoint(h, db, ckp.sequence);
				long start = System.currentTimeMillis();
				out.println("Beginning rollforward of database '%1$s' from checkpoint sequence %2$d . . .", db, ckp.sequence);
				if (o.tableNames != null && o.tableNames.length > 0) {
					out.println("  Tables %1$s are restored with the whole checkpoint.", String.join(", ", o.tableNames));
				}
				installation.catalog.closeConnections(db);
				out.check();
				Files.copy(file.toPath(), installation.catalog.databaseFile(db).toPath(), StandardCopyOption.REPLACE_EXISTING);
				if (o.verbose) {
					out.println("  Copied %1$s to %2$s", file, installation.catalog.databaseFile(db));
				}
				if (o.useJournal && (c.status_num & JOURNAL) != 0) {
					out.println("  No journal records to apply after checkpoint sequence %1$d.", ckp.sequence);
				}
				if (o.printStatistics) {
					out.println("  %1$d bytes restored in %2$d ms.", file.length(), System.currentTimeMillis() - start);
				}
			}
			out.println("Rollforward of database '%1$s' completed successfully.", db);
			return 0;
		});
	}

	/**
	 * Alters the database's configuration: journaling, journal blocks, MVCC, mustlog, Unicode
	 * normalization, and deletes checkpoints (oldest, invalid, beyond the number to keep).
	 */
	public UtilityProcessHandle UTalterDatabase(String database, AlterOptions o) {
		return start("alterdb", database, (db, out) -> {
			if ((o.enableMVCC && o.disableMVCC) || (o.enableMustlog && o.disableMustlog)) {
				out.println("E_DM1019 Conflicting alterdb flags: a setting can't be enabled and disabled at once.");
				return 1;
			}
			if (o.journalBlockSize != 0 && (o.journalBlockSize < 4096 || o.journalBlockSize > 65536 || Integer.bitCount(o.journalBlockSize) != 1)) {
				out.println("E_DM1046 Journal block size %1$d is invalid: it must be 4096, 8192, 16384, 32768 or 65536.", o.journalBlockSize);
				return 1;
			}
			try (UtilityHistory h = history()) {
				DatabaseConfigObject c = h.config(db);
				List<String> changes = new ArrayList<String>();
				if (o.disableJournaling) {
					c.status_num = c.status_num & ~JOURNAL | JOURNAL_DISABLED;
					c.jnl_first_seq = 0;
					changes.add("Journaling disabled.");
				}
				if (o.nextJournalFile) {
					c.jnl_fileseq++;
					c.jnl_block = 0;
					changes.add("Journal file sequence is now " + c.jnl_fileseq + ".");
				}
				if (o.initJournalBlocks != null) {
					c.jnl_block_count = o.initJournalBlocks;
					changes.add("Initial journal size is now " + c.jnl_block_count + " blocks.");
				}
				if (o.targetJournalBlocks != null) {
					c.jnl_max_count = o.targetJournalBlocks;
					changes.add("Target journal size is now " + c.jnl_max_count + " blocks.");
				}
				if (o.journalBlockSize != 0) {
					c.jnl_block_size = o.journalBlockSize;
					changes.add("Journal block size is now " + c.jnl_block_size + ".");
				}
				if (o.enableMVCC || o.disableMVCC) {
					c.status_num = o.disableMVCC ? c.status_num | NOMVCC : c.status_num & ~NOMVCC;
					changes.add("MVCC " + (o.disableMVCC ? "disabled." : "enabled."));
				}
				if (o.enableMustlog || o.disableMustlog) {
					c.dbaccess_num = o.enableMustlog ? c.dbaccess_num | UtilityHistory.MUSTLOG : c.dbaccess_num & ~UtilityHistory.MUSTLOG;
					iidbdb("UPDATE iidatabase SET access = ? WHERE name = ?", c.dbaccess_num, db);
					changes.add("Mustlog " + (o.enableMustlog ? "enabled." : "disabled."));
				}
				if (o.normalization != null) {
					int nfd = DatabaseService.UNICODE_TYPES_IN_NORMAL_FORM_D.getValue();
					c.dbservice_num = (c.dbservice_num & ~nfd | DatabaseService.UNICODE_TYPES_IN_NORMAL_FORM_C.getValue())
						| (o.normalization == AlterOptions.NormalizationForm.D ? nfd : 0);
					c.unicode_normalization = "NF" + o.normalization;
					if (o.unicodeCollationName != null) {
						c.unicode_collation = o.unicodeCollationName;
					}
					iidbdb("UPDATE iidatabase SET dbservice = ? WHERE name = ?", c.dbservice_num, db);
					changes.add("Unicode normalization is now " + c.unicode_normalization + ".");
				}
				List<JournalCheckpointHistoryObject> ckps = h.checkpoints(c.dbid);
				TreeSet<Integer> gone = new TreeSet<Integer>();
				for (JournalCheckpointHistoryObject x : ckps) {
					if (o.deleteInvalidCheckpoints && (x.valid == 0 || !checkpoint(h, db, x.sequence).exists())) {
						gone.add(x.sequence);
					}
				}
				if (o.deleteOldestCheckpoint && !ckps.isEmpty()) {
					gone.add(ckps.get(0).sequence);
				}
				for (int i = 0; o.keep != null && i < ckps.size() - o.keep; i++) {
					gone.add(ckps.get(i).sequence);
				}
				for (int sequence : gone) {
					checkpoint(h, db, sequence).delete();
					h.removeCheckpoint(c.dbid, sequence);
					changes.add("Checkpoint sequence " + sequence + " deleted.");
				}
				h.save(c);
				for (String change : changes) {
					out.println("  %1$s", change);
				}
				if (o.verbose) {
					out.println("  Journal: sequence %1$d, block size %2$d, initial size %3$d, target size %4$d.", c.jnl_fileseq, c.jnl_block_size,
						c.jnl_block_count, c.jnl_max_count);
				}
			}
			out.println("Alterdb of database '%1$s' completed successfully.", db);
			return 0;
		});
	}

	// ---- extenddb and infodb ----

	/**
	 * Creates the location (with an area directory) or alters its usages, then extends the
	 * databases to it (recorded in iiextend_info and the database's extents).
	 */
	public UtilityProcessHandle UTextendDatabase(String database, ExtendOptions o) {
		return start("extenddb", out -> {
			String location = lower(o.location);
			if (location.isEmpty()) {
				out.println("E_US0A00 No location was given.");
				return 1;
			}
			int flags = 0;
			StringJoiner usages = new StringJoiner(",");
			for (ExtendOptions.Usage usage : o.locationUsages == null ? Collections.<ExtendOptions.Usage>emptySet() : o.locationUsages) {
				flags |= UtilityHistory.flag(usage);
				usages.add(usage.name());
			}
			Object[] usage = { yn(flags, UtilityHistory.DATA), yn(flags, UtilityHistory.JOURNAL_LOC), yn(flags, UtilityHistory.CHECKPOINT),
				yn(flags, UtilityHistory.WORK), yn(flags, UtilityHistory.DUMP_LOC), yn(flags, UtilityHistory.AUXILIARY_WORK), location };
			String area = areaOf(location);
			if (area == null && o.areaDirectory != null && !o.areaDirectory.isEmpty()) {
				area = o.areaDirectory;
				new File(area, "ingres/data/default").mkdirs();
				Object[] row = Arrays.copyOf(usage, 9);
				row[7] = area;
				row[8] = Math.max(o.rawPct, 0);
				iidbdb("INSERT INTO iilocations (data_usage, jrnl_usage, ckpt_usage, work_usage, dump_usage, awork_usage, location_name, "
					+ "location_area, raw_pct) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", row);
				out.println("Location '%1$s' created on area '%2$s' for %3$s.", location, area, usages);
			} else if (area == null) {
				out.println("E_US0A01 Location '%1$s' does not exist.", location);
				return 1;
			} else if (o.alter) {
				iidbdb("UPDATE iilocations SET data_usage = ?, jrnl_usage = ?, ckpt_usage = ?, work_usage = ?, dump_usage = ?, awork_usage = ? "
					+ "WHERE location_name = ?", usage);
				out.println("Usages of location '%1$s' changed to %2$s.", location, usages);
			}
			List<String> dbs = o.noDB ? Collections.<String>emptyList() : o.dbnames != null && o.dbnames.length > 0 ? Arrays.asList(o.dbnames)
				: database == null || database.isEmpty() ? Collections.<String>emptyList() : Collections.singletonList(database);
			int status = 0;
			try (UtilityHistory h = history()) {
				for (String name : dbs) {
					String db = lower(name);
					if (!installation.catalog.exists(db)) {
						out.println("E_US0010 Database '%1$s' does not exist.", name);
						status = 1;
						continue;
					}
					DatabaseConfigObject c = h.config(db);
					if (h.select(com.mimerio.object.DatabaseExtentSummaryObject.class, UtilityHistory.EXTENTS, c.dbid, null).stream()
						.anyMatch(e -> e.location.equals(location))) {
						out.println("E_DM0189 Database '%1$s' is already extended to location '%2$s'.", db, location);
						status = 1;
						continue;
					}
					File path = new File(area, "ingres/data/default/" + db);
					path.mkdirs();
					h.addExtent(c.dbid, location, flags, path.getPath());
					c.extent_count++;
					h.save(c);
					iidbdb("INSERT INTO iiextend (location_name, database_name, status, raw_start, raw_blocks) VALUES (?, ?, ?, 0, 0)",
						location, db, flags & (UtilityHistory.DATA | UtilityHistory.WORK | UtilityHistory.AUXILIARY_WORK) | 1);
					out.println("Database '%1$s' extended to location '%2$s'.", db, location);
				}
			}
			return status;
		});
	}

	private static String yn(int flags, int flag) {
		return (flags & flag) != 0 ? "Y" : "N";
	}

	/** @return the area of a location, or null when there is no such location. */
	private String areaOf(String location) throws SQLException {
		try (Connection c = installation.catalog.connect("iidbdb");
			PreparedStatement ps = c.prepareStatement("SELECT location_area FROM iilocations WHERE location_name = ?")) {
			ps.setString(1, location);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1).trim() : null;
			}
		}
	}

	/**
	 * Reports the database's configuration, journal, dump, checkpoint history and extents in the
	 * layout of InfoDbObject.infoDB(); a checkpoint number limits the history to it.
	 */
	public UtilityProcessHandle UTinfoDatabase(String database, InfoOptions o) {
		return start("infodb", database, (db, out) -> {
			try (UtilityHistory h = history()) {
				InfoDbObject info = h.info(db, o.checkpointNumber);
				if (o.checkpointNumber != -1 && info.journalCheckpointHistory.isEmpty()) {
					out.println("E_DM1305 Database '%1$s' has no checkpoint with sequence %2$d.", db, o.checkpointNumber);
					return 1;
				}
				try (Connection c = installation.catalog.connect(db)) {
					info.config.last_table_id = (int) UtilityTables.count(c, "SELECT COALESCE(MAX(reltid), 0) FROM \"$ingres\".ii_objects");
				}
				for (String line : info.infoDB().split("\n")) {
					out.println(line);
				}
			}
			return 0;
		});
	}

	// ---- optimizedb, statdump, sysmod, usermod, verifydb ----

	public UtilityProcessHandle UToptimizeDatabase(String database, OptimizeOptions o) {
		return start("optimizedb", database, (db, out) -> {
			try (UtilityHistory h = history(); Connection c = installation.catalog.connect(db)) {
				return UtilityTables.optimize(h, h.config(db), c, o, out);
			}
		});
	}

	public UtilityProcessHandle UTstatdumpDatabase(String database, StatdumpOptions o) {
		return start("statdump", database, (db, out) -> {
			try (UtilityHistory h = history()) {
				return UtilityTables.statdump(h, h.config(db), o, out);
			}
		});
	}

	public UtilityProcessHandle UTsysmodDatabase(String database, SysmodOptions o) {
		return start("sysmod", database, (db, out) -> {
			out.println("Sysmod of database '%1$s'%2$s . . .", db, o.catalogProducts == null || o.catalogProducts.isEmpty() ? ""
				: " with the catalogs of " + o.catalogProducts);
			try (Connection c = installation.catalog.connect(db)) {
				if (UtilityTables.modify(c, true, o.tables, o.newPageSize > 0 ? " to page size " + o.newPageSize : "", out) != 0) {
					return 1;
				}
			}
			out.println("Sysmod of database '%1$s' completed successfully.", db);
			return 0;
		});
	}

	public UtilityProcessHandle UTusermodDatabase(String database, UsermodOptions o) {
		return start("usermod", database, (db, out) -> {
			out.println("Usermod of database '%1$s' for user '%2$s' . . .", db, user(o.effUser));
			try (Connection c = installation.catalog.connect(db)) {
				if (UtilityTables.modify(c, false, o.tables, o.online ? " online" : "", out) != 0) {
					return 1;
				}
			}
			out.println("Usermod of database '%1$s' completed successfully.", db);
			return 0;
		});
	}

	/**
	 * Verifies the databases of the scope (the one named, those of its owner, or all) with the
	 * operation given; in REPORT mode it only reports what RUN would repair. Lines also go to
	 * the log file (by default iivdb.log in II_CONFIG) unless noLog.
	 */
	public UtilityProcessHandle UTverifyDatabase(String database, VerifyOptions o) {
		return start("verifydb", out -> {
			List<String> dbs = new ArrayList<String>();
			String owner = null;
			try (Connection c = installation.catalog.connect("iidbdb"); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("SELECT name, own FROM iidatabase ORDER BY name")) {
				while (rs.next()) {
					String name = rs.getString(1).trim();
					if (name.equals(lower(database))) {
						owner = rs.getString(2).trim();
					}
					dbs.add(name + "\t" + rs.getString(2).trim());
				}
			}
			if (o.scope != VerifyOptions.Scope.INSTALLATION && owner == null) {
				out.println("E_US0010 Database '%1$s' does not exist.", database);
				return 1;
			}
			String dba = o.effUser != null && !o.effUser.isEmpty() ? o.effUser : owner;
			int status = 0;
			try (PrintWriter log = o.noLog ? null : new PrintWriter(new FileWriter(o.logfile != null && !o.logfile.isEmpty() ? new File(o.logfile)
				: new File(installation.filesDir(), "iivdb.log"), true))) {
				Processes.Proc report = new Processes.Proc() {
					@Override
					synchronized void println(String format, Object... args) {
						out.println(format, args);
						if (log != null) {
							log.println(args.length == 0 ? format : String.format(format, args));
						}
					}
				};
				report.println("verifydb: mode %1$s, scope %2$s, operation %3$s", o.mode, o.scope, o.operation);
				for (String entry : dbs) {
					String[] db = entry.split("\t");
					if (o.scope == VerifyOptions.Scope.DBNAME && !db[0].equals(lower(database))
						|| o.scope == VerifyOptions.Scope.DBA && !db[1].equals(dba)) {
						continue;
					}
					out.check();
					status |= verify(db[0], o, report);
				}
			}
			return status;
		});
	}

	private int verify(String db, VerifyOptions o, Processes.Proc out) throws Exception {
		boolean run = o.mode != VerifyOptions.Mode.REPORT;
		try (Connection c = installation.catalog.connect(db); Statement s = c.createStatement()) {
			switch (o.operation) {
			case ACCESSCHECK:
				out.println("Database '%1$s' is accessible: %2$d tables.", db, UtilityTables.tables(c, false).size());
				return 0;
			case DBMS_CATALOGS:
				for (String[] t : UtilityTables.tables(c, true)) {
					long rows = UtilityTables.count(c, "SELECT COUNT(*) FROM " + UtilityTables.quote(t));
					if (o.verbose) {
						out.println("  Catalog %1$s: %2$d rows", UtilityTables.name(t), rows);
					}
				}
				out.println("The system catalogs of database '%1$s' are consistent.", db);
				return 0;
			case TABLE:
			case XTABLE:
			case DROP_TABLE:
				List<String[]> tables = UtilityTables.choose(UtilityTables.tables(c, false), o.tablenames, null, out);
				if (tables == null || o.tablenames == null || o.tablenames.length == 0) {
					out.println(tables == null ? "E_US0AC1 verifydb: a table operation needs existing tables." : "E_US0AC1 verifydb: no table was named.");
					return 1;
				}
				for (String[] t : tables) {
					if (o.operation == VerifyOptions.Operation.DROP_TABLE) {
						if (run) {
							s.execute("DROP TABLE " + UtilityTables.quote(t) + " CASCADE");
						}
						out.println(run ? "Table '%1$s' of database '%2$s' dropped." : "Table '%1$s' of database '%2$s' would be dropped.", UtilityTables.name(t), db);
						continue;
					}
					long rows = UtilityTables.count(c, "SELECT COUNT(*) FROM " + UtilityTables.quote(t));
					out.println("Table '%1$s' of database '%2$s' is consistent: %3$d rows.", UtilityTables.name(t), db, rows);
					for (String[] col : o.operation == VerifyOptions.Operation.XTABLE ? UtilityTables.columns(c, t) : Collections.<String[]>emptyList()) {
						long values = UtilityTables.count(c, "SELECT COUNT(" + UtilityTables.id(col[0]) + ") FROM " + UtilityTables.quote(t));
						if (col[2].equals("NO") && values != rows) {
							out.println("E_DM9C8B Column '%1$s' holds %2$d nulls though it is not nullable.", col[0], rows - values);
							return 1;
						}
						if (o.verbose) {
							out.println("  column %1$s %2$s: %3$d values", col[0], col[1], values);
						}
					}
				}
				return 0;
			case PURGE:
			case TEMP_PURGE:
			case EXPIRED_PURGE:
				File work = new File(installation.dir, "ingres/work/default/" + db);
				File[] files = o.operation == VerifyOptions.Operation.EXPIRED_PURGE || work.listFiles() == null ? new File[0] : work.listFiles();
				for (File f : files) {
					if (run) {
						f.delete();
					}
					out.println(run ? "Purged %1$s" : "Would purge %1$s", f);
				}
				out.println("%1$d %2$s files found for database '%3$s'.", files.length,
					o.operation == VerifyOptions.Operation.EXPIRED_PURGE ? "expired table" : "temporary", db);
				return 0;
			case FORCE_CONSISTENT:
				try (UtilityHistory h = history()) {
					DatabaseConfigObject cfg = h.config(db);
					if (run) {
						cfg.status_num |= DscStatusFlags.DSC_VALID.getValue();
						h.save(cfg);
					}
					out.println(run ? "Database '%1$s' marked consistent." : "Database '%1$s' would be marked consistent (status %2$s).", db, cfg.status);
				}
				return 0;
			default:
				out.println("E_US0A02 Database '%1$s' is not a distributed database.", db);
				return 1;
			}
		}
	}

	// ---- copydb and unloaddb ----

	/** Writes copy.out and copy.in for the database's tables into {@code <II_SYSTEM>/ingres/copy/<db>}. */
	public UtilityProcessHandle UTcopyDatabase(String database, CopyOptions o) {
		// The CopyOptions argument is never read here, so every call writes the same scripts for
		// all the database's tables whatever options are passed, unlike the real copydb, which
		// acts on the options it is given.
		return start("copydb", database, (db, out) -> scripts(db, false, out));
	}

	/** Writes unload.ing and reload.ing for the database's tables into {@code <II_SYSTEM>/ingres/unload/<db>}. */
	public UtilityProcessHandle UTunloadDatabase(String database, UnloadOptions o) {
		// The UnloadOptions argument is likewise ignored: every call writes the same scripts for
		// all tables, unlike the real unloaddb, which acts on the options it is given.
		return start("unloaddb", database, (db, out) -> scripts(db, true, out));
	}

	private int scripts(String db, boolean unload, Processes.Proc out) throws Exception {
		File dir = new File(installation.dir, "ingres/" + (unload ? "unload/" : "copy/") + db);
		out.println("%1$s of database '%2$s' into %3$s . . .", unload ? "Unloaddb" : "Copydb", db, dir);
		try (Connection c = installation.catalog.connect(db)) {
			return UtilityTables.scripts(dir, db, c, unload, out);
		}
	}

	// ---- vwload and vwinfo ----

	public UtilityProcessHandle UTvwLoad(String database, VWLoadOptions options) {
		return UTvwLoad3_5(database, new VWLoadOptions3_5(options));
	}

	public UtilityProcessHandle UTvwLoad3(String database, VWLoadOptions3 options) {
		return UTvwLoad3_5(database, new VWLoadOptions3_5(options));
	}

	public UtilityProcessHandle UTvwLoad3_5(String database, VWLoadOptions3_5 options) {
		return start("vwload", database, (db, out) -> UtilityLoad.load(installation, db, options, out));
	}

	public UtilityProcessHandle UTvwinfoDatabase(String database, VWInfoOptions options) {
		return vwinfo(database, options, false);
	}

	public UtilityProcessHandle UTvwinfoDatabase3(String database, VWInfoOptions3 options) {
		return vwinfo(database, new VWInfoOptions(options), options.perTablePdtUse);
	}

	private UtilityProcessHandle vwinfo(String database, VWInfoOptions options, boolean pdtUse) {
		return start("vwinfo", database, (db, out) -> {
			try (Connection c = installation.catalog.connect(db)) {
				return UtilityTables.vwinfo(installation, db, c, options, pdtUse, out);
			}
		});
	}
}
