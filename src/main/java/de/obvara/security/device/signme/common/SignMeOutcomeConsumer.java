package de.obvara.security.device.signme.common;

import de.obvara.security.common.AuthenticationCanceled;
import de.obvara.security.signme.common.SignMeTools;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.ProcessingStage;
import de.obvara.tools.functor.IArgs;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

/**
 * Receives the outcome the browser brings back from a sign-me page (registration, verification,
 * consent): the conversation shows the processing message again, and the waiting step completes
 * ("ok"), is canceled ("cancel") or fails ("fail", anything else).
 */
public class SignMeOutcomeConsumer implements Consumer<Object> {

	private final CompletableFuture<?> completable;

	private final IConversation<?> conversation;

	private final String processingMessage;

	public SignMeOutcomeConsumer(String processingMessage,
			IConversation<?> conversation, CompletableFuture<?> completable) {
		this.processingMessage = processingMessage;
		this.conversation = conversation;
		this.completable = completable;
	}

	@Override
	public void accept(Object response) {
		String outcome = getOutcome(response);
		conversation.setReplyStage(new ProcessingStage(processingMessage));
		if (SignMeTools.OUTCOME_OK.equals(outcome)) {
			completable.complete(null);
		} else if (SignMeTools.OUTCOME_CANCEL.equals(outcome)) {
			completable.completeExceptionally(new AuthenticationCanceled());
		} else {
			completable.completeExceptionally(new IllegalStateException(
					"sign-me step failed (outcome '" + outcome + "')"));
		}
	}

	/**
	 * The "outcome" of the response: the value itself, or its "outcome" entry.
	 */
	protected String getOutcome(Object response) {
		if (response == null) {
			return null;
		}
		if (response instanceof IArgs) {
			Object value = ((IArgs) response).get("outcome");
			return value == null ? null : String.valueOf(value);
		}
		if (response instanceof Map) {
			Object value = ((Map<?, ?>) response).get("outcome");
			return value == null ? null : String.valueOf(value);
		}
		return String.valueOf(response);
	}
}
