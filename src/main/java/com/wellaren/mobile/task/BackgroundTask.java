/*
 * Wraps a private AsyncTask whose callbacks forward to the hooks here and keep a volatile status
 * that any thread may read. execute marks the task RUNNING and starts it on the shared thread
 * pool, so tasks run in parallel rather than one after another. Either the result or a
 * cancellation marks it FINISHED.
 */
package com.wellaren.mobile.task;

import android.os.AsyncTask;

/**
 * Work that runs off the main thread with main-thread hooks before and after, like AsyncTask.
 * execute hands its argument array unchanged to doInBackground, so subclasses may cast it to
 * the array type they were started with.
 */
public abstract class BackgroundTask {
	private volatile TaskStatus status = TaskStatus.PENDING;

	private final AsyncTask<Object, Void, Object> task = new AsyncTask<Object, Void, Object>() {
		@Override
		protected void onPreExecute() {
			BackgroundTask.this.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object... params) {
			return BackgroundTask.this.doInBackground(params);
		}

		@Override
		protected void onPostExecute(Object result) {
			// Set before the hook, so onPostExecute already sees FINISHED.
			status = TaskStatus.FINISHED;
			BackgroundTask.this.onPostExecute(result);
		}

		@Override
		protected void onCancelled(Object result) {
			// A cancelled task finishes without calling onPostExecute.
			status = TaskStatus.FINISHED;
		}
	};

	protected abstract Object doInBackground(Object... params);

	protected void onPreExecute() {
	}

	protected void onPostExecute(Object result) {
	}

	public final BackgroundTask execute(Object... params) {
		status = TaskStatus.RUNNING;
		// An AsyncTask can run only once, so each BackgroundTask can be executed only once.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		return this;
	}

	public final boolean cancel(boolean mayInterruptIfRunning) {
		return task.cancel(mayInterruptIfRunning);
	}

	public final TaskStatus getStatus() {
		return status;
	}
}
