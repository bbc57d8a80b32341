package com.mimerio.director.pivot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.mimerio.ConnectionInfo;
import com.mimerio.IngresServer;
import com.mimerio.director.pivot.info.InstanceInfo;
import com.mimerio.object.InstanceObject;
import com.mimerio.object.RunningServer;
import com.mimerio.util.ClassUtil;
import com.mimerio.util.Environment;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

import org.apache.pivot.wtk.content.TreeBranch;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The light of one server type from its startup count and its running servers, as
 * populateTreeModel gets it for a single-node type (RMCMD).
 */
class RunningServersTest
{
	private static ClassLoader savedLoader;

	/**
	 * Running servers get the icon with the green overlay: blank images stand in for them, found
	 * through the context class loader (ClassUtil uses it in a web start program).
	 */
	@BeforeAll
	static void provideIcons(@TempDir Path dir) throws Exception
	{
		Path images = Files.createDirectories(dir.resolve("images"));
		BufferedImage blank = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		for (String name : new String[] {"rmcmd-16.gif", TrafficLight.GREEN.getIconOverlay()}) {
			ImageIO.write(blank, "png", images.resolve(name).toFile());
		}
		savedLoader = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] {dir.toUri().toURL()}, savedLoader));
		Environment.setWebStartApp(true);
		ClassUtil.initClassLoaderStrategy();
	}

	@AfterAll
	static void restoreClassLoader()
	{
		Environment.setWebStartApp(false);
		Thread.currentThread().setContextClassLoader(savedLoader);
		ClassUtil.initClassLoaderStrategy();
	}

	/**
	 * @param startupCount	the RMCMD startup count, null for none configured.
	 */
	private static TrafficLight light(Integer startupCount, int runningCount) throws Exception
	{
		InstanceInfo instance = new InstanceInfo(new ConnectionInfo("localhost", "II"), false) {
			@Override
			public InstanceObject getInstanceObject() {
				return null;
			}
		};
		RunningServers servers = new RunningServers(instance, "II") {
			@Override
			protected List<RunningServer> findServers(IngresServer s) {
				return Collections.nCopies(runningCount, new RunningServer());
			}
		};
		// What loadTree reads from the instance's configuration.
		Map<IngresServer, Integer> startupCounts = new TreeMap<IngresServer, Integer>();
		if (startupCount != null) {
			startupCounts.put(IngresServer.RMCMD, startupCount);
		}
		Field countMap = RunningServers.class.getDeclaredField("sCountMap");
		countMap.setAccessible(true);
		countMap.set(servers, startupCounts);
		return servers.addServerNodes(new TreeBranch(), null, ServerBranchClass.RMCMD);
	}

	@Test
	void notConfiguredHasNoLight() throws Exception
	{
		assertNull(light(null, 0));
	}

	@Test
	void noneOfNoneIsNone() throws Exception
	{
		assertEquals(TrafficLight.NONE, light(0, 0));
	}

	@Test
	void noneOfSomeIsRed() throws Exception
	{
		assertEquals(TrafficLight.RED, light(2, 0));
	}

	@Test
	void allOfSomeIsGreen() throws Exception
	{
		assertEquals(TrafficLight.GREEN, light(2, 2));
	}

	@Test
	void anyOtherMixIsDarkGreen() throws Exception
	{
		assertEquals(TrafficLight.DARK_GREEN, light(2, 1));
		assertEquals(TrafficLight.DARK_GREEN, light(2, 3));
	}
}
