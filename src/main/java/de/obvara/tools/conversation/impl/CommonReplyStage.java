/*
 * Base of the reply stages: keeps ack consumers in a copy-on-write list and hands each outcome to
 * them in the order added. Stages are non-final unless a subclass says otherwise.
 */
package de.obvara.tools.conversation.impl;

import de.obvara.tools.conversation.IReplyStage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * The base of the reply stages: keeps the ack consumers.
 */
public abstract class CommonReplyStage implements IReplyStage {

	private final List<Consumer<Object>> ackConsumers = new CopyOnWriteArrayList<>();

	@Override
	public void ack(Object outcome) {
		// Walks a snapshot, so a consumer added during ack misses this outcome.
		for (Consumer<Object> consumer : ackConsumers) {
			consumer.accept(outcome);
		}
	}

	@Override
	public boolean isFinal() {
		return false;
	}

	@Override
	public void onAck(Consumer<Object> consumer) {
		ackConsumers.add(consumer);
	}

	@Override
	public String toString() {
		return getType();
	}

}
