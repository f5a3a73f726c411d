package de.obvara.conversation.service.client.api;

/**
 * The state of a conversation as a client sees it: its handle, by which the client addresses it,
 * and its current reply stage.
 */
public class DtoConversationSnapshot {

	private String handle;

	private String name;

	private DtoReplyStage replyStage;

	public DtoConversationSnapshot() {
		super();
	}

	public DtoConversationSnapshot(String handle, String name, DtoReplyStage replyStage) {
		super();
		this.handle = handle;
		this.name = name;
		this.replyStage = replyStage;
	}

	public String getHandle() {
		return handle;
	}

	public String getName() {
		return name;
	}

	public DtoReplyStage getReplyStage() {
		return replyStage;
	}

	public void setHandle(String handle) {
		this.handle = handle;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setReplyStage(DtoReplyStage replyStage) {
		this.replyStage = replyStage;
	}

	@Override
	public String toString() {
		return "conversation " + handle + " " + replyStage;
	}

}
