package de.obvara.tools.conversation.impl;

import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.component.IDisposable;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.IReplyStage;
import de.obvara.tools.function.Throwing;
import de.obvara.tools.zones.IZone;
import de.obvara.tools.zones.Zone;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.BiConsumer;

/**
 * The {@link IConversation} implementation. Callbacks run through {@link #submit(Runnable)}: in
 * the thread that ends the conversation, or at once if it has ended already. A conversation ends
 * once; later completions are ignored.
 */
public class Conversation<R> implements IConversation<R>, IDisposable {

	public static <T> IConversation<T> cancelled() {
		Conversation<T> result = new Conversation<>("cancelled");
		result.cancel(false);
		return result;
	}

	public static <T> IConversation<T> completed(T value) {
		Conversation<T> result = new Conversation<>("completed");
		result.complete(value);
		return result;
	}

	public static <T> IConversation<T> failed(Throwable value) {
		Conversation<T> result = new Conversation<>("failed");
		result.completeExceptionally(value);
		return result;
	}

	/**
	 * <code>value</code> as an unchecked exception to throw from any callback: a runtime exception
	 * as it is, anything else in a {@link CompletionException} that conversations take off again.
	 */
	public static RuntimeException rethrowable(Throwable value) {
		if (value instanceof RuntimeException) {
			return (RuntimeException) value;
		}
		return new CompletionException(value);
	}

	private final String name;

	private final String handle = UUID.randomUUID().toString();

	/**
	 * The zone current when the conversation was created.
	 */
	private final IZone zone = Zone.getCurrent();

	private final CompletableFuture<R> future = new CompletableFuture<>();

	private final AttributeMap attributes = new AttributeMap();

	private final IReplyStage processingStage = new ProcessingStage();

	private volatile IReplyStage replyStage;

	private volatile IReplyStage finalStage;

	/**
	 * The conversation this one waits for now; its stage is shown while this one has none set.
	 */
	private volatile IConversation<?> waitingFor;

	/**
	 * All conversations this one has waited for: the targets of forwarded termination.
	 */
	private final List<IConversation<?>> upstream = new CopyOnWriteArrayList<>();

	private volatile boolean forwardTermination = false;

	private boolean disposed = false;

	public Conversation(String name) {
		this.name = name;
	}

	/**
	 * The cancellation ends this conversation with a {@link CancellationException}.
	 *
	 * @return <code>false</code> if the conversation had ended already
	 */
	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		boolean result = future.completeExceptionally(new CancellationException());
		if (result) {
			forward(null);
		}
		return result;
	}

	@Override
	public void complete(R value) {
		future.complete(value);
	}

	/**
	 * A {@link CompletionException} around the failure is taken off first.
	 */
	@Override
	public void completeExceptionally(Throwable value) {
		value = unwrap(value);
		if (value instanceof CancellationException) {
			cancel(false);
			return;
		}
		if (future.completeExceptionally(value)) {
			forward(value);
		}
	}

	/**
	 * A conversation of the same kind for a continuation. Subclasses may return their own.
	 */
	protected <U> Conversation<U> createDerived() {
		return new Conversation<>(getName());
	}

	private <U> Conversation<U> derive(IConversation<?> source) {
		Conversation<U> result = createDerived();
		result.waitFor(source);
		return result;
	}

	/**
	 * Disposes the attribute values that are {@link IDisposable} (a flow, a finalizer); done when
	 * the conversation is unpublished. Runs once; the attributes stay readable and the
	 * conversation itself is not ended.
	 */
	@Override
	public void dispose() {
		synchronized (attributes) {
			if (disposed) {
				return;
			}
			disposed = true;
		}
		for (Object key : attributes.getKeys()) {
			Object value = attributes.getAttribute(key);
			if (value instanceof IDisposable) {
				((IDisposable) value).dispose();
			}
		}
	}

	@Override
	public IConversation<R> exceptionally(Throwing.Function<Throwable, ? extends R> recover) {
		Conversation<R> result = derive(this);
		onEnd((value, error) -> {
			if (error == null) {
				result.complete(value);
				return;
			}
			try {
				result.complete(recover.apply(error));
			} catch (Throwable e) {
				result.completeExceptionally(e);
			}
		});
		return result;
	}

	@Override
	public IConversation<R> exceptionallyCompose(Throwing.Function<Throwable, IConversation<R>> recover) {
		Conversation<R> result = derive(this);
		onEnd((value, error) -> {
			if (error == null) {
				result.complete(value);
				return;
			}
			try {
				result.follow(recover.apply(error));
			} catch (Throwable e) {
				result.completeExceptionally(e);
			}
		});
		return result;
	}

	/**
	 * Waits for <code>other</code> and ends as it ends.
	 */
	protected void follow(IConversation<R> other) {
		if (other == null) {
			complete(null);
			return;
		}
		waitFor(other);
		other.whenComplete((value, error) -> {
			if (error == null) {
				complete(value);
			} else {
				completeExceptionally(error);
			}
		});
	}

	private void forward(Throwable error) {
		if (!forwardTermination) {
			return;
		}
		for (IConversation<?> other : upstream) {
			if (other.isDone()) {
				continue;
			}
			other.forwardTermination();
			if (error == null) {
				other.cancel(false);
			} else {
				other.completeExceptionally(error);
			}
		}
	}

	@Override
	public void forwardTermination() {
		forwardTermination = true;
	}

	@Override
	public R get() throws InterruptedException, ExecutionException {
		return future.get();
	}

	@Override
	public R get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
		return future.get(timeout, unit);
	}

	@Override
	public Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	@Override
	public String getHandle() {
		return handle;
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * The zone that was current when this conversation was created.
	 */
	public IZone getZone() {
		return zone;
	}

	@Override
	public IReplyStage getReplyStage() {
		if (future.isDone()) {
			if (finalStage == null) {
				finalStage = createFinalStage();
			}
			return finalStage;
		}
		IReplyStage stage = replyStage;
		if (stage != null) {
			return stage;
		}
		IConversation<?> other = waitingFor;
		if (other != null && !other.isDone()) {
			return other.getReplyStage();
		}
		return processingStage;
	}

	private IReplyStage createFinalStage() {
		if (future.isCancelled()) {
			return new CancelStage();
		}
		try {
			return new ResultStage<R>(future.getNow(null));
		} catch (CancellationException e) {
			return new CancelStage();
		} catch (CompletionException e) {
			return new ErrorStage(e.getCause());
		}
	}

	@Override
	public boolean isCancelled() {
		return future.isCancelled();
	}

	@Override
	public boolean isCompletedExceptionally() {
		return future.isCompletedExceptionally();
	}

	@Override
	public boolean isDone() {
		return future.isDone();
	}

	@Override
	public <E extends Exception> void monitor(Throwing.Specific.Supplier<IConversation<R>, E> callback) {
		submit(() -> {
			try {
				follow(callback.get());
			} catch (Throwable e) {
				completeExceptionally(e);
			}
		});
	}

	/**
	 * Runs <code>action</code> with value and failure (<code>null</code> for none) once this
	 * conversation has ended.
	 */
	protected void onEnd(BiConsumer<R, Throwable> action) {
		future.whenComplete((value, error) -> submit(() -> action.accept(value, unwrap(error))));
	}

	@Override
	public Object removeAttribute(Object key) {
		return attributes.removeAttribute(key);
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}

	@Override
	public void setReplyStage(IReplyStage stage) {
		this.replyStage = stage;
	}

	/**
	 * Runs a callback or a monitored task; at once here.
	 */
	protected void submit(Runnable task) {
		task.run();
	}

	@Override
	public <E extends Exception> IConversation<Void> thenAccept(Throwing.Specific.Consumer<R, E> action) {
		Conversation<Void> result = derive(this);
		onEnd((value, error) -> {
			if (error != null) {
				result.completeExceptionally(error);
				return;
			}
			try {
				action.accept(value);
				result.complete(null);
			} catch (Throwable e) {
				result.completeExceptionally(e);
			}
		});
		return result;
	}

	@Override
	public <U, E extends Exception> IConversation<U> thenApply(Throwing.Specific.Function<? super R, ? extends U, E> fn) {
		Conversation<U> result = derive(this);
		onEnd((value, error) -> {
			if (error != null) {
				result.completeExceptionally(error);
				return;
			}
			try {
				result.complete(fn.apply(value));
			} catch (Throwable e) {
				result.completeExceptionally(e);
			}
		});
		return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <U, E extends Exception> IConversation<U> thenCompose(
			Throwing.Specific.Function<? super R, ? extends IConversation<U>, E> fn) {
		Conversation<U> result = derive(this);
		onEnd((value, error) -> {
			if (error != null) {
				result.completeExceptionally(error);
				return;
			}
			try {
				result.follow((IConversation<U>) fn.apply(value));
			} catch (Throwable e) {
				result.completeExceptionally(e);
			}
		});
		return result;
	}

	@Override
	public String toString() {
		return getName() + "(" + getHandle() + ")";
	}

	private static Throwable unwrap(Throwable error) {
		if (error instanceof CompletionException && error.getCause() != null) {
			return error.getCause();
		}
		return error;
	}

	private void waitFor(IConversation<?> other) {
		waitingFor = other;
		upstream.add(other);
	}

	@Override
	public <E extends Exception> IConversation<R> whenComplete(
			Throwing.Specific.BiConsumer<? super R, ? super Throwable, E> action) {
		Conversation<R> result = derive(this);
		onEnd((value, error) -> {
			try {
				action.accept(value, error);
			} catch (Throwable e) {
				if (error == null) {
					result.completeExceptionally(e);
					return;
				}
			}
			if (error == null) {
				result.complete(value);
			} else {
				result.completeExceptionally(error);
			}
		});
		return result;
	}

}
