package mgmtsvr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mimerio.ConnectionInfo;
import com.mimerio.IIapi;
import com.mimerio.object.ColumnObject;
import com.mimerio.object.DatabaseObject;
import com.mimerio.object.InstanceObject;
import com.mimerio.object.TableObject;
import com.mimerio.query.DDLQueryHandler;
import com.mimerio.query.QueryGroup;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The program's own SQL against the management server stand-in (H2), end to end through the
 * remote client: the database list, DDL, the iitables/iicolumns catalogs and errors.
 */
class StandInSqlTest {
	@TempDir
	Path iiSystem;

	private ManagementServer server;
	private InstanceObject instObj;

	@BeforeEach
	void connect() throws Exception {
		server = new ManagementServer(iiSystem.toFile(), 0, "II", "INGRES").start();
		server.getInstallation().catalog.createDatabase("salesdb", server.getInstallation().owner);
		ConnectionInfo ci = new ConnectionInfo("localhost:" + server.getPort() + "/II");
		assertEquals(ConnectionInfo.Status.OK, ci.findInstance(true));
		instObj = InstanceObject.getInstanceObject(ci);
	}

	@AfterEach
	void shutdown() {
		instObj.unloadInstance(true);
		server.shutdown();
	}

	@Test
	void databasesAreListedFromIidbdb() {
		Map<String, DatabaseObject> dbs = DatabaseObject.getDatabases(instObj);
		System.out.println("databases: " + dbs.keySet());
		assertTrue(dbs.keySet().containsAll(List.of("iidbdb", "imadb", "salesdb")), dbs.keySet().toString());
		assertEquals(server.getInstallation().owner, dbs.get("salesdb").owner);
	}

	@Test
	void tableCreatedWithIngresDdlIsReadBackFromTheCatalogs() {
		DatabaseObject db = DatabaseObject.getDatabases(instObj).get("salesdb");
		QueryGroup group = new QueryGroup(instObj, "salesdb");
		group.addQuery("create table orders (id integer not null, note varchar(20) with null, amount money not null with default)"
			+ " with nojournaling, noduplicates");
		group.addQuery("modify orders to btree unique on id");
		group.run();

		List<TableObject> tables = TableObject.getTables(db, null, false);
		System.out.println("tables: " + tables.stream().map(t -> t.owner + "." + t.name + " " + t.storage_structure)
			.collect(Collectors.toList()));
		TableObject orders = tables.stream().filter(t -> t.name.equals("orders")).findFirst().get();
		assertEquals(server.getInstallation().owner, orders.owner);
		assertEquals("btree", orders.storage_structure);

		orders.getColumns(false);
		List<String> columns = orders.columns.stream().map(ColumnObject::toString).collect(Collectors.toList());
		System.out.println("columns: " + columns);
		assertEquals(List.of("id (integer, not null)", "note (varchar(20), null)", "amount (money, not null)"), columns);
	}

	@Test
	void sqlErrorComesBackAsIIapiException() {
		IIapi.Exception e = assertThrows(IIapi.Exception.class,
			() -> new DDLQueryHandler().run(instObj, "drop table no_such_table", "salesdb"));
		System.out.println("error: type " + e.getType() + ", code " + e.getCode() + ", " + e.getMessage());
		assertEquals(42102, e.getCode());
	}
}
