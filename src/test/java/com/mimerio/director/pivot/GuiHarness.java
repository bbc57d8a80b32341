package com.mimerio.director.pivot;

import java.awt.EventQueue;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.Container;
import org.apache.pivot.wtk.Display;
import org.apache.pivot.wtk.Window;

import com.mimerio.director.pivot.info.ActionInfo;

import mgmtsvr.ManagementServer;

/**
 * Runs the program once per test JVM, as its users start it, against a stand-in management
 * server in this process, and lets GUI tests drive it on the event thread.
 */
public final class GuiHarness {
	private static ManagementServer server = null;

	private GuiHarness() {
	}

	/**
	 * Starts the stand-in and the program (once); later calls return what the first started.
	 *
	 * @param args the program's command-line arguments (used by the first call only).
	 */
	public static synchronized DirectorMain start(String... args) throws Exception {
		if (server == null) {
			File dir = Files.createTempDirectory("gui-harness").toFile();
			server = new ManagementServer(dir, 0, "II", "INGRES").start();
			System.setProperty("II_MGMTSVR_CMD_PORT", Integer.toString(server.getPort()));
			DirectorMain.main(args);
			waitFor(() -> DirectorMain.getAppObject() != null && DirectorMain.getAppObject().mainWindow != null
				&& onEdt(() -> DirectorMain.getAppObject().mainWindow.isOpen()), 60000);
		}
		return DirectorMain.getAppObject();
	}

	public static ManagementServer server() {
		return server;
	}

	/**
	 * Runs the call on the event thread and waits for its result; its exception is rethrown.
	 */
	public static <T> T onEdt(Callable<T> call) {
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Exception> error = new AtomicReference<Exception>();
		try {
			EventQueue.invokeAndWait(() -> {
				try {
					result.set(call.call());
				} catch (Exception e) {
					error.set(e);
				}
			});
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		if (error.get() != null) {
			throw new IllegalStateException(error.get());
		}
		return result.get();
	}

	/**
	 * Waits until the condition holds (it runs off the event thread; use onEdt inside it to read
	 * components), failing after the timeout.
	 */
	public static void waitFor(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("Timed out waiting for the GUI");
			}
			Thread.sleep(100);
		}
	}

	/**
	 * Performs one of the program's actions with the context given, on the event thread, the way
	 * a menu item or button does.
	 */
	public static void perform(Actions action, ActionInfo info) {
		onEdt(() -> {
			DirectorAction.getAction(action).performAction(info);
			return null;
		});
	}

	/**
	 * @return the first open window of the class on the display (dialogs, sheets ...), or null.
	 */
	public static <T extends Window> T findWindow(Class<T> cls) {
		return onEdt(() -> {
			Display display = DirectorMain.getAppObject().mainWindow.getDisplay();
			for (Component c : display) {
				if (cls.isInstance(c) && ((Window) c).isOpen()) {
					return cls.cast(c);
				}
			}
			return null;
		});
	}

	/**
	 * @return the first component of the class inside the container (depth first), or null.
	 */
	public static <T extends Component> T find(Container container, Class<T> cls) {
		for (Component c : container) {
			if (cls.isInstance(c)) {
				return cls.cast(c);
			}
			if (c instanceof Container) {
				T found = find((Container) c, cls);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
