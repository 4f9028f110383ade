package com.talmeria.main.zmit2.chat.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A small AsyncTask for the chat downloads: doInBackground runs on a shared pool of worker
 * threads, onPreExecute on the caller's thread inside execute, and onProgressUpdate and
 * onPostExecute on the main thread. A cancelled task gets onCancelled instead of onPostExecute.
 */
public abstract class JiaoyouAsyncTask<Params, Progress, Result> {

	private static final String TAG = "JiaoyouAsyncTask";
	private static final int POOL_SIZE = 5;
	private static final int MESSAGE_POST_RESULT = 1;
	private static final int MESSAGE_POST_PROGRESS = 2;

	private static ExecutorService sExecutor;
	private static InternalHandler sHandler;

	private volatile boolean mCancelled = false;
	private volatile boolean mExecuted = false;

	/**
	 * Creates the worker pool and the main-thread handler. Tasks do this themselves on first use;
	 * calling it at application start has it ready before the first download.
	 */
	public static synchronized void init() {
		if (sHandler == null) {
			sHandler = new InternalHandler();
		}
		if (sExecutor == null) {
			final AtomicInteger count = new AtomicInteger(1);
			sExecutor = Executors.newFixedThreadPool(POOL_SIZE, new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "JiaoyouAsyncTask #" + count.getAndIncrement());
					t.setPriority(Thread.MIN_PRIORITY + 1);
					return t;
				}
			});
		}
	}

	protected void onPreExecute() {
	}

	protected abstract Result doInBackground(Params... params);

	protected void onProgressUpdate(Progress... values) {
	}

	protected void onPostExecute(Result result) {
	}

	protected void onCancelled() {
	}

	/**
	 * Starts the task; each task may be executed once.
	 */
	public final JiaoyouAsyncTask<Params, Progress, Result> execute(final Params... params) {
		if (mExecuted) {
			throw new IllegalStateException("the task has already been executed");
		}
		mExecuted = true;
		init();
		onPreExecute();
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Result result = null;
				try {
					if (!mCancelled) {
						result = doInBackground(params);
					}
				} catch (RuntimeException e) {
					Log.e(TAG, "doInBackground failed", e);
				}
				Message.obtain(sHandler, MESSAGE_POST_RESULT,
						new TaskResult(JiaoyouAsyncTask.this, new Object[] { result }))
						.sendToTarget();
			}
		});
		return this;
	}

	/**
	 * Asks the task to stop; doInBackground should check isCancelled() in its loops.
	 */
	public final void cancel() {
		mCancelled = true;
	}

	public final boolean isCancelled() {
		return mCancelled;
	}

	/** Called from doInBackground to have onProgressUpdate run on the main thread. */
	protected final void publishProgress(Progress... values) {
		if (!mCancelled) {
			Message.obtain(sHandler, MESSAGE_POST_PROGRESS,
					new TaskResult(this, values)).sendToTarget();
		}
	}

	@SuppressWarnings("unchecked")
	private void finish(Object result) {
		if (mCancelled) {
			onCancelled();
		} else {
			onPostExecute((Result) result);
		}
	}

	private static class TaskResult {
		final JiaoyouAsyncTask<?, ?, ?> task;
		final Object[] data;

		TaskResult(JiaoyouAsyncTask<?, ?, ?> task, Object[] data) {
			this.task = task;
			this.data = data;
		}
	}

	private static class InternalHandler extends Handler {

		InternalHandler() {
			super(Looper.getMainLooper());
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		public void handleMessage(Message msg) {
			TaskResult result = (TaskResult) msg.obj;
			switch (msg.what) {
			case MESSAGE_POST_RESULT:
				result.task.finish(result.data[0]);
				break;
			case MESSAGE_POST_PROGRESS:
				((JiaoyouAsyncTask) result.task).onProgressUpdate(result.data);
				break;
			default:
				break;
			}
		}
	}
}
