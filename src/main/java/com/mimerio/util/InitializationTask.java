package com.mimerio.util;

import java.util.concurrent.Semaphore;

/**
 * This class represents a background task to be performed once, as
 * asynchronously from main program flow as possible.  An example
 * is a long-running connection creation.
 * <p>
 * Use as follows:
 * <ol>
 * <li> Extend the class and implement {@link #task()}.
 * <li> Call the constructor as early as possible in the program, or
 *         at start of a thread.  The task runs in a daemon thread.
 *         If you fail to keep a handle on this object, the task may
 *         not complete before the VM shuts down.
 * <li> Run as much asynchronous code as you can, while continuing
 *         your main flow.
 * <li> When you have to ensure the task is completed (blocking
 *         the main flow), call {@link #waitUntilFinished()}.  Calling
 *         this method more times will not harm.
 * </ol>
 * 
 * The <code>finally</code> in <code>run()</code> ensures waiting
 * threads are released even if the task throws.  Use mechanisms in 
 * {@link Logging} to log errors.
 */
public abstract class InitializationTask extends Thread
{
    /**
     * Create an instance of this task.  The task is started
     * immediately.
     */
    public InitializationTask()
    {
        // A daemon thread does not keep the JVM alive, so an unfinished task is cut off at
        // shutdown.
        setDaemon(true);
        // The thread starts before any subclass constructor body runs, so task() may see subclass
        // fields not yet set.
        start();
    }

    /**
     * This is the method that will be run in a background thread.
     * It should handle its own exceptions and whatever cleanup
     * is needed.
     */
    protected abstract void task();

    /**
     * This method blocks the current thread until the task started
     * in the constructor has finished.  May be called as many times
     * as required.
     */
    public void waitUntilFinished()
    {
        // Once run() has released, one permit always remains, because each waiter takes it and
        // immediately returns it. That is why repeated or concurrent calls all return.
        waitSemaphore.acquireUninterruptibly();
        waitSemaphore.release();
    }

    @Override
    public void run()
    {
        try {
            task();
        }
        finally {
            // Released in finally, so waiters are freed even if task() throws.
            waitSemaphore.release();
        }
    }

    /**
     * Starts with zero permits, so waiters block until run() releases.
     */
    private volatile Semaphore waitSemaphore = new Semaphore(0);
}
