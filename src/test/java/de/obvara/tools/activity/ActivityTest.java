/*
 * Exercises CommonActivity through the Counting subclass. When validate returns true, enter runs
 * execute and returns a view whose conversation completes with the same result. When validate
 * returns false, get fails with an IllegalStateException as cause. Cancelling triggers onCancelled
 * exactly once. RequestPassword is answered through its conversation's reply stage: an ack with
 * text yields a Secret, and a non-text reply completes the conversation exceptionally.
 */
package de.obvara.tools.activity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.IConversationSupport;
import de.obvara.tools.crypto.Secret;

import java.util.concurrent.ExecutionException;

import org.junit.jupiter.api.Test;

class ActivityTest {

	static class Counting extends CommonActivity<String, IActivity<?>> {

		boolean valid = true;

		/**
		 * Counts onCancelled calls. The test expects 1 after cancelling through both the
		 * conversation and the activity.
		 */
		int cancelled = 0;

		@Override
		protected void execute() throws Exception {
			finish("executed");
		}

		@Override
		protected void onCancelled() {
			cancelled++;
		}

		@Override
		protected boolean validate() {
			return valid;
		}

	}

	@Test
	void enterExecutesOrFailsAnInvalidActivity() throws Exception {
		Counting ok = new Counting();
		IActivityView view = ok.enter();
		assertEquals("executed", ok.get());
		assertEquals("executed", ((IConversationSupport<?>) view).getConversation().get());

		Counting invalid = new Counting();
		invalid.valid = false;
		invalid.enter();
		ExecutionException thrown = assertThrows(ExecutionException.class, invalid::get);
		assertInstanceOf(IllegalStateException.class, thrown.getCause());
	}

	@Test
	void cancellingTheViewConversationCancelsTheActivityOnce() {
		// execute does nothing here, so the activity never finishes by itself and stays open to
		// cancellation.
		Counting activity = new Counting() {
			@Override
			protected void execute() {
			}
		};
		IConversation<?> conversation = ((IConversationSupport<?>) activity.enter()).getConversation();
		// Cancelling through the conversation comes first; the direct cancel that follows must not
		// call onCancelled a second time.
		conversation.cancel(false);
		activity.cancel(false);
		assertTrue(activity.isCancelled());
		assertEquals(1, activity.cancelled);
	}

	@SuppressWarnings("unchecked")
	@Test
	void requestPasswordIsAnsweredByAnAck() throws Exception {
		RequestPassword<?> request = RequestPassword.create(null, "PIN", "enter the PIN");
		IConversation<Secret> conversation = ((IConversationSupport<Secret>) request.enter()).getConversation();
		// The reply stage stays open until it is acked.
		assertTrue(!conversation.getReplyStage().isFinal());
		conversation.getReplyStage().ack("1234");
		assertEquals("1234", request.get().getString());
		assertEquals("1234", conversation.get().getString());

		RequestPassword<?> wrong = RequestPassword.create(null, "PIN", null);
		IConversation<Secret> wrongConversation = ((IConversationSupport<Secret>) wrong.enter()).getConversation();
		// An Integer is acked where a password text is expected.
		wrongConversation.getReplyStage().ack(42);
		assertTrue(wrongConversation.isCompletedExceptionally());
	}

}
