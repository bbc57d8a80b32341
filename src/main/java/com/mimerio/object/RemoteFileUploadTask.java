package com.mimerio.object;

import com.mimerio.IIapi;
import com.mimerio.RemoteIIapi;
import com.mimerio.server.RemoteConnection;
import com.mimerio.util.Intl;
import com.mimerio.util.Logging;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Class RemoteFileUploadTask - upload one or more files to the server.
 *
 * It runs asynchronously in its own thread from the main UI thread.
 * It can be used in two modes:  single and multiple files, depending on which
 * flavor of constructor is used.
 */
public class RemoteFileUploadTask
  implements Runnable
{
    /**
     * Daemon threads keep a pending or stalled upload from stopping the JVM at exit.
     */
    private static final ThreadFactory threadFactory = new DaemonThreadFactory();
    private static final Logging logger = new Logging(  RemoteFileUploadTask.class);

    private InstanceObject instObj;
    private String localFileName;
    private String remotePipeName;
    private String localFileNames[];
    private String remotePipeNames[];
    private CountDownLatch latch;
    private Object signal;

    /**
     * These fields are written by the upload thread and read by the thread that started it, so
     * they are volatile.
     */
    private volatile RuntimeException runtimeException;
    private volatile boolean connected;
    private volatile boolean doingActualUpload;
    private volatile boolean cancelRequested;
    /**
     * Only run() increments this counter, so the non-atomic ++ on a volatile field is not a race.
     */
    private volatile int     sequentialUploadsFinished = 0;
    private volatile boolean successful;
    private volatile Thread thread;
    private volatile IIapi inst;

    public static class DaemonThreadFactory
      implements ThreadFactory
    {
	private static ThreadGroup threadGroup = new ThreadGroup("Upload-Tasks-Group");
	private static AtomicInteger taskNumber = new AtomicInteger();

	public Thread newThread(Runnable r)
	{
	    Thread t
	      = new Thread(threadGroup, r,
			  String.format("UploadTask-%1$d", taskNumber.incrementAndGet()));
	    t.setDaemon(true);
	    return t;
	}
    }

    /**
     * Constructor used for single file upload.
     */
    public RemoteFileUploadTask(InstanceObject					instObj,
				String					localFileName,
				String					remotePipeName,
				CountDownLatch			latch,
				Object					signal)
    {
	// Save the parameters.
	this.instObj	   = instObj;
	this.localFileName = localFileName;
	this.remotePipeName= remotePipeName;
	// Null arrays make run() take the single-file branch.
	this.localFileNames	=  null;
	this.remotePipeNames=  null;
	this.latch		   = latch;
	this.signal		   = signal;

	cancelRequested	   = false;
	successful         = false;
	connected          = false;
	doingActualUpload  = false;
	sequentialUploadsFinished = 0;
    }

    /**
     * Constructor when issuing sequential uploads on a string of opened pipes.
     * Upload them sequentially in the order in which they were created.
     */
    public RemoteFileUploadTask(InstanceObject		instObj,
				String				localFileNames[],
				String				remotePipeNames[],
				CountDownLatch		latch,
				Object				signal)
    {
	// Sanity checks.
	if (localFileNames == null || remotePipeNames == null
	 || (localFileNames.length != remotePipeNames.length))
	    throw new IllegalArgumentException(Intl.getString("object#upload.badArgument"));

	// Save the parameters.
	this.instObj	   = instObj;
	this.localFileName = null;
	this.remotePipeName= null;
	this.localFileNames = localFileNames;
	this.remotePipeNames= remotePipeNames;
	this.latch		   = latch;
	this.signal		   = signal;

	cancelRequested	   = false;
	successful         = false;
	connected          = false;
	doingActualUpload  = false;
	sequentialUploadsFinished = 0; 
    }

    /**
	 * Run -- connect, wait for the signal, then upload; exceptions are kept for the caller.
	 */
    public void run()
    {
    	// A connect failure is recorded but does not return early: the task still counts down the
    	// latch so the uploader is not left waiting for its timeout. isConnected() then stays
    	// false, which the uploader treats as not started.
    	try {
    		// Obtain the connection to use for the upload in the task's own thread.
    		inst = instObj.getInst();
    		connected = true;
    	} catch (Throwable t1) {
    		if (t1 instanceof RuntimeException) {
    			runtimeException = (RuntimeException) t1;
    		} else {
    			runtimeException = new RuntimeException(t1);
    		}
    		logger.except("Caught exception during connect", t1);
    	}
    	
    	try {
    		// countDown and wait run under the same monitor. The notifier takes that monitor only
    		// after the latch reaches zero, so the last task is already inside wait() and no
    		// notifyAll is lost.
    		synchronized(signal) {
    			// Atomically decrement the counter and wait for our signal to run.
    			latch.countDown();
    			logger.debug("Counted down the latch, connected=%1$s",connected);
    			try {
    				logger.debug("Beginning wait on signal object...");
    				signal.wait();
    			} catch (InterruptedException e) {
    				// Remember, this is a wait() for the underlying signal object, and wait() can raise
    				// an InterruptedException
    				logger.debug("signal.wait() was interrupted...");
    				// An interrupt while waiting falls into the outer catch and is recorded as the
    				// task's exception, so no upload takes place.
    				throw e;
    			}
    			// cancel() reads this flag to decide whether the socket must be closed.
    			doingActualUpload = true;
    		}
    		logger.debug("Upload proceeding after signal.wait()...");
    		// Uploads are only done over a remote connection.
    		if (inst instanceof RemoteIIapi) {
    			RemoteIIapi remoteInst = (RemoteIIapi) inst;
    			RemoteConnection conn = remoteInst.getRemoteConnection();
    			if (localFileName != null && remotePipeName != null && ! cancelRequested) {
    				// Single named pipe upload.
    				logger.debug("Beginning upload from '%1$s' to remote pipe '%2$s'...", 
    						localFileName, remotePipeName);
    				conn.clientFileUpload( localFileName, remotePipeName);
    				logger.debug("Done with upload from '%1$s' to remote pipe '%2$s'.", 
    						localFileName, remotePipeName);
    			} else if (localFileNames != null && remotePipeNames != null) {
    				for ( int i = 0; i<localFileNames.length; i++) {
    					// Loop through each named pipe and upload.
    					String localFileName = localFileNames[i];
    					String remotePipeName = remotePipeNames[i];
    					if (cancelRequested)
    						break;
    					logger.debug("Beginning upload from '%1$s' to remote pipe '%2$s'...", 
    							localFileName, remotePipeName);
    					conn.clientFileUpload( localFileName, remotePipeName);
    					logger.debug("Done with upload from '%1$s' to remote pipe '%2$s'.", 
    							localFileName, remotePipeName);
    					// After a failure, this count tells how many pipes received their whole
    					// file.
    					sequentialUploadsFinished++;
    				}
    			}
    			successful = !cancelRequested;
    		}
    	} catch (Throwable t2) {
    		if (t2 instanceof RuntimeException) {
    			runtimeException = (RuntimeException) t2;
    		} else {
    			runtimeException = new RuntimeException(t2);
    		}
    		logger.except("Caught exception during upload", t2);
    	} finally {
    		logger.debug("In 'finally', unloading instance...");
    		// The instance is unloaded whether connecting, waiting or uploading failed.
    		instObj.unloadInstance(false);
    		logger.debug("Done unloading instance.");
    		doingActualUpload = false;
    	}
    }

    /**
     * Start the task.
     */
    public void start()
    {
	// Create the thread and start it up. this will call run()
	thread = threadFactory.newThread(this);
	thread.start();
    }

    /**
     * Cancel an active upload.
     */
    public void cancel()
    {
    	logger.debug("Cancel of %1$s",thread);
    	// Calling cancel before start() or after a successful upload does nothing.
    	if (thread != null && signal != null && !successful) {
    		logger.debug("Thread is running and we're not done yet, abort the upload and interrupt the thread...");
    		cancelRequested = true;
    		if (doingActualUpload && inst instanceof RemoteIIapi) {
    			// Get the connection from the IInst.
    			RemoteIIapi remoteInst = (RemoteIIapi) inst;
    			RemoteConnection conn = remoteInst.getRemoteConnection();
    			// Interrupting the thread does not end a blocking socket transfer, so the socket
    			// is closed first to stop it.
    			conn.closeSocket();
    		}
    		// The interrupt wakes a thread that is still blocked in signal.wait().
    		thread.interrupt();
    	}
    }

    public RuntimeException getException()	{ return runtimeException; }
    public boolean           isConnected()	{ return connected; }
    public boolean           wasSuccessful(){ return successful; }
    public int      getFinishedCount() { return sequentialUploadsFinished; }
	
}
