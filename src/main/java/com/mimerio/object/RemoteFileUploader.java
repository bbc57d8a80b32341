package com.mimerio.object;

import com.mimerio.util.Logging;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * This class is one piece of a Load file blocking job. It must be able to:
 * 
 * 1. Open and connect the needed Named Pipes for each file to be loaded 2.
 * Signal the upload tasks to then begin uploading into the server
 */

public class RemoteFileUploader {

	private static Logging logger = new Logging(RemoteFileUploader.class);
	private InstanceObject instObj;
	private Object signalObject;
	public RemoteFileUploadTask uploadTask;
	private CountDownLatch startLatch;
	public RuntimeException uploadError;
	public int uploadCount;
	public boolean sequentialMode;
	LoadFileObject[] files;

	public RemoteFileUploader(InstanceObject instObj, LoadFileObject[] files, boolean parallelMode) {
		this.instObj = instObj;
		this.files = files; // The files to be uploaded
		sequentialMode = !parallelMode;
	}

	/**
	 * Returns true only if no upload was needed, or if every expected task reached the latch in
	 * time, connected and reported no exception. On any failure the pipes are destroyed and it
	 * returns false.
	 */
	public boolean start() {
		// open/connected and bind all pipes
		for (LoadFileObject f : files) {
			try {
				// A false result from createPipe means this file needs no upload, so it is not
				// counted.
				if (f.createPipe(instObj))
					++uploadCount;
			} catch (RuntimeException ex) {
				uploadError = ex;
				break;
			}
		}

		// Clean up any successfully created pipes.
		if (uploadError != null) {
			try {
				// destroyPipe is called on every file, including ones whose pipe was never
				// created. The first exception stops the rest of the loop.
				for (LoadFileObject f : files)
					f.destroyPipe(instObj);
			} catch (Throwable ex) {
				logger.warn("Error destroying named pipe",ex.getMessage());
			}

			return false;
		}

		// When uploadCount is 0 there is nothing to upload, so the result is success and no tasks
		// are started.
		boolean success = (uploadCount == 0);

		// Signal object the upload tasks wait on
		signalObject = new Object();

		// now launch upload tasks -- a second phase in case we got an
		// exception in the creation phase, we don't want to start uploading
		if (!success) {
			// In sequential mode a single task uploads every file, so the latch waits for one
			// countdown. In parallel mode it waits for one per pipe.
			startLatch = new CountDownLatch((sequentialMode?1:uploadCount));
			// start upload tasks
			if (sequentialMode) {
				uploadTask = LoadFileObject.startUploadTasks(instObj, files, startLatch, signalObject);
			} else {
				for (LoadFileObject f : files) {
					f.startUploadTask(instObj, startLatch, signalObject);
				}
			}
			// the only valid success is that all the tasks were
			// started before returning.
			try {
				long timeoutSec;
				if (sequentialMode) {
					timeoutSec = 30;
				} else {
					// For example, 3 pipes wait 30 seconds, the same as sequential mode.
					timeoutSec = uploadCount * 10; // 10 seconds per upload task
				}
				logger.debug("waiting %1$d seconds for %2$d upload tasks to start...",timeoutSec,(sequentialMode?1:uploadCount));
				// An interrupt leaves success false. The check below then cancels the tasks, and the
				// method returns false.
				success = startLatch.await(timeoutSec, TimeUnit.SECONDS);
			} catch (InterruptedException ignore) {
				Thread.currentThread().interrupt();
			}
		}

		// this section checks if the upload tasks
		// have started w/o failure
		if (uploadCount > 0) {
			int started = 0 ;
			int expectedCount = (sequentialMode ? 1 : uploadCount);
			if (sequentialMode) {
				if (uploadTask != null) {
					if (uploadTask.isConnected())
						started++;
					if (uploadTask.getException() != null)
						uploadError = uploadTask.getException();
				}
			} else {
				// Count how many upload tasks are ready to start
				for (LoadFileObject f : files) {
					if (f.uploadTask != null) {
						if (f.uploadTask.isConnected()) 
							started ++;
						if (f.uploadTask.getException() != null)
							uploadError	= f.uploadTask.getException();
					}
				}
			}
			// Reaching the latch is not enough, because a task that failed to connect still counts
			// down. The connection and exception checks here catch that case.
			if ( !(started==expectedCount) || (uploadError!=null) || !success) {
				try {
					if (sequentialMode && uploadTask != null)
						// Cancel the single task
						uploadTask.cancel();
				
					for (LoadFileObject f : files) {
						if (!sequentialMode)
							f.cancelUploadTask();
						
						// destroy our pipe
						f.destroyPipe(instObj);
					}
				} catch (Throwable ex) {
					logger.warn("Error canceling or destroying named pipe",ex.getMessage());
				}
				return false;
			}
		}
		return success;
	}

	/**
	 * This wakes every task waiting on the signal, so call it only after start() has returned
	 * true. It does nothing if start() never created the signal.
	 */
	public void continueUpload() {
		if (signalObject != null) {
			// ready to start the upload.
			synchronized (signalObject) {
				// Sending notification that we are ready to start
				logger.debug("signal: notifyAll");
				signalObject.notifyAll();
			}
		}
	}

	public void cleanup() {
		if (sequentialMode) {
			if (uploadTask != null) {
				// Cancel any single upload task
				uploadTask.cancel();
			}
		}
		// first close any pipes
		for (LoadFileObject f : files) {
			try {
				if (!sequentialMode) 	// Sequential mode pipe has been canceled, just need
										// to destroy the pipe now
					f.cancelUploadTask();

				// destroy our pipe
				f.destroyPipe(instObj);
			} catch (Throwable ex) {
				logger.warn("Error canceling or destroying named pipe",ex.getMessage());
			}
		}

	}

}
