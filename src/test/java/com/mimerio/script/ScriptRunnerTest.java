/*
 * Runs ScriptRunner against a ManagementServer started once for the class, whose port is published
 * through ServerUtil.ENV_PORT_KEY. Each test calls run, which puts standard output and error into
 * one buffer and turns ExitCodeException into the returned code. Assertions check both the code
 * and the printed text. Error codes are expected as 200 plus the ordinal of the ExitCode constant.
 * All tests share the server's installation, so a table one test creates stays there for later
 * runs.
 */
package com.mimerio.script;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mimerio.director.Prefs;
import com.mimerio.director.pivot.DirectorMain;
import com.mimerio.server.ServerUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import mgmtsvr.ManagementServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * ScriptRunner against the management server stand-in, through what main() runs: the constructor
 * and execute() (their ExitCodeException carries the exit code), and -addentry.
 */
class ScriptRunnerTest {
	@TempDir
	static Path dir;

	private static ManagementServer server;
	private static String output;

	@BeforeAll
	static void start() throws Exception {
		// Port 0 is passed and the real port is read back with getPort before being set as the
		// port property.
		server = new ManagementServer(dir.resolve("ii").toFile(), 0, "II", "INGRES").start();
		System.setProperty(ServerUtil.ENV_PORT_KEY, Integer.toString(server.getPort()));
	}

	@AfterAll
	static void stop() {
		// Clearing the property keeps it from reaching other test classes in the same JVM.
		server.shutdown();
		System.clearProperty(ServerUtil.ENV_PORT_KEY);
	}

	/** Runs as main() does; keeps standard output and error in {@link #output}. @return the exit code. */
	private static int run(String... args) {
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		// Error output goes to the same stream, so messages and results land in one buffer in the
		// order written.
		System.setErr(System.out);
		try {
			new ScriptRunner(args).execute();
			return 0;
		} catch (ExitCodeException e) {
			return e.getCode();
		} finally {
			System.setOut(out);
			System.setErr(err);
			// output is set in finally so it is kept also when execute throws something other than
			// ExitCodeException.
			output = buf.toString();
		}
	}

	private static String script(String name, String... lines) throws Exception {
		// Returns the written file's path as a string, ready to pass as a script argument.
		return Files.writeString(dir.resolve(name), String.join("\n", lines)).toString();
	}

	@Test
	void runsSqlWithVariablesAndLimitsRows() throws Exception {
		String file = script("fruit.sql",
				"var limit;",
				"create table fruit (id integer, name varchar(10));",
				"insert into fruit values (1, 'apple');",
				"insert into fruit values (2, 'banana');",
				"insert into fruit values (3, 'cherry');",
				"select id, name from fruit where id >= :limit;",
				"print greeting + ' ' + limit;");
		// -define sets greeting and -assign gives the declared var limit the value 2, so the
		// select keeps ids 2 and 3 only.
		assertEquals(0, run("-i", "localhost/II", "-db", "iidbdb", "-define", "greeting='hello'", "-assign", "limit=2", file));
		assertTrue(output.contains("|banana") && output.contains("|cherry") && !output.contains("|apple"), output);
		assertTrue(output.contains("(2 rows)") && output.contains("hello 2"), output);

		// Uses the @host,instance::database form and -exec with the query split over several
		// arguments; -max_rows 1 keeps only the first row.
		assertEquals(0, run("@localhost,II::iidbdb", "-max_rows", "1", "-exec", "select", "name", "from", "fruit"));
		assertTrue(output.contains("|apple") && !output.contains("|banana") && output.contains("(1 row)"), output);
	}

	@Test
	void connectsToAnInstanceWithoutADatabase() throws Exception {
		// The empty field between the commas connects to the instance with no database.
		assertEquals(0, run("-exec", "connect @localhost,,II; print 'connected';"));
		assertTrue(output.contains("connected"), output);
	}

	@Test
	void anInstanceCodeWithoutAPortIsNotSwappedForTheDefault() throws Exception {
		// XY has no port behind it, so the run is expected to end with ERR_UNKNOWN_INSTANCE before
		// the print.
		assertEquals(200 + ScriptRunner.ExitCode.ERR_UNKNOWN_INSTANCE.ordinal(),
				run("@localhost,XY::iidbdb", "-exec", "print 'connected';"));
		assertFalse(output.contains("connected"), output);
	}

	@Test
	void utilityStatementsCreateAndDestroyADatabase() throws Exception {
		assertEquals(0, run("-i", "localhost/II", "-exec", "create database 'rundb';"));
		// The server's catalog is checked directly rather than through another script run.
		assertTrue(server.getInstallation().catalog.exists("rundb"), output);
		assertEquals(0, run("-i", "localhost/II", "-exec", "destroy database 'rundb';"));
		assertFalse(server.getInstallation().catalog.exists("rundb"), output);
		assertTrue(output.contains("rundb"), output);
	}

	@Test
	void setAutocommitOffKeepsPendingWork() throws Exception {
		assertEquals(0, run("@localhost,II::iidbdb", "-exec", "create table ac (a integer); insert into ac values (1); set autocommit off;"));
		// The second run opens its own connection, so finding one row shows the first run's work
		// was kept.
		assertEquals(0, run("@localhost,II::iidbdb", "-exec", "select a from ac;"));
		assertTrue(output.contains("(1 row)"), output);
	}

	@Test
	void fileReadsStopAtTheEndAndAnUnopenedFileIsAnError() throws Exception {
		// The CSV has one line, so the second read line is past the end and is expected to leave x
		// null.
		String csv = Files.writeString(dir.resolve("pair.csv"), "a,b\n").toString();
		String file = script("files.sql",
				"var f, x, y, n = 0;",
				"open file '" + csv + "' with read as delimited into :f;",
				"read line from :f into :x, :y;",
				"read line from :f into :x, :y;",
				"print 'x is [' + x + ']';",
				"close file :f;",
				"open file '" + csv + "' with read as text into :f;",
				"read from :f into :x begin n = n + 1; end;",
				"print 'n ' + n;",
				"close file :f;",
				"close file :f;");
		// The timeout fails the test if a read past the end never returns; the final close of an
		// already closed file must report that without a NullPointerException.
		assertTimeoutPreemptively(Duration.ofSeconds(60), () -> run(file));
		assertTrue(output.contains("x is [null]") && output.contains("n 0"), output);
		assertTrue(output.contains("File variable f is not open") && !output.contains("NullPointerException"), output);
	}

	@Test
	void anEmptyMapAndAnUnwrittenArrayCastToStrings() throws Exception {
		// An empty map is expected to print as {} and an unwritten two-element array as
		// [null,null].
		assertEquals(0, run("-exec", "map m; var a[2]; print (string) m; print (string) a;"));
		assertTrue(output.contains("{}") && output.contains("[null,null]"), output);
	}

	@Test
	void errorsGiveTheirExitCodes() throws Exception {
		assertEquals(200 + ScriptRunner.ExitCode.ERR_PARSING_SCRIPT.ordinal(),
				run("-exec", "var n = 1;\nprint x;"));
		assertTrue(output.contains("line 2"), output);

		String file = script("onerror.sql",
				"on error do print 'handled: ' + $error; exit 5; end;",
				"select * from no_such_table;",
				"print 'not reached';");
		// The on error block runs for the failing select, and its exit 5 becomes the returned
		// code, so the later print never runs.
		assertEquals(5, run("@localhost,II::iidbdb", file));
		assertTrue(output.contains("handled: ") && !output.contains("not reached"), output);

		// An unknown option gives ERR_BAD_ARGUMENT and a message naming it.
		assertEquals(200 + ScriptRunner.ExitCode.ERR_BAD_ARGUMENT.ordinal(), run("-nosuchoption", file));
		assertTrue(output.contains("nosuchoption"), output);
	}

	/**
	 * -addentry saves under the Main-Class of the jar the launcher comes from, so ScriptRunner runs
	 * in a loader whose first entry is a jar holding the launcher with DirectorMain as Main-Class.
	 */
	@Test
	void addEntrySavesAConnectionTheGuiReads() throws Exception {
		// The jar holds only the launcher class, copied from the class path, with DirectorMain's
		// name as Main-Class.
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, DirectorMain.MAIN_CLASS_NAME);
		File jar = dir.resolve("director.jar").toFile();
		try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar.toPath()), manifest);
				InputStream in = ScriptRunner.class.getResourceAsStream("/jarfile/Launcher.class")) {
			out.putNextEntry(new JarEntry("jarfile/Launcher.class"));
			in.transferTo(out);
		}
		// The new jar comes first, then the JVM class path, then any URLs of the context loader.
		List<URL> urls = new ArrayList<URL>(List.of(jar.toURI().toURL()));
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			urls.add(new File(entry).toURI().toURL());
		}
		Thread thread = Thread.currentThread();
		ClassLoader context = thread.getContextClassLoader();
		if (context instanceof URLClassLoader) {
			urls.addAll(List.of(((URLClassLoader) context).getURLs()));
		}
		Prefs prefs = new Prefs(DirectorMain.MAIN_CLASS_NAME);
		// Current connections are read first and written back afterwards, so the entry the test
		// adds does not stay in the preferences.
		String[] saved = prefs.getCurrentConnections();
		// With the platform loader as parent, ScriptRunner is loaded again from these URLs instead
		// of from the application class path, so the jar it looks at is the new one.
		try (URLClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader())) {
			thread.setContextClassLoader(loader);
			Method add = loader.loadClass(ScriptRunner.class.getName()).getDeclaredMethod("processAddEntryCommand", String[].class);
			add.setAccessible(true);
			assertEquals(0, add.invoke(null, (Object) new String[] { "-addentry", "localhost", "II", "bob", "pw" }));
			// A call without user and password is expected to return 4; the last saved entry is
			// then still the one for bob.
			assertEquals(4, add.invoke(null, (Object) new String[] { "-addentry", "localhost", "ZZ" }));
		} finally {
			// The context loader is restored even if an invoke fails.
			thread.setContextClassLoader(context);
		}
		String[] now = new Prefs(DirectorMain.MAIN_CLASS_NAME).getCurrentConnections();
		prefs.setCurrentConnections(saved);
		prefs.flush();
		// Only the start of the entry, host/instance and user, is checked.
		assertTrue(now[now.length - 1].startsWith("localhost/II,bob,"), Arrays.toString(now));
	}
}
