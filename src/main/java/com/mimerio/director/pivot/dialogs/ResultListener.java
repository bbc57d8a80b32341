package com.mimerio.director.pivot.dialogs;

import org.apache.pivot.wtk.ApplicationContext;

/**
 * ResultListener is used to get the result from an asynchronous operation that is executed on
 * another thread using a callback on the event queue.
 *
 * @param <T> The type of the result - this may be Void.
 */
public abstract class ResultListener<T> implements Runnable {
	/**
	 * The result is stored locally for access by the execute method.
	 */
	protected T result;

	/**
	 * Called by the caller or the background thread to return the result.
	 * 
	 * @param actualResult The result of the operation.
	 */
	public final void returnResult(T actualResult) {
		// The result is stored before queueing, so execute sees it when it runs on the UI thread.
		result = actualResult;
		// The callback runs later on the UI thread, so returnResult may be called from any thread.
		ApplicationContext.queueCallback(this);
	}

	@Override
	public void run() {
		execute();
	}

	/**
	 * When the result has been returned then this callback method is called on the main
	 * thread.
	 */
	public abstract void execute();
}
