package mgmtsvr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mimerio.BackupOptions;
import com.mimerio.ConnectionInfo;
import com.mimerio.CopyOptions;
import com.mimerio.CreateDBOptions;
import com.mimerio.DestroyOptions;
import com.mimerio.InfoOptions;
import com.mimerio.OptimizeOptions;
import com.mimerio.RestoreOptions;
import com.mimerio.StatdumpOptions;
import com.mimerio.StopOptions;
import com.mimerio.UtilityOutputHandler;
import com.mimerio.UtilityProcessHandle;
import com.mimerio.VWInfoOptions3;
import com.mimerio.VWLoadOptions3_5;
import com.mimerio.object.InstanceObject;
import com.mimerio.object.vwinfo.TableBlockUse;
import com.mimerio.object.vwinfo.VwInfoOutputParser;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The utilities of the management server stand-in, run through InstanceObject and read with
 * UtilityOutputHandler as the program does.
 */
class UtilitiesTest {
	@TempDir
	Path iiSystem;

	private ManagementServer server;
	private InstanceObject inst;
	private final StringBuilder output = new StringBuilder();

	@BeforeEach
	void connect() throws Exception {
		server = new ManagementServer(iiSystem.toFile(), 0, "II", "INGRES").start();
		ConnectionInfo ci = new ConnectionInfo("localhost:" + server.getPort() + "/II");
		assertEquals(ConnectionInfo.Status.OK, ci.findInstance(true));
		inst = InstanceObject.getInstanceObject(ci);
	}

	@AfterEach
	void shutdown() {
		inst.unloadInstance(true);
		server.shutdown();
	}

	/** @return the exit status of the utility; its output is appended to {@link #output}. */
	private int run(UtilityProcessHandle process) {
		output.setLength(0);
		return new UtilityOutputHandler(inst.getInst(), process, output::append, new UtilityOutputHandler.Options()).showProcessOutput();
	}

	private long sql(String db, String... statements) throws Exception {
		try (Connection c = server.getInstallation().catalog.connect(db); Statement s = c.createStatement()) {
			s.execute("SET SCHEMA \"" + server.getInstallation().owner + "\"");
			for (int i = 0; i < statements.length - 1; i++) {
				s.execute(statements[i]);
			}
			try (ResultSet rs = s.executeQuery(statements[statements.length - 1])) {
				return rs.next() ? rs.getLong(1) : -1;
			}
		}
	}

	private void createdb(String db) {
		assertEquals(0, run(inst.createDatabase(db, new CreateDBOptions())), output::toString);
	}

	@Test
	void restoreBringsBackATableDroppedAfterTheBackup() throws Exception {
		createdb("utdb");
		sql("utdb", "CREATE TABLE kept (id INTEGER)", "INSERT INTO kept VALUES (1), (2)", "SELECT COUNT(*) FROM kept");
		assertEquals(0, run(inst.backupDatabase("utdb", new BackupOptions())), output::toString);
		sql("utdb", "DROP TABLE kept", "SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME = 'kept'");
		assertEquals(0, run(inst.restoreDatabase("utdb", new RestoreOptions())), output::toString);
		assertEquals(2, sql("utdb", "SELECT COUNT(*) FROM kept"));
		assertEquals(0, run(inst.infoDatabase("utdb", new InfoOptions())), output::toString);
		assertTrue(output.toString().matches("(?s).*Checkpoint History for Journal.*\n    \\w{3} .{20} +1 .*ONLINE\n.*"), output::toString);
		assertEquals(0, run(inst.destroyDatabase("utdb", new DestroyOptions())), output::toString);
		assertFalse(server.getInstallation().catalog.exists("utdb"));
	}

	@Test
	void vwloadLoadsTheRowsOfACsvFile() throws Exception {
		createdb("loaddb");
		sql("loaddb", "CREATE TABLE people (id INTEGER, name VARCHAR(20))", "SELECT 0");
		File csv = new File(iiSystem.toFile(), "people.csv");
		Files.writeString(csv.toPath(), "id,name\n1,\"Smith, J\"\n2,Jones\n3,\n");
		VWLoadOptions3_5 options = new VWLoadOptions3_5();
		options.tablename = "people";
		options.filenames = new String[] { csv.getPath() };
		options.fdelim = ",";
		options.quote = "\"";
		options.nullValue = "";
		options.header = true;
		assertEquals(0, run(inst.vwloadDatabase3_5("loaddb", options)), output::toString);
		assertTrue(output.toString().contains("processed 3 records, loaded 3 records, 0 errors"), output::toString);
		assertEquals(3, sql("loaddb", "SELECT COUNT(*) FROM people WHERE name IS NOT NULL OR id = 3"));
	}

	@Test
	void vwloadReportsTheRecordWithAWrongFieldCount() throws Exception {
		createdb("loaddb");
		sql("loaddb", "CREATE TABLE pairs (a INTEGER, b INTEGER)", "SELECT 0");
		File data = new File(iiSystem.toFile(), "pairs.txt");
		Files.writeString(data.toPath(), "1|2\n3\n");
		VWLoadOptions3_5 options = new VWLoadOptions3_5();
		options.tablename = "pairs";
		options.filenames = new String[] { data.getPath() };
		assertNotEquals(0, run(inst.vwloadDatabase3_5("loaddb", options)));
		assertTrue(output.toString().contains("Error in file '" + data.getPath() + "', record 2: wrong number of fields"), output::toString);
		assertEquals(0, sql("loaddb", "SELECT COUNT(*) FROM pairs"));
	}

	@Test
	void utilityOnAMissingDatabaseReportsItsFailure() {
		assertNotEquals(0, run(inst.backupDatabase("nosuchdb", new BackupOptions())));
		assertTrue(output.toString().startsWith("E_US0010 "), output::toString);
	}

	@Test
	void statdumpPrintsTheStatisticsOptimizedbGathered() throws Exception {
		createdb("statdb");
		sql("statdb", "CREATE TABLE t (c INTEGER)", "INSERT INTO t VALUES (1), (1), (2), (NULL)", "SELECT 0");
		assertEquals(0, run(inst.optimizeDatabase("statdb", new OptimizeOptions())), output::toString);
		assertEquals(0, run(inst.statdumpDatabase("statdb", new StatdumpOptions())), output::toString);
		assertTrue(output.toString().contains("4 rows") && output.toString().contains("unique values 2,"), output::toString);
	}

	@Test
	void vwinfoTableBlockUseIsWhatItsParserReads() throws Exception {
		createdb("vwdb");
		sql("vwdb", "CREATE TABLE t (c INTEGER)", "SELECT 0");
		VWInfoOptions3 options = new VWInfoOptions3();
		options.tableBlockUse = true;
		assertEquals(0, run(inst.vwinfoDatabase3("vwdb", options)), output::toString);
		VwInfoOutputParser.Table table = new VwInfoOutputParser().parseOutput(output.toString()).getTable();
		assertEquals("T", new TableBlockUse(table.getData().get(0)).getTableName().toUpperCase());
	}

	@Test
	void copydbWritesCreateAndCopyStatements() throws Exception {
		createdb("copydb");
		sql("copydb", "CREATE TABLE t (c VARCHAR(10) NOT NULL)", "SELECT 0");
		assertEquals(0, run(inst.copyDatabase("copydb", new CopyOptions())), output::toString);
		String copyIn = Files.readString(iiSystem.resolve("ingres/copy/copydb/copy.in"));
		assertTrue(copyIn.matches("(?si).*create table t \\(\n\tc varchar\\(10\\) not null\n\\).*copy table t \\(\\) from .*"), copyIn);
	}

	@Test
	void stoppingAStoppedInstallationFails() {
		assertEquals(0, run(inst.stopIngres(new StopOptions())), output::toString);
		assertNotEquals(0, run(inst.stopIngres(new StopOptions())));
		assertTrue(output.toString().contains("not running"), output::toString);
	}
}
