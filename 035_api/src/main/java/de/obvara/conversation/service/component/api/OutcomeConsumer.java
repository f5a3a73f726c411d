package de.obvara.conversation.service.component.api;

import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.zones.IZone;
import de.obvara.tools.zones.Zone;

import java.util.function.Consumer;

/**
 * A general consumer over an outcome value. A detailed analysis of the outcome
 * is supported.
 * 
 */
public class OutcomeConsumer<T> implements Consumer<T> {

	final private IConversation conversation;

	final private IZone zone;

	public OutcomeConsumer(IConversation conversation) {
		super();
		this.conversation = conversation;
		// Captures the creating thread's zone so that accept runs inside it, whatever thread later
		// delivers the value.
		this.zone = Zone.getCurrent();
	}

	@Override
	final public void accept(T o) {
		try {
			zone.enter();
			Outcome outcome = Outcome.create(o);
			// An outcome that matches none of these checks calls no hook.
			if (outcome == null) {
				empty();
			} else if (outcome.isOk()) {
				ok();
			} else if (outcome.isCancel()) {
				cancel();
			} else if (outcome.isFail()) {
				fail();
			}
		} catch (Exception e) {
			// Also reached when a hook itself throws, so no exception leaves accept.
			unknown(o);
		} finally {
			zone.leave();
		}
	}

	/**
	 * The outcome is a cancellation.
	 * 
	 */
	protected void cancel() {
		;
	}

	/**
	 * The outcome is null.
	 * 
	 */
	protected void empty() {
		;
	}

	/**
	 * The outcome is a failure.
	 * 
	 */
	protected void fail() {
		;
	}

	protected IConversation getConversation() {
		return conversation;
	}

	/**
	 * The outcome is a success.
	 * 
	 */
	protected void ok() {
		;
	}

	/**
	 * Invoked when creating or handling the outcome fails with an exception.
	 * 
	 */
	protected void unknown(T o) {
		;
	}

}
