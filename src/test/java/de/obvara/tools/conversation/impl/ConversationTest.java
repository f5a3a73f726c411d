/*
 * Exercises the conversation implementation as a future whose progress is visible as a reply
 * stage. Chains built with thenApply, thenCompose and exceptionally react when the source
 * conversation is completed, failed or cancelled, and the derived conversation then ends in a
 * ResultStage, ErrorStage or CancelStage. MonitorConversation and Conversation.monitor make one
 * conversation mirror the stage of the conversation returned by a callback, and can forward their
 * own end to it. The last tests cover ConversationRegistry, which resolves a handle to its
 * conversation only while the conversation is published, has not ended and has not sat idle past
 * the timeout.
 */
package de.obvara.tools.conversation.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.tools.component.IDisposable;
import de.obvara.tools.concurrent.SynchronousExecutorService;
import de.obvara.tools.conversation.ConversationExpired;
import de.obvara.tools.conversation.ConversationRegistry;
import de.obvara.tools.conversation.IConversation;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import org.junit.jupiter.api.Test;

class ConversationTest {

	@Test
	void completionRunsChainAndEndsWithResultStage() throws Exception {
		Conversation<String> source = new Conversation<>("source");
		// derived should end with 6: "abc" has length 3 and the composed step doubles it; until
		// source completes, the whole chain waits.
		IConversation<Integer> derived = source.thenApply(String::length).thenCompose(n -> Conversation.completed(n * 2));
		assertFalse(derived.isDone());
		// While the chain waits, the reply stage is not final, which is what a poller sees.
		assertFalse(derived.getReplyStage().isFinal());
		source.complete("abc");
		assertEquals(6, derived.get());
		assertInstanceOf(ResultStage.class, derived.getReplyStage());
		assertEquals(6, ((ResultStage<?>) derived.getReplyStage()).getResult());
		// a conversation ends once
		source.complete("other");
		// Both later calls are ignored, so the value read back is still the first one.
		source.completeExceptionally(new IOException());
		assertEquals("abc", source.get());
		// a callback added after the end runs at once
		List<String> seen = new ArrayList<>();
		source.thenAccept(seen::add);
		assertEquals(List.of("abc"), seen);
	}

	@Test
	void failureSkipsContinuationsAndReachesRecovery() throws Exception {
		Conversation<String> source = new Conversation<>("source");
		List<String> applied = new ArrayList<>();
		// The mapping records every value it receives, so the test can show that a failure
		// bypasses it.
		IConversation<String> mapped = source.thenApply(value -> {
			applied.add(value);
			return value;
		});
		List<Throwable> seen = new ArrayList<>();
		IConversation<String> recovered = mapped.exceptionally(ex -> {
			seen.add(ex);
			return "recovered";
		});
		IOException failure = new IOException("broken");
		source.completeExceptionally(failure);
		// The failure skipped the mapping, passed through mapped unchanged and reached the
		// exceptionally handler as the same object, not wrapped.
		assertTrue(applied.isEmpty());
		assertEquals(List.of(failure), seen);
		assertEquals("recovered", recovered.get());
		assertTrue(mapped.isCompletedExceptionally());
		ErrorStage stage = (ErrorStage) mapped.getReplyStage();
		assertSame(failure, stage.getThrowable());
		// get wraps the failure in an ExecutionException, as a standard Future does, with the
		// original throwable as its cause.
		ExecutionException thrown = assertThrows(ExecutionException.class, mapped::get);
		assertSame(failure, thrown.getCause());
	}

	@Test
	void rethrownCheckedFailureArrivesUnwrapped() throws Exception {
		IOException failure = new IOException("checked");
		IConversation<String> rethrown = Conversation.<String> failed(failure).exceptionally(ex -> {
			// rethrowable lets a lambda throw a checked IOException it cannot declare; get must
			// still report the original exception as the cause, not a wrapper around it.
			throw Conversation.rethrowable(ex);
		});
		ExecutionException thrown = assertThrows(ExecutionException.class, rethrown::get);
		assertSame(failure, thrown.getCause());
		// a failing callback fails the derived conversation
		IConversation<String> failing = Conversation.completed("x").thenApply(value -> {
			throw new IOException("in callback");
		});
		assertEquals("in callback", ((ErrorStage) failing.getReplyStage()).getThrowable().getMessage());
	}

	@Test
	void cancellationEndsWithCancelStageAndIsSeenAsCancellation() {
		Conversation<String> source = new Conversation<>("source");
		IConversation<String> mapped = source.thenApply(value -> value + "!");
		List<Throwable> seen = new ArrayList<>();
		mapped.exceptionally(ex -> {
			seen.add(ex);
			return null;
		});
		// The first cancel succeeds, and a second one returns false because the conversation has
		// already ended.
		assertTrue(source.cancel(false));
		assertFalse(source.cancel(false));
		assertTrue(mapped.isCancelled());
		assertInstanceOf(CancelStage.class, mapped.getReplyStage());
		// The handler receives a CancellationException, so cancellation travels down the chain
		// like a failure while the stage stays a CancelStage.
		assertInstanceOf(CancellationException.class, seen.get(0));
		// completing with a cancellation exception is a cancellation
		Conversation<String> other = new Conversation<>("other");
		other.completeExceptionally(new CancellationException());
		assertTrue(other.isCancelled());
	}

	@Test
	void waitingConversationShowsStageOfTheOneItWaitsFor() {
		Conversation<String> viewer = new Conversation<>("viewer");
		// The onAck callback records whatever outcome is later passed to ack on this stage.
		HttpRedirectStage redirect = new HttpRedirectStage(URI.create("http://localhost/view"), false, true);
		List<Object> acks = new ArrayList<>();
		redirect.onAck(acks::add);
		viewer.setReplyStage(redirect);
		// SynchronousExecutorService runs the monitor callback on the calling thread, so the
		// asserts right after monitor see its effect without waiting.
		MonitorConversation<String> monitor = new MonitorConversation<>("monitor", new SynchronousExecutorService());
		monitor.monitor(() -> viewer.thenApply(value -> value.toUpperCase()));
		// While it waits, the monitor reports the very same stage object as the viewer, so an ack
		// sent through the monitor reaches the viewer's callback.
		assertSame(redirect, monitor.getReplyStage());
		monitor.getReplyStage().ack("ok");
		assertEquals(List.of("ok"), acks);
		viewer.complete("done");
		// Once the viewer completes, its mapped value "DONE" becomes the monitor's result.
		assertEquals("DONE", ((ResultStage<?>) monitor.getReplyStage()).getResult());
	}

	@Test
	void monitorFailsWhenCallbackFails() {
		MonitorConversation<String> monitor = new MonitorConversation<>("monitor", new SynchronousExecutorService());
		monitor.monitor(() -> {
			// A callback that throws instead of returning a conversation makes the monitor fail.
			throw new IOException("no main conversation");
		});
		assertTrue(monitor.isCompletedExceptionally());
	}

	@Test
	void terminationIsForwardedOnlyWhenAsked() {
		// without forwarding a cancelled monitor leaves the work behind it running
		Conversation<String> work = new Conversation<>("work");
		MonitorConversation<String> monitor = new MonitorConversation<>("monitor", new SynchronousExecutorService());
		monitor.monitor(() -> work.thenApply(value -> value));
		// forwardTermination was not called, so the cancel ends only the monitor.
		monitor.cancel(false);
		assertFalse(work.isDone());

		// with forwarding the cancellation reaches the conversation at the end of the chain
		Conversation<String> work2 = new Conversation<>("work2");
		MonitorConversation<String> monitor2 = new MonitorConversation<>("monitor", new SynchronousExecutorService());
		// The monitored conversation is the one returned by exceptionally, yet after
		// forwardTermination the cancel still reaches work2 where the chain starts.
		monitor2.monitor(() -> work2.thenApply(value -> value).exceptionally(ex -> {
			throw Conversation.rethrowable(ex);
		}));
		monitor2.forwardTermination();
		monitor2.cancel(false);
		assertTrue(work2.isCancelled());

		// a failure is forwarded as the same failure
		Conversation<String> work3 = new Conversation<>("work3");
		Conversation<String> outer = new Conversation<>("outer");
		// A plain Conversation supports monitor as well; here the callback returns work3 itself.
		outer.monitor(() -> work3);
		outer.forwardTermination();
		IOException failure = new IOException("stop");
		outer.completeExceptionally(failure);
		assertSame(failure, ((ErrorStage) work3.getReplyStage()).getThrowable());
	}

	@Test
	void registryPublishesForLifetime() {
		Conversation<String> conversation = new Conversation<>("published");
		// publishForLifetime uses the shared registry; once the conversation completes, its handle
		// no longer resolves.
		ConversationRegistry.publishForLifetime(conversation);
		assertSame(conversation, ConversationRegistry.get().getConversation(conversation.getHandle()));
		conversation.complete("end");
		assertThrows(ConversationExpired.class, () -> ConversationRegistry.get().getConversation(conversation.getHandle()));
		// A null handle is reported as ConversationExpired as well.
		assertThrows(ConversationExpired.class, () -> ConversationRegistry.get().getConversation(null));
	}

	@Test
	void unpublishingDisposesAttributesOnceAndIdleConversationsExpire() throws Exception {
		// A separate registry keeps this test's idle timeout away from the shared one.
		ConversationRegistry registry = new ConversationRegistry();
		Conversation<String> conversation = new Conversation<>("meeting");
		List<String> disposed = new ArrayList<>();
		conversation.setAttribute("finalizer", (IDisposable) () -> disposed.add("finalizer"));
		registry.publish(conversation);
		// Unpublishing a conversation that was never published, and unpublishing the same one
		// twice, must not run the disposer again, so disposed ends with exactly one entry.
		registry.unpublish(new Conversation<>("other"));
		registry.unpublish(conversation);
		registry.unpublish(conversation);
		assertEquals(List.of("finalizer"), disposed);
		// the attributes stay readable
		assertNotNull(conversation.getAttribute("finalizer"));

		// With an idle timeout of 1, a conversation left untouched for 20 ms counts as expired on
		// the next lookup.
		registry.setIdleTimeout(1);
		Conversation<String> idle = new Conversation<>("idle");
		registry.publish(idle);
		Thread.sleep(20);
		assertThrows(ConversationExpired.class, () -> registry.getConversation(idle.getHandle()));
	}

}
