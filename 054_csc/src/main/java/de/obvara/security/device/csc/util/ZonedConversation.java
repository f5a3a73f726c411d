/*
 * Runs this conversation's completion, cancellation and the callbacks registered through these
 * overrides inside one zone fixed at construction. Direct calls such as complete and cancel enter
 * the zone, delegate to the superclass and leave it in a finally block. Callbacks are either
 * passed through Zone.wrap with the same zone or wrapped in a lambda that enters and leaves the
 * zone around the call when it runs.
 */
package de.obvara.security.device.csc.util;

import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.function.Throwing;
import de.obvara.tools.zones.IZone;
import de.obvara.tools.zones.Zone;

/**
 * An {@link IConversation} that runs its completion, cancellation and callbacks within a given
 * {@link IZone}.
 */
public class ZonedConversation<R> extends Conversation<R> {

	/**
	 * Set once in the constructor; every override here enters and leaves this same zone.
	 */
	private final IZone zone;

	public ZonedConversation(String name, IZone zone) {
		super(name);
		this.zone = zone;
	}

	@Override
	public void complete(R item) {
		// The finally block pairs each enter with a leave, so the zone is left even when the
		// superclass call throws.
		try {
			zone.enter();
			super.complete(item);
		} finally {
			zone.leave();
		}
	}

	@Override
	public void completeExceptionally(Throwable value) {
		try {
			zone.enter();
			super.completeExceptionally(value);
		} finally {
			zone.leave();
		}
	}

	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		try {
			zone.enter();
			return super.cancel(mayInterruptIfRunning);
		} finally {
			zone.leave();
		}
	}

	@Override
	protected void submit(Runnable task) {
		// Wraps each submitted task with this zone before passing it on to the superclass.
		super.submit(Zone.wrap(zone, task));
	}

	@Override
	public IConversation<R> exceptionally(Throwing.Function<Throwable, ? extends R> recover) {
		// The zone is entered only when the recovery function actually runs, not when it is
		// registered here.
		return super.exceptionally(value -> {
			try {
				zone.enter();
				return recover.apply(value);
			} finally {
				zone.leave();
			}
		});
	}

	@Override
	public IConversation<R> exceptionallyCompose(Throwing.Function<Throwable, IConversation<R>> recover) {
		return super.exceptionallyCompose(value -> {
			try {
				zone.enter();
				return recover.apply(value);
			} finally {
				zone.leave();
			}
		});
	}

	@Override
	public <E extends Exception> void monitor(Throwing.Specific.Supplier<IConversation<R>, E> callback) {
		super.monitor(Zone.wrap(zone, callback));
	}

	@Override
	public <E extends Exception> IConversation<Void> thenAccept(Throwing.Specific.Consumer<R, E> action) {
		return super.thenAccept(Zone.wrap(zone, action));
	}

	@Override
	public <U, E extends Exception> IConversation<U> thenApply(Throwing.Specific.Function<? super R, ? extends U, E> fn) {
		return super.thenApply(Zone.wrap(zone, fn));
	}

	@Override
	public <U, E extends Exception> IConversation<U> thenCompose(
			Throwing.Specific.Function<? super R, ? extends IConversation<U>, E> fn) {
		return super.thenCompose(Zone.wrap(zone, fn));
	}

	@Override
	public <E extends Exception> IConversation<R> whenComplete(
			Throwing.Specific.BiConsumer<? super R, ? super Throwable, E> action) {
		return super.whenComplete((result, value) -> {
			try {
				zone.enter();
				action.accept(result, value);
			} finally {
				zone.leave();
			}
		});
	}

	@Override
	public String toString() {
		// Formats as name(handle, zone).
		return String.format("%s(%s, %s)", getName(), getHandle(), zone); //$NON-NLS-1$
	}

}
