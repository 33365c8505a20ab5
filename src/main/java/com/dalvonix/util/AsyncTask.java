/*
 * Wraps android.os.AsyncTask so that every subclass runs on one static pool of three threads with
 * one shared waiting queue. Each instance owns a private inner task; execute hands that task to
 * the pool, and the inner task calls back into the outer onPreExecute, doInBackground,
 * onProgressUpdate and onPostExecute. Because the queue is shared, clear drops the waiting work of
 * every instance, and work dropped this way never runs.
 */
package com.dalvonix.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 使用自己的线程池和等待队列的 AsyncTask，等待中的任务可以用 {@link #clear()} 清掉
 */
public abstract class AsyncTask<Params, Progress, Result> {

	private static final LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();
	/**
	 * Core and maximum size are both 3 and the queue is unbounded, so at most three tasks run at
	 * once and the rest wait in order.
	 */
	private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(
			3, 3, 10, TimeUnit.SECONDS, queue);

	/**
	 * There is one inner task per instance, and an android.os.AsyncTask can be executed only once,
	 * so a second execute on the same instance throws.
	 */
	private final Task task = new Task();

	/**
	 * 清空等待队列
	 */
	public static void clear() {
		queue.clear();
	}

	/**
	 * @return 等待中的任务数
	 */
	public int getWorkdQueueNumber() {
		// Counts the waiting tasks of all instances, not only this one's, because the queue is
		// static.
		return queue.size();
	}

	public final AsyncTask<Params, Progress, Result> execute(Params... params) {
		// onPreExecute runs on the calling thread during this call, before the task is queued.
		task.executeOnExecutor(executor, params);
		return this;
	}

	public final boolean cancel(boolean mayInterruptIfRunning) {
		return task.cancel(mayInterruptIfRunning);
	}

	public final boolean isCancelled() {
		return task.isCancelled();
	}

	protected void onPreExecute() {
	}

	protected abstract Result doInBackground(Params... params);

	protected void onProgressUpdate(Progress... values) {
	}

	protected void onPostExecute(Result result) {
	}

	protected final void publishProgress(Progress... values) {
		task.publish(values);
	}

	private class Task extends android.os.AsyncTask<Params, Progress, Result> {

		@Override
		protected void onPreExecute() {
			AsyncTask.this.onPreExecute();
		}

		@Override
		protected Result doInBackground(Params... params) {
			return AsyncTask.this.doInBackground(params);
		}

		@Override
		protected void onProgressUpdate(Progress... values) {
			AsyncTask.this.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Result result) {
			AsyncTask.this.onPostExecute(result);
		}

		void publish(Progress... values) {
			// publishProgress is protected final in android.os.AsyncTask; this method lets the
			// outer class reach it through the inner task.
			publishProgress(values);
		}
	}
}
