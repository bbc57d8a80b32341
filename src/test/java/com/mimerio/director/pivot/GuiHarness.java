package com.mimerio.director.pivot;

import java.awt.EventQueue;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.apache.pivot.wtk.ApplicationContext;
import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.Container;
import org.apache.pivot.wtk.Display;
import org.apache.pivot.wtk.Point;
import org.apache.pivot.wtk.Sheet;
import org.apache.pivot.wtk.Window;

import com.mimerio.director.pivot.info.ActionInfo;

import mgmtsvr.ManagementServer;

/**
 * Runs the program once per test JVM, as its users start it, against a stand-in management
 * server in this process, and lets GUI tests drive it on the event thread.
 */
public final class GuiHarness {
	private static ManagementServer server = null;
	private static final java.io.ByteArrayOutputStream startErrors = new java.io.ByteArrayOutputStream();

	/**
	 * How the tests start the program when no arguments are given: connected to the stand-in, with a
	 * connection that fails and a switch the program does not know.
	 */
	public static final String[] DEFAULT_ARGS = { "-connect", "localhost/II", "-connect", "nosuchhost.invalid/II",
		"--harnessProperty=passed" };

	/**
	 * The system property that, read on the first start, chooses the stand-in's installation type
	 * (II_INSTALL_TYPE: INGRES, the default, or VECTORWISE, X100, VECTOR_HADOOP).
	 */
	public static final String INSTALL_TYPE_PROPERTY = "guiHarness.installType";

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
			server = new ManagementServer(dir, 0, "II", System.getProperty(INSTALL_TYPE_PROPERTY, "INGRES")).start();
			System.setProperty("II_MGMTSVR_CMD_PORT", Integer.toString(server.getPort()));
			java.io.PrintStream err = System.err;
			System.setErr(new java.io.PrintStream(new java.io.OutputStream() {
				@Override
				public void write(int b) {
					err.write(b);
					startErrors.write(b);
				}
			}, true));
			try {
				DirectorMain.main(args.length == 0 ? DEFAULT_ARGS : args);
				waitFor(() -> DirectorMain.getAppObject() != null && DirectorMain.getAppObject().mainWindow != null
					&& onEdt(() -> DirectorMain.getAppObject().mainWindow.isOpen()), 60000);
			} finally {
				System.setErr(err);
			}
		}
		return DirectorMain.getAppObject();
	}

	public static ManagementServer server() {
		return server;
	}

	/** @return what the program wrote to standard error while it started. */
	public static String startErrors() {
		return startErrors.toString();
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
	 * a menu item or button does. It does not wait: an action that opens a modal dialog returns
	 * only when the dialog closes, so wait for its window (findWindow) and drive it with onEdt.
	 */
	public static void perform(Actions action, ActionInfo info) {
		EventQueue.invokeLater(() -> DirectorAction.getAction(action).performAction(info));
	}

	/**
	 * @return the first open window of the class on any display (the main window's, and those of
	 *         the host frames and dialogs that dialogs open in), or null.
	 */
	public static <T extends Window> T findWindow(Class<T> cls) {
		return onEdt(() -> {
			for (Display display : ApplicationContext.getDisplays()) {
				for (Component c : display) {
					if (cls.isInstance(c) && ((Window) c).isOpen()) {
						return cls.cast(c);
					}
				}
			}
			return null;
		});
	}

	/**
	 * Waits for an open window of the class, on any display, that the test accepts. A sheet is
	 * given time to slide open first, as a user does: a close asked for while it still slides in
	 * is put off for good.
	 */
	public static <T extends Component> T window(Class<T> cls, Predicate<T> test) throws Exception {
		Object[] found = new Object[1];
		waitFor(() -> onEdt(() -> {
			for (Display display : ApplicationContext.getDisplays()) {
				for (Component c : display) {
					if (cls.isInstance(c) && ((Window) c).isOpen() && test.test(cls.cast(c))) {
						found[0] = c;
						return true;
					}
				}
			}
			return false;
		}), 30000);
		if (found[0] instanceof Sheet) {
			Thread.sleep(700);
		}
		return cls.cast(found[0]);
	}

	/**
	 * @return the value of a field (of the object's class or a superclass), whatever its access.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object obj, String name) {
		for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(obj);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalArgumentException(name);
	}

	/**
	 * Waits until the component is laid out whole inside the program's main window.
	 */
	public static void waitForInsideMainWindow(Component c) throws InterruptedException {
		waitFor(() -> onEdt(() -> {
			Window w = DirectorMain.getAppObject().mainWindow;
			Point p = c.mapPointToAncestor(w, 0, 0);
			return c.isShowing() && c.getWidth() > 0 && p.x >= 0 && p.x + c.getWidth() <= w.getWidth();
		}), 10000);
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
