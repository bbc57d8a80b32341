package com.mimerio;

import com.mimerio.util.Intl;

/**
 * Shows the output of a utility started through {@link IIapi} as it arrives, then ends the
 * process and returns its exit status.
 */
public class UtilityOutputHandler {

	/**
	 * How the output is read.
	 */
	public static class Options {
		/** True waits for each piece of output; false polls and calls the progress callback between polls. */
		public boolean blocking = true;
		/** Tells whether the user aborted; may be null. */
		public TaskWrapper task;
		/** Run after each read; may be null. */
		public Runnable progressCallback;

		public Options() {
		}
	}

	/**
	 * The task the utility runs in.
	 */
	public interface TaskWrapper {
		boolean isAborted();

		/** Called once the process was killed after an abort; may throw to unwind. */
		void abort();
	}

	/**
	 * Receives the output text, in pieces of any size.
	 */
	public interface LogTextCallback {
		void displayNextText(String text);
	}

	/** Pause between non-blocking reads that found no output. */
	private static final long POLL_MILLIS = 250;

	private final IIapi inst;
	private final UtilityProcessHandle handle;
	private final LogTextCallback callback;
	private final Options options;
	private final boolean startEndLogging;
	private final String displayName;

	public UtilityOutputHandler(IIapi inst, UtilityProcessHandle handle, LogTextCallback callback, Options options) {
		this(inst, handle, callback, options, false, null);
	}

	/**
	 * @param startEndLogging	whether to write a start line and an end line to the callback.
	 * @param displayName		the utility's name in those lines.
	 */
	public UtilityOutputHandler(IIapi inst, UtilityProcessHandle handle, LogTextCallback callback, Options options,
		boolean startEndLogging, String displayName) {
		this.inst = inst;
		this.handle = handle;
		this.callback = callback;
		this.options = options;
		this.startEndLogging = startEndLogging;
		this.displayName = displayName;
	}

	/**
	 * Passes the output to the callback until the process ends, or kills the process when the
	 * task is aborted.
	 * 
	 * @return the exit status of the process.
	 */
	public int showProcessOutput() {
		if (startEndLogging) {
			callback.displayNextText(Intl.formatString("#utility.started", displayName) + "\n");
		}
		String text;
		while ((text = inst.UTreadProcessOutput(handle, options.blocking)) != null) {
			if (!text.isEmpty()) {
				callback.displayNextText(text);
			}
			if (options.progressCallback != null) {
				options.progressCallback.run();
			}
			if (options.task != null && options.task.isAborted()) {
				inst.UTkillProcess(handle);
				int status = end();
				options.task.abort();
				return status;
			}
			if (text.isEmpty() && !options.blocking) {
				try {
					Thread.sleep(POLL_MILLIS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
		return end();
	}

	private int end() {
		int status = inst.UTgetProcessExitStatus(handle);
		if (startEndLogging) {
			callback.displayNextText(Intl.formatString("#utility.ended", displayName, status) + "\n");
		}
		return status;
	}
}
