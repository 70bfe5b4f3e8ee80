package com.calrevio.fintv;

import android.os.AsyncTask;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Counts the AsyncTasks handed to an executor that have not run to their end yet; a task posts its
 * result to the main thread before it ends, so at a count of 0 every result has been posted.
 */
@Implements(AsyncTask.class)
public class ShadowCountedAsyncTask<Params, Progress, Result> extends ShadowPausedAsyncTask<Params, Progress, Result> {
	static final AtomicInteger unfinished = new AtomicInteger();

	@Override
	@Implementation
	protected AsyncTask<Params, Progress, Result> executeOnExecutor(Executor executor, Params... params) {
		return super.executeOnExecutor(task -> {
			unfinished.incrementAndGet();
			executor.execute(() -> {
				try {
					task.run();
				} finally {
					unfinished.decrementAndGet();
				}
			});
		}, params);
	}
}
