// Part of the stand-in for the installation's management server and utilities.
package mgmtsvr;

import com.mimerio.IIapi;
import com.mimerio.UtilityProcessHandle;
import com.mimerio.util.IIErrorCode;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the management server stand-in: the utility processes that run, each with its output
 * lines and exit status, by process handle. Each process runs its work on its own thread.
 */
public class Processes {
	/** The exit status of a killed process, as a shell reports one ended by SIGKILL. */
	static final int KILLED = 137;

	/**
	 * The work of a utility: writes its output lines to the process and returns its exit status.
	 */
	interface Work {
		int run(Proc out) throws Exception;
	}

	/**
	 * One utility process: the output not read yet, whether it ended and its exit status.
	 */
	static class Proc {
		private final StringBuilder unread = new StringBuilder();
		private volatile boolean killed;
		private boolean ended;
		private int status;

		/** Appends a line of output, formatted when arguments are given. */
		synchronized void println(String format, Object... args) {
			unread.append(args.length == 0 ? format : String.format(format, args)).append('\n');
			notifyAll();
		}

		/**
		 * Called between steps of the work: a killed process stops here.
		 */
		void check() throws InterruptedException {
			if (killed) {
				throw new InterruptedException();
			}
		}

		private synchronized void end(int exitStatus) {
			status = killed ? KILLED : exitStatus;
			ended = true;
			notifyAll();
		}
	}

	private final Installation installation;
	private final Map<Long, Proc> processes = new ConcurrentHashMap<Long, Proc>();

	public Processes(Installation installation) {
		this.installation = installation;
	}

	/**
	 * Starts the work on a thread of its own. An IIapi.Exception or other failure of the work is
	 * written to the output and ends the process with status 1.
	 */
	UtilityProcessHandle start(String name, Work work) {
		UtilityProcessHandle handle = Handles.make(UtilityProcessHandle.class);
		Proc proc = new Proc();
		processes.put(Handles.value(handle), proc);
		Thread t = new Thread(() -> {
			int status = 1;
			try {
				status = work.run(proc);
			} catch (InterruptedException e) {
				proc.println("%1$s: killed", name);
			} catch (IIapi.Exception e) {
				proc.println(e.getMessage());
			} catch (Exception e) {
				installation.log("%1$s failed: %2$s", name, e);
				proc.println("%1$s: %2$s", name, e.getMessage() == null ? e : e.getMessage());
			} finally {
				proc.end(status);
			}
		}, "utility " + name);
		t.setDaemon(true);
		t.start();
		return handle;
	}

	private Proc get(UtilityProcessHandle handle) {
		Proc proc = processes.get(Handles.value(handle));
		if (proc == null) {
			throw new IIapi.Exception(IIErrorCode.II_GE_ERROR, 0, null, "Unknown utility process " + Handles.value(handle), null);
		}
		return proc;
	}

	/**
	 * @return the output not read yet, "" when there is none (only without blocking), null once
	 *		   the process ended and all its output was read.
	 */
	String read(UtilityProcessHandle handle, boolean block) throws InterruptedException {
		Proc proc = get(handle);
		synchronized (proc) {
			while (block && proc.unread.length() == 0 && !proc.ended) {
				proc.wait();
			}
			if (proc.unread.length() == 0) {
				return proc.ended ? null : "";
			}
			String text = proc.unread.toString();
			proc.unread.setLength(0);
			return text;
		}
	}

	/**
	 * Waits for the process to end and forgets it.
	 */
	int exitStatus(UtilityProcessHandle handle) throws InterruptedException {
		Proc proc = get(handle);
		synchronized (proc) {
			while (!proc.ended) {
				proc.wait();
			}
		}
		processes.remove(Handles.value(handle));
		return proc.status;
	}

	/**
	 * Kills the process: its work stops at its next step and its exit status is {@link #KILLED}.
	 * (The thread is not interrupted: an interrupt during file I/O would close the H2 database.)
	 */
	void kill(UtilityProcessHandle handle) {
		get(handle).killed = true;
	}
}
