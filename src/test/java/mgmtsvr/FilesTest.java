/*
 * Starts a ManagementServer over a temporary II_SYSTEM for each test and connects an
 * InstanceObject to it. It then checks two answers: file information for a missing path and a
 * memory monitoring request.
 */
package mgmtsvr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mimerio.ConnectionInfo;
import com.mimerio.monitoring.Category;
import com.mimerio.monitoring.Mem;
import com.mimerio.monitoring.MonitoringRequest;
import com.mimerio.object.InstanceObject;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FilesTest {
	/**
	 * JUnit gives each test a new empty directory, so each server starts from a freshly seeded
	 * installation.
	 */
	@TempDir
	Path iiSystem;

	private ManagementServer server;
	private InstanceObject instObj;

	@BeforeEach
	void connect() throws Exception {
		server = new ManagementServer(iiSystem.toFile(), 0, "II", "INGRES").start();
		ConnectionInfo ci = new ConnectionInfo("localhost:" + server.getPort() + "/II");
		// findInstance must report OK before getInstanceObject can be used on the ConnectionInfo.
		assertEquals(ConnectionInfo.Status.OK, ci.findInstance(true));
		instObj = InstanceObject.getInstanceObject(ci);
	}

	@AfterEach
	void shutdown() {
		// The instance is unloaded before the server stops, while the connection is still open.
		instObj.unloadInstance(true);
		server.shutdown();
	}

	@Test
	void fileInfoOfMissingPathIsNull() {
		assertNull(instObj.getInst().FSgetFileInfo(new File(iiSystem.toFile(), "missing").getPath()));
	}

	@Test
	void monitoringReportsTotalMemory() {
		Map<Category, Map<String, Object>> result = instObj.getMonitoringData(
			List.of(new MonitoringRequest<>(Category.MEM, Mem.Type.class).add(Mem.Type.TOTAL)));
		// The result is keyed by the string form of the requested type, and the value is read as
		// any Number.
		assertTrue(((Number) result.get(Category.MEM).get(Mem.Type.TOTAL.toString())).longValue() > 0);
	}
}
