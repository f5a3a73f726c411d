package de.obvara.cloudsuite.gears.core.client;

import de.obvara.conversation.service.client.api.ConversationalResponse;
import de.obvara.conversation.service.client.api.DtoConversationSnapshot;
import de.obvara.conversation.service.client.api.DtoReplyStage;
import de.obvara.conversation.service.client.api.RequestAcknowledge;
import de.obvara.conversation.service.client.api.RequestCancel;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The client side of a conversation a gears service created: its last known snapshot, and the
 * calls that move it on (acknowledge the current stage, cancel, fetch the current state).
 */
public class ConversationStub extends CommonStub {

	public static final String PATH_ACKNOWLEDGE = "/api/v1/conversation/acknowledge";

	public static final String PATH_CANCEL = "/api/v1/conversation/cancel";

	public static final String PATH_GET = "/api/v1/conversation/get";

	private DtoConversationSnapshot snapshot;

	protected ConversationStub(Protocol protocol, ConversationalResponse response) throws GearsServiceException {
		super(protocol);
		update(response);
	}

	/**
	 * Acknowledges the current stage without an outcome.
	 */
	public void acknowledge() throws GearsServiceException {
		acknowledge(null);
	}

	/**
	 * Acknowledges the current stage with <code>outcome</code> ("ok", "cancel", "fail" or a
	 * value the stage expects).
	 */
	public void acknowledge(Object outcome) throws GearsServiceException {
		RequestAcknowledge request = new RequestAcknowledge();
		request.setConversationHandle(getHandle());
		request.setOutcome(outcome);
		update(getProtocol().postJson(PATH_ACKNOWLEDGE, null, createParameters(), request, ConversationalResponse.class));
	}

	public void cancel() throws GearsServiceException {
		RequestCancel request = new RequestCancel();
		request.setConversationHandle(getHandle());
		update(getProtocol().postJson(PATH_CANCEL, null, createParameters(), request, ConversationalResponse.class));
	}

	/**
	 * Fetches the current state of the conversation.
	 */
	public void refresh() throws GearsServiceException {
		Map<String, Object> request = new LinkedHashMap<>();
		request.put("conversationHandle", getHandle());
		update(getProtocol().postJson(PATH_GET, null, createParameters(), request, ConversationalResponse.class));
	}

	public String getHandle() {
		return snapshot.getHandle();
	}

	public DtoReplyStage getReplyStage() {
		return snapshot.getReplyStage();
	}

	public DtoConversationSnapshot getSnapshot() {
		return snapshot;
	}

	protected void update(ConversationalResponse response) throws GearsServiceException {
		if (response == null || response.getSnapshot() == null) {
			throw new GearsServiceException("response without conversation snapshot");
		}
		this.snapshot = response.getSnapshot();
	}

	@Override
	public String toString() {
		return "conversation stub " + snapshot;
	}

}
