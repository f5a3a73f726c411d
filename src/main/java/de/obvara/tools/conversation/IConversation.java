package de.obvara.tools.conversation;

import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.function.Throwing;

import java.util.concurrent.Future;

/**
 * A piece of work that may need several round trips with a client before it ends with a result,
 * an error or a cancellation. While it runs, its {@link IReplyStage} tells the client what to do
 * next; a published conversation is found again by its handle ({@link ConversationRegistry}).
 * <p>
 * The continuation methods return a new conversation that ends with the continuation's outcome
 * and, while it waits, shows the reply stage of the conversation it waits for.
 */
public interface IConversation<R> extends Future<R>, IAttributeSupport {

	/**
	 * Does nothing if the conversation has ended already.
	 */
	public void complete(R value);

	/**
	 * Does nothing if the conversation has ended already. A
	 * {@link java.util.concurrent.CancellationException} ends it as cancelled.
	 */
	public void completeExceptionally(Throwable value);

	/**
	 * The recovery runs on failure and cancellation and its value completes the new conversation;
	 * a value of this conversation is passed on unchanged.
	 */
	public IConversation<R> exceptionally(Throwing.Function<Throwable, ? extends R> recover);

	/**
	 * As {@link #exceptionally(Throwing.Function)}, the recovery giving a conversation to wait
	 * for.
	 */
	public IConversation<R> exceptionallyCompose(Throwing.Function<Throwable, IConversation<R>> recover);

	/**
	 * From now on, a cancellation or failure of this conversation from outside is passed on to the
	 * conversations it waits for (the one it continues, the one it monitors), and from them on to
	 * theirs, so that the work behind a published conversation ends with it.
	 */
	public void forwardTermination();

	/**
	 * Unique within the process; clients address the conversation by it.
	 */
	public String getHandle();

	public String getName();

	/**
	 * The stage set last while the conversation runs (else the stage of the conversation it
	 * waits for, else processing); once it has ended, the result, error or cancel stage.
	 */
	public IReplyStage getReplyStage();

	public boolean isCompletedExceptionally();

	/**
	 * Runs <code>callback</code> (as this conversation's tasks run) and ends this conversation
	 * as the conversation it returns ends. A failing callback fails this conversation.
	 */
	public <E extends Exception> void monitor(Throwing.Specific.Supplier<IConversation<R>, E> callback);

	public void setReplyStage(IReplyStage stage);

	public <E extends Exception> IConversation<Void> thenAccept(Throwing.Specific.Consumer<R, E> action);

	public <U, E extends Exception> IConversation<U> thenApply(Throwing.Specific.Function<? super R, ? extends U, E> fn);

	public <U, E extends Exception> IConversation<U> thenCompose(
			Throwing.Specific.Function<? super R, ? extends IConversation<U>, E> fn);

	/**
	 * The action sees value or failure; the new conversation ends as this one, or with the
	 * action's failure if this one succeeded.
	 */
	public <E extends Exception> IConversation<R> whenComplete(
			Throwing.Specific.BiConsumer<? super R, ? super Throwable, E> action);

}
