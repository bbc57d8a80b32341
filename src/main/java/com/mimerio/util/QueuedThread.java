package com.mimerio.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A daemon worker thread, started at once, that runs submitted work one item at a time in the
 * order submitted.
 */
public class QueuedThread extends Thread
{
	private final BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();

	public QueuedThread()
	{
		setDaemon(true);
		start();
	}

	/**
	 * Queues the work to run after all work submitted before it.
	 */
	public void submitWork(Runnable work)
	{
		queue.add(work);
	}

	@Override
	public void run()
	{
		while (true) {
			Runnable work;
			try {
				work = queue.take();
			} catch (InterruptedException ex) {
				return;
			}
			try {
				work.run();
			} catch (RuntimeException ex) {
				// A failed item must not stop the work queued after it.
				Logging.Except("QueuedThread work failed", ex);
			}
		}
	}
}
