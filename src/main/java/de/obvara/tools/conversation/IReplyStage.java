package de.obvara.tools.conversation;

import java.util.function.Consumer;

/**
 * What a conversation answers a client right now: still processing, go to a page, or a final
 * result, error or cancellation. A client acknowledges a non-final stage with an outcome, which
 * is handed to the stage's ack consumers.
 */
public interface IReplyStage {

	/**
	 * Hands <code>outcome</code> to the ack consumers, in the order they were added.
	 */
	public void ack(Object outcome);

	/**
	 * The kind of the stage, as the client sees it ("processing", "redirect", "result", "error",
	 * "cancel").
	 */
	public String getType();

	/**
	 * <code>true</code> if the conversation is over: result, error or cancellation.
	 */
	public boolean isFinal();

	public void onAck(Consumer<Object> consumer);

}
