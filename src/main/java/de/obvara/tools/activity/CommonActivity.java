package de.obvara.tools.activity;

import de.obvara.tools.concurrent.ITaskCallback;
import de.obvara.tools.concurrent.Promise;
import de.obvara.tools.concurrent.TaskFailed;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.IConversationSupport;
import de.obvara.tools.conversation.impl.Conversation;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * The base of the activities. {@link #enter()} validates and executes the activity; it ends by
 * {@link #finish(Object)}, {@link #ok()}, {@link #fail(Throwable)} or a cancellation, once.
 * Property changes go to the registered listeners.
 *
 * @param <R>
 *            the result
 * @param <P>
 *            the parent activity
 */
public class CommonActivity<R, P extends IActivity<?>> extends Promise<R> implements IActivity<R> {

	/**
	 * The view of an entered activity; its conversation ends as the activity ends.
	 */
	public static class ActivityView<R> implements IActivityView, IConversationSupport<R> {

		private final CommonActivity<R, ?> activity;

		private final Conversation<R> conversation;

		protected ActivityView(CommonActivity<R, ?> activity) {
			this.activity = activity;
			this.conversation = new Conversation<>(activity.getLogLabel());
			activity.addTaskCallback(new ITaskCallback<R>() {
				@Override
				public void failed(TaskFailed failure) {
					if (failure.isCancellation()) {
						conversation.cancel(false);
					} else {
						conversation.completeExceptionally(failure.getCause() == null ? failure : failure.getCause());
					}
				}

				@Override
				public void finished(R value) {
					conversation.complete(value);
				}
			});
			conversation.whenComplete((value, error) -> {
				if (conversation.isCancelled()) {
					activity.cancel(false);
				}
			});
		}

		@Override
		public IActivity<?> getActivity() {
			return activity;
		}

		/**
		 * Cancelling the conversation cancels the activity.
		 */
		@Override
		public IConversation<R> getConversation() {
			return conversation;
		}

	}

	private final P parent;

	private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

	public CommonActivity() {
		this(null);
	}

	public CommonActivity(P parent) {
		this.parent = parent;
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.addPropertyChangeListener(listener);
	}

	/**
	 * A cancellation calls {@link #onCancelled()}.
	 */
	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		boolean result = super.cancel(mayInterruptIfRunning);
		if (result) {
			onCancelled();
		}
		return result;
	}

	protected IActivityView createView() {
		return new ActivityView<>(this);
	}

	/**
	 * Validates and executes the activity. An activity that does not validate fails with an
	 * {@link IllegalStateException}; an exception of {@link #execute()} fails it too. The
	 * activity may still be open afterwards, waiting for the user.
	 */
	@Override
	public IActivityView enter() {
		IActivityView view = createView();
		if (!isDone()) {
			try {
				if (!validate()) {
					throw new IllegalStateException(getLogLabel() + " not valid");
				}
				execute();
			} catch (Exception e) {
				fail(e);
			}
		}
		return view;
	}

	/**
	 * The work of the activity; it may end the activity or leave it open. Nothing here.
	 */
	protected void execute() throws Exception {
	}

	public String getLogLabel() {
		return getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(this));
	}

	public P getParent() {
		return parent;
	}

	/**
	 * Called once after a cancellation; nothing here.
	 */
	protected void onCancelled() {
	}

	/**
	 * Finishes the activity with <code>null</code>.
	 */
	public void ok() {
		finish(null);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.removePropertyChangeListener(listener);
	}

	@Override
	public String toString() {
		return getLogLabel();
	}

	protected void triggerChanged(String property, Object oldValue, Object newValue) {
		propertyChangeSupport.firePropertyChange(property, oldValue, newValue);
	}

	/**
	 * <code>true</code> if the activity is configured well enough to be entered; always here.
	 */
	protected boolean validate() {
		return true;
	}

}
