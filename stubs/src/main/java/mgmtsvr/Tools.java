// Part of the stand-in for the installation's management server.
package mgmtsvr;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.StringJoiner;

/**
 * Part of the management server stand-in: the installation programs that the GUI launches on
 * this machine (the environment scripts, the command-line tools and the wrappers of the visual
 * tools under II_SYSTEM/ingres) and the management server that "Find Local" starts. The real ones
 * are host programs that are not rebuilt; on first start the installation gets a small stand-in
 * script for each, written from the templates beside this class: a tool's records its name and
 * arguments in {@code <II_CONFIG>/tools.log}, iimgmtsvr's starts this stand-in server.
 */
final class Tools {
	/** The programs under ingres/bin the tools launch. */
	private static final String[] PROGRAMS = { "abf", "accessdb", "infodb", "ingmenu", "ipm", "isql", "catalogdb", "cbf",
		"netutil", "qbf", "tables", "vcbf", "iea", "iia", "ingnet", "winstart", "vdba", "ivm", "vdbamon", "vdbasql", "ija",
		"perfwiz", "iilink", "vcda", "vdda" };

	private Tools() {
	}

	/**
	 * Writes each stand-in the installation lacks.
	 */
	static void write(Installation installation) throws IOException {
		File ingres = new File(installation.dir, "ingres");
		write(installation, "ingsh", new File(ingres, ".ing" + installation.id + "sh"));
		write(installation, "ingcsh", new File(ingres, ".ing" + installation.id + "csh"));
		for (String name : PROGRAMS) {
			write(installation, "tool.sh", new File(ingres, "bin/" + name));
		}
		write(installation, "wrap.sh", new File(ingres, "bin/ingwrap"));
		write(installation, "wrap.sh", new File(ingres, "bin/ingadminwrap"));
		write(installation, "iimgmtsvr.sh", new File(ingres, "bin/iimgmtsvr"));
	}

	private static void write(Installation installation, String template, File file) throws IOException {
		if (file.exists()) {
			return;
		}
		file.getParentFile().mkdirs();
		try (InputStream in = Tools.class.getResourceAsStream(template)) {
			String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("${name}", file.getName())
				.replace("${II_SYSTEM}", installation.dir.getPath()).replace("${II_INSTALLATION}", installation.id)
				.replace("${II_INSTALL_TYPE}", installation.type.name())
				.replace("${java}", new File(System.getProperty("java.home"), "bin/java").getPath())
				.replace("${classpath}", classPath());
			java.nio.file.Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		}
		file.setExecutable(true);
	}

	/** @return this program's class path, each entry made absolute. */
	private static String classPath() {
		StringJoiner path = new StringJoiner(File.pathSeparator);
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			path.add(new File(entry).getAbsolutePath());
		}
		return path.toString();
	}
}
