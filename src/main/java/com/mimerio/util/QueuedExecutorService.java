package com.mimerio.util;

import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * An ExecutorService that runs its work on a {@link QueuedThread}, in turn with any other work
 * submitted to that thread. The thread is shared, so it cannot be shut down from here.
 */
public class QueuedExecutorService extends AbstractExecutorService
{
	private final QueuedThread queuedThread;

	public QueuedExecutorService(QueuedThread queuedThread)
	{
		this.queuedThread = queuedThread;
	}

	@Override
	public void execute(Runnable command)
	{
		queuedThread.submitWork(command);
	}

	@Override
	public void shutdown()
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public List<Runnable> shutdownNow()
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isShutdown()
	{
		return false;
	}

	@Override
	public boolean isTerminated()
	{
		return false;
	}

	@Override
	public boolean awaitTermination(long timeout, TimeUnit unit)
	{
		throw new UnsupportedOperationException();
	}
}
