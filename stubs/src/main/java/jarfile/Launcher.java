package jarfile;

import java.awt.SplashScreen;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.jar.JarFile;

/**
 * Stand-in for the launcher of the packaged executable jar (outside code that is not available):
 * it answers from the jar this class was loaded from, with only the members the project calls.
 */
public class Launcher {

	/**
	 * @return The jar this class was loaded from, or null when it was not loaded from a jar.
	 */
	private static File ourJar() {
		try {
			File f = new File(Launcher.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			return f.isFile() ? f : null;
		} catch (URISyntaxException | SecurityException | NullPointerException e) {
			return null;
		}
	}

	/**
	 * @return The Main-Class of the executable jar, or null when not started from that jar.
	 */
	public static String getMainClassName() {
		File jar = ourJar();
		if (jar == null) {
			return null;
		}
		try (JarFile jf = new JarFile(jar)) {
			return jf.getManifest() == null ? null : jf.getManifest().getMainAttributes().getValue("Main-Class");
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * @return The URL of the executable jar, in the form {@code jar:file:/.../x.jar!/}.
	 */
	public static URL getOurJarFile() {
		try {
			File jar = ourJar();
			return jar == null ? null : new URL("jar:" + jar.toURI().toURL() + "!/");
		} catch (MalformedURLException e) {
			return null;
		}
	}

	/**
	 * Closes the start-up splash screen, if there is one.
	 */
	public static void splashClose() {
		SplashScreen splash = SplashScreen.getSplashScreen();
		if (splash != null) {
			splash.close();
		}
	}
}
