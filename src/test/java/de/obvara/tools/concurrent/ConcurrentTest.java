/*
 * Checks Promise completion and callbacks, the forwarding callbacks, AbstractFutureTask,
 * SynchronousExecutorService and ForwardedThreadLocal snapshots. recorder appends each outcome to
 * a shared log, so the order of entries shows which callback fired and when.
 */
package de.obvara.tools.concurrent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.RejectedExecutionException;

import org.junit.jupiter.api.Test;

class ConcurrentTest {

	private static TaskCallbackAdapter<String> recorder(List<String> log) {
		return new TaskCallbackAdapter<String>() {
			@Override
			public void finished(String value) {
				log.add("finished " + value);
			}

			@Override
			protected void onFailedCancellation(TaskFailed failure) {
				log.add("cancelled");
			}

			@Override
			protected void onFailedException(TaskFailed failure) {
				log.add("failed " + failure.getCause().getMessage());
			}
		};
	}

	@Test
	void promiseTellsEachCallbackOnceWhateverTheOutcome() throws Exception {
		List<String> log = new ArrayList<>();
		Promise<String> finished = new Promise<>("finished");
		finished.addTaskCallback(recorder(log));
		// The first completion wins, and the later fail has no effect on the result or the
		// callbacks.
		finished.finish("a");
		finished.fail(new IOException("late"));
		// A callback added after completion is told at once, which produces the second "finished
		// a".
		finished.addTaskCallback(recorder(log));
		assertEquals("a", finished.get());

		Promise<String> failed = new Promise<>();
		failed.addTaskCallback(recorder(log));
		failed.fail(new IOException("broken"));

		Promise<String> cancelled = new Promise<>();
		cancelled.addTaskCallback(recorder(log));
		cancelled.cancel(false);
		// Trace: two callbacks on the finished promise, then one failure and one cancellation,
		// each logged once.
		assertEquals(List.of("finished a", "finished a", "failed broken", "cancelled"), log);
	}

	@Test
	void forwardingEndsTheTarget() throws Exception {
		Promise<String> source = new Promise<>();
		Promise<String> all = new Promise<>();
		Promise<String> failuresOnly = new Promise<>();
		source.addTaskCallback(new ForwardTermination<>(all));
		// ForwardFailure passes on only failures, so a successful source leaves failuresOnly open.
		source.addTaskCallback(new ForwardFailure<>(failuresOnly));
		source.finish("done");
		assertEquals("done", all.get());
		assertTrue(!failuresOnly.isDone());

		Promise<String> failing = new Promise<>();
		Promise<String> target = new Promise<>();
		failing.addTaskCallback(new ForwardFailure<>(target));
		IOException failure = new IOException("x");
		failing.fail(failure);
		// The target fails with the source's own exception as cause.
		assertSame(failure, assertThrows(Exception.class, target::get).getCause());
	}

	@Test
	void futureTaskTakesResultFromComputeOrLater() throws Exception {
		AbstractFutureTask<String> direct = new AbstractFutureTask<>() {
			@Override
			protected String compute() {
				return "direct";
			}
		};
		List<Object> listened = new ArrayList<>();
		direct.setTaskListener(new TaskListenerAdapter() {
			@Override
			public void taskFinished(Object task, Object result) {
				listened.add(result);
			}
		});
		direct.run();
		assertEquals("direct", direct.get());
		assertEquals(List.of("direct"), listened);

		// When compute returns null, the task stays not done until setResult supplies a value.
		AbstractFutureTask<String> later = new AbstractFutureTask<>() {
			@Override
			protected String compute() {
				return null;
			}
		};
		later.run();
		assertTrue(!later.isDone());
		later.setResult("later");
		assertEquals("later", later.get());
	}

	@Test
	void synchronousExecutorRunsInTheCallingThread() throws Exception {
		SynchronousExecutorService executor = new SynchronousExecutorService();
		Thread caller = Thread.currentThread();
		// submit runs the task in the calling thread, so the returned thread is the caller.
		assertSame(caller, executor.submit(Thread::currentThread).get());
		executor.shutdown();
		// After shutdown, execute is refused.
		assertThrows(RejectedExecutionException.class, () -> executor.execute(() -> {
		}));
	}

	@Test
	void snapshotCarriesForwardedValuesToAnotherThread() throws Exception {
		ForwardedThreadLocal<String> local = new ForwardedThreadLocal<>();
		local.set("caller value");
		// The snapshot captures the caller's forwarded values. paste installs them in the worker
		// thread, and remove clears them afterwards so the pooled thread does not keep them.
		ThreadLocalSnapshot snapshot = ThreadLocalSnapshot.create();
		String seen = CompletableFuture.supplyAsync(() -> {
			snapshot.paste();
			try {
				return local.get();
			} finally {
				snapshot.remove();
			}
		}).get();
		assertEquals("caller value", seen);
		// Without paste, a worker sees no value.
		String after = CompletableFuture.supplyAsync(local::get).get();
		assertNull(after);
	}

}
