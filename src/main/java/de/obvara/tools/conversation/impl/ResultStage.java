/*
 * A final reply stage of type "result" that carries the conversation's result, which the
 * no-argument constructor leaves null.
 */
package de.obvara.tools.conversation.impl;

/**
 * Final: the conversation has ended with a result.
 */
public class ResultStage<T> extends CommonReplyStage {

	private final T result;

	public ResultStage() {
		this(null);
	}

	public ResultStage(T result) {
		this.result = result;
	}

	public T getResult() {
		return result;
	}

	@Override
	public String getType() {
		return "result";
	}

	@Override
	public boolean isFinal() {
		return true;
	}

}
