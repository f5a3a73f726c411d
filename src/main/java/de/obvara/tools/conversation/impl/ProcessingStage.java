package de.obvara.tools.conversation.impl;

/**
 * The work goes on; the client asks again later. An ack typically polls the work once more.
 */
public class ProcessingStage extends CommonReplyStage {

	private final String message;

	public ProcessingStage() {
		this(null);
	}

	/**
	 * @param message
	 *            shown to the user while waiting, may be <code>null</code>
	 */
	public ProcessingStage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String getType() {
		return "processing";
	}

}
