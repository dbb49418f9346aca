package io.selrera.service.aidl.service;

import io.selrera.core.java.services.Threads;

import java.util.concurrent.CountDownLatch;

class ThreadRunner {
	// Runs the task on the shared service thread (at once when already on it) and blocks until it has finished;
	// failures are rethrown.
	protected static <R> R runAndWaitResult(final ResultTask task) {
		final CountDownLatch latch = new CountDownLatch(1);
		final Throwable[] errors = new Throwable[1];
		// Arrays carry the value and the failure out of the anonymous task, which can only capture
		// final locals.
		final Object[] returnValue = new Object[]{null};
		Threads.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				try {
					returnValue[0] = task.run();
				} catch (Throwable t) {
					errors[0] = t;
				} finally {
					// Counting down in finally releases the waiting caller even when the task
					// throws an Error.
					latch.countDown();
				}
			}
		});
		try {
			latch.await();
		} catch (InterruptedException e) {
		}
		if (errors[0] != null) {
			throw new RuntimeException(errors[0]);
		}
		// Unchecked cast. With a raw ResultTask, as in FlicManagerStub, the caller's own cast is
		// what checks the type.
		return (R) returnValue[0];
	}

	// Same as runAndWaitResult, for work without a result.
	protected static void runAndWait(final Runnable runnable) {
		final CountDownLatch latch = new CountDownLatch(1);
		final Throwable[] errors = new Throwable[]{null};
		Threads.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				try {
					runnable.run();
				} catch (Throwable t) {
					errors[0] = t;
				} finally {
					latch.countDown();
				}
			}
		});
		try {
			latch.await();
		} catch (InterruptedException e) {
		}
		if (errors[0] != null) {
			throw new RuntimeException(errors[0]);
		}
	}

	protected interface ResultTask<R> {
		R run();
	}
}
