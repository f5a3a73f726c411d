package de.obvara.tools.zones;

import de.obvara.tools.blocks.IScope;
import de.obvara.tools.blocks.State;
import de.obvara.tools.function.Throwing;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.function.Consumer;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The {@link IZone} implementation and the per thread zone stack. A thread that has entered no
 * zone is in the root zone. The <code>wrap</code> methods bind a callback to a zone: the callback
 * runs inside the zone on whatever thread calls it.
 */
public class Zone implements IZone {

	/**
	 * The result of wrapping a consumer: usable as {@link Consumer} and as
	 * {@link Throwing.Specific.Consumer}. A checked exception of the wrapped consumer is thrown
	 * unchanged.
	 */
	public interface ZoneConsumer<T, E extends Exception> extends Consumer<T>, Throwing.Specific.Consumer<T, E> {

		@Override
		public void accept(T t);

	}

	/**
	 * One enter of a zone on a thread.
	 */
	static class Activation {

		final Zone zone;

		final IScope scope = new State();

		Activation(Zone zone) {
			this.zone = zone;
		}
	}

	private static final Logger Log = LoggerFactory.getLogger(Zone.class);

	private static final Zone ROOT = new Zone(null, ZoneSpec.with("root"));

	private static final ThreadLocal<Deque<Activation>> ACTIVATIONS = ThreadLocal.withInitial(ArrayDeque::new);

	/**
	 * The zone entered last and not yet left on this thread, else the root zone.
	 */
	public static IZone getCurrent() {
		Activation top = ACTIVATIONS.get().peek();
		return top == null ? ROOT : top.zone;
	}

	public static IZone getRoot() {
		return ROOT;
	}

	@SuppressWarnings("unchecked")
	private static <E extends Throwable> void sneakyThrow(Throwable e) throws E {
		throw (E) e;
	}

	public static Runnable wrap(IZone zone, Runnable task) {
		return () -> {
			zone.enter();
			try {
				task.run();
			} finally {
				zone.leave();
			}
		};
	}

	/**
	 * Implicitly typed one argument lambdas bind to this form.
	 */
	public static <T, E extends Exception> ZoneConsumer<T, E> wrap(IZone zone, Throwing.Specific.Consumer<T, E> consumer) {
		return t -> {
			zone.enter();
			try {
				consumer.accept(t);
			} catch (Exception e) {
				sneakyThrow(e);
			} finally {
				zone.leave();
			}
		};
	}

	/**
	 * The trailing parameter is never passed: it only keeps this form out of the way of
	 * implicitly typed lambdas, which bind to the consumer form.
	 */
	public static <T, R> Function<T, R> wrap(IZone zone, Function<T, R> function, Void... none) {
		return t -> {
			zone.enter();
			try {
				return function.apply(t);
			} finally {
				zone.leave();
			}
		};
	}

	public static <T, E extends Exception> Throwing.Specific.Supplier<T, E> wrap(IZone zone,
			Throwing.Specific.Supplier<T, E> supplier) {
		return () -> {
			zone.enter();
			try {
				return supplier.get();
			} finally {
				zone.leave();
			}
		};
	}

	/**
	 * The trailing parameter is never passed: see {@link #wrap(IZone, Function, Void...)}.
	 */
	public static <T, R, E extends Exception> Throwing.Specific.Function<T, R, E> wrap(IZone zone,
			Throwing.Specific.Function<T, R, E> function, Void... none) {
		return t -> {
			zone.enter();
			try {
				return function.apply(t);
			} finally {
				zone.leave();
			}
		};
	}

	private final Zone parent;

	private final ZoneSpec spec;

	protected Zone(Zone parent, ZoneSpec spec) {
		this.parent = parent;
		this.spec = spec == null ? new ZoneSpec() : spec;
	}

	/**
	 * The enter hook runs after the zone became current. If it fails, the enter is undone and the
	 * failure is thrown.
	 */
	@Override
	public void enter() {
		Activation activation = new Activation(this);
		Deque<Activation> activations = ACTIVATIONS.get();
		activations.push(activation);
		Consumer<IScope> onEnter = spec.getOnEnter();
		if (onEnter != null) {
			try {
				onEnter.accept(activation.scope);
			} catch (RuntimeException | Error e) {
				activations.remove(activation);
				throw e;
			}
		}
	}

	@Override
	public IZone fork(ZoneSpec spec) {
		return new Zone(this, spec);
	}

	@Override
	public String getName() {
		return spec.getName();
	}

	@Override
	public IZone getParent() {
		return parent;
	}

	/**
	 * A leave without an enter of this zone on this thread (for example a response finished on
	 * another thread) is ignored. The leave hook runs while the zone is still current.
	 */
	@Override
	public void leave() {
		Deque<Activation> activations = ACTIVATIONS.get();
		Activation activation = null;
		for (Iterator<Activation> it = activations.iterator(); it.hasNext();) {
			Activation current = it.next();
			if (current.zone == this) {
				activation = current;
				break;
			}
		}
		if (activation == null) {
			Log.debug("{} left without enter on this thread", this);
			return;
		}
		try {
			Consumer<IScope> onLeave = spec.getOnLeave();
			if (onLeave != null) {
				onLeave.accept(activation.scope);
			}
		} finally {
			activations.remove(activation);
			if (activations.isEmpty()) {
				ACTIVATIONS.remove();
			}
		}
	}

	@Override
	public String toString() {
		return "Zone " + getName();
	}

}
