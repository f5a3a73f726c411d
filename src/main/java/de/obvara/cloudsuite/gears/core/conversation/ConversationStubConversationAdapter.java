package de.obvara.cloudsuite.gears.core.conversation;

import de.obvara.cloudsuite.gears.core.client.ConversationStub;
import de.obvara.cloudsuite.gears.core.client.GearsServiceException;
import de.obvara.conversation.service.client.api.DtoReplyStage;
import de.obvara.conversation.service.client.api.DtoResultStage;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.conversation.impl.HttpRedirectStage;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Mirrors the conversation of a remote gears service (seen through its {@link ConversationStub})
 * in a local conversation: a remote redirect becomes a local redirect stage whose
 * acknowledgement is passed on to the remote conversation, a remote result, error or
 * cancellation ends the local conversation, and while the remote side is processing its state is
 * fetched again periodically.
 */
public class ConversationStubConversationAdapter {

	private static final ScheduledExecutorService POLLER = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread thread = new Thread(r, "conversation-stub-poller");
		thread.setDaemon(true);
		return thread;
	});

	private final Conversation<Object> conversation = new Conversation<>("remote");

	private long pollInterval = 1000;

	public IConversation<Object> getConversation() {
		return conversation;
	}

	public long getPollInterval() {
		return pollInterval;
	}

	/**
	 * Takes over the current stage of <code>stub</code>.
	 */
	public void handle(ConversationStub stub) {
		if (conversation.isDone()) {
			return;
		}
		DtoReplyStage stage = stub.getReplyStage();
		String type = stage == null ? DtoReplyStage.TYPE_PROCESSING : stage.getType();
		if (stage instanceof DtoResultStage) {
			conversation.complete(((DtoResultStage) stage).getResult());
		} else if (DtoReplyStage.TYPE_ERROR.equals(type)) {
			DtoReplyStage.Error error = stage.getError();
			conversation.completeExceptionally(error == null ? new GearsServiceException("remote conversation failed")
					: new GearsServiceException(error.getStatus(), error.getCode(), error.getMessage()));
		} else if (DtoReplyStage.TYPE_CANCEL.equals(type)) {
			conversation.cancel(false);
		} else if (DtoReplyStage.TYPE_REDIRECT.equals(type)) {
			HttpRedirectStage redirect = new HttpRedirectStage(stage.getUri(), stage.isOob(), stage.isEmbedded());
			redirect.setName(stage.getName());
			redirect.setSpecs(stage.getSpecs());
			redirect.onAck(outcome -> {
				try {
					stub.acknowledge(outcome);
					handle(stub);
				} catch (GearsServiceException e) {
					conversation.completeExceptionally(e);
				}
			});
			conversation.setReplyStage(redirect);
		} else {
			POLLER.schedule(() -> {
				try {
					stub.refresh();
					handle(stub);
				} catch (Exception e) {
					conversation.completeExceptionally(e);
				}
			}, pollInterval, TimeUnit.MILLISECONDS);
		}
	}

	public void setPollInterval(long pollInterval) {
		this.pollInterval = pollInterval;
	}

}
