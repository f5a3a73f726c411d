/*
 * A final reply stage of type "cancel"; its ack consumers are kept by the base stage.
 */
package de.obvara.tools.conversation.impl;

/**
 * Final: the conversation was cancelled.
 */
public class CancelStage extends CommonReplyStage {

	public CancelStage() {
	}

	@Override
	public String getType() {
		return "cancel";
	}

	@Override
	public boolean isFinal() {
		return true;
	}

}
