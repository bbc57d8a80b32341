package com.mimerio.util;

/**
 * A daemon thread, started at once, that runs one task one time with a context object.
 */
public class OneShotThread extends Thread
{
	/**
	 * The work of a OneShotThread.
	 */
	public interface Task
	{
		void execute(Object context);

		/**
		 * A Task that does nothing; override what is needed.
		 */
		public static class Adapter implements Task
		{
			@Override
			public void execute(Object context)
			{
			}
		}
	}

	private final Object context;
	private final Task task;

	public OneShotThread(Object context, Task task)
	{
		this.context = context;
		this.task = task;
		setDaemon(true);
		start();
	}

	@Override
	public void run()
	{
		task.execute(context);
	}
}
