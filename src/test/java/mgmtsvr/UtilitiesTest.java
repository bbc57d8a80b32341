/*
 * Each test starts a fresh server over a temporary directory, runs a utility through the connected
 * InstanceObject, and checks its exit status and captured output. The sql helper prepares data by
 * talking to the server's catalog directly. The vwinfo test feeds the captured text through the
 * same parser the program uses.
 */
package mgmtsvr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mimerio.BackupOptions;
import com.mimerio.ConnectionInfo;
import com.mimerio.CreateDBOptions;
import com.mimerio.UtilityOutputHandler;
import com.mimerio.UtilityProcessHandle;
import com.mimerio.VWInfoOptions3;
import com.mimerio.object.InstanceObject;
import com.mimerio.object.vwinfo.TableBlockUse;
import com.mimerio.object.vwinfo.VwInfoOutputParser;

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
	/**
	 * The buffer is shared by every run in a test; run clears it first, so it only holds the
	 * latest utility's output.
	 */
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
		// The handler streams the process output into the buffer and returns once the utility's
		// exit status is known.
		return new UtilityOutputHandler(inst.getInst(), process, output::append, new UtilityOutputHandler.Options()).showProcessOutput();
	}

	/**
	 * Runs every statement but the last, then returns the first column of the last query's first
	 * row, or -1 when it returns no row.
	 */
	private long sql(String db, String... statements) throws Exception {
		try (Connection c = server.getInstallation().catalog.connect(db); Statement s = c.createStatement()) {
			// Unqualified names are created in the installation owner's schema, which the
			// utilities then see as the owner's objects.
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
		// The message supplier shows the utility's output only when the check fails.
		assertEquals(0, run(inst.createDatabase(db, new CreateDBOptions())), output::toString);
	}

	@Test
	void utilityOnAMissingDatabaseReportsItsFailure() {
		assertNotEquals(0, run(inst.backupDatabase("nosuchdb", new BackupOptions())));
		// A missing database fails with the E_US0010 message that Catalog.connect raises.
		assertTrue(output.toString().startsWith("E_US0010 "), output::toString);
	}

	@Test
	void vwinfoTableBlockUseIsWhatItsParserReads() throws Exception {
		createdb("vwdb");
		// "SELECT 0" is there only because sql needs a query as its last statement.
		sql("vwdb", "CREATE TABLE t (c INTEGER)", "SELECT 0");
		VWInfoOptions3 options = new VWInfoOptions3();
		options.tableBlockUse = true;
		assertEquals(0, run(inst.vwinfoDatabase3("vwdb", options)), output::toString);
		VwInfoOutputParser.Table table = new VwInfoOutputParser().parseOutput(output.toString()).getTable();
		// The upper-case conversion makes the check independent of the case in which table names
		// are stored.
		assertEquals("T", new TableBlockUse(table.getData().get(0)).getTableName().toUpperCase());
	}
}
