/*
 * A reply stage that is always final, reports type "error" and keeps the throwable that ended the
 * conversation.
 */
package de.obvara.tools.conversation.impl;

/**
 * Final: the conversation has failed.
 */
public class ErrorStage extends CommonReplyStage {

	private final Throwable throwable;

	public ErrorStage(Throwable throwable) {
		this.throwable = throwable;
	}

	public Throwable getThrowable() {
		return throwable;
	}

	@Override
	public String getType() {
		return "error";
	}

	@Override
	public boolean isFinal() {
		return true;
	}

	@Override
	public String toString() {
		// A null throwable prints as "error null".
		return "error " + throwable;
	}

}
