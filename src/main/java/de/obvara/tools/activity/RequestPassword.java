package de.obvara.tools.activity;

import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.IConversationSupport;
import de.obvara.tools.conversation.impl.ProcessingStage;
import de.obvara.tools.crypto.Secret;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

/**
 * Asks the user for a password. The view's conversation shows the prompt as its reply stage; the
 * client acknowledges it with the password (a {@link Secret}, string or char array), which
 * finishes the activity.
 */
public class RequestPassword<P extends IActivity<?>> extends CommonActivity<Secret, P> implements IPrompter {

	/**
	 * A password provider asking through a new {@link RequestPassword} each time, with the title
	 * and message set last.
	 */
	public static class PasswordProvider implements IPrompter {

		private Object title;

		private Object message;

		public PasswordProvider() {
		}

		/**
		 * Waits for the user's answer; <code>null</code> if the request was cancelled or failed.
		 */
		public Secret getPassword() {
			RequestPassword<?> request = create(null, title, message);
			request.enter();
			try {
				return request.get();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return null;
			} catch (ExecutionException | CancellationException e) {
				return null;
			}
		}

		@Override
		public void setMessage(Object message) {
			this.message = message;
		}

		@Override
		public void setTitle(Object title) {
			this.title = title;
		}

	}

	public static <P extends IActivity<?>> RequestPassword<P> create(P parent, Object title, Object message) {
		RequestPassword<P> result = new RequestPassword<>(parent);
		result.setTitle(title);
		result.setMessage(message);
		return result;
	}

	private static Secret toSecret(Object value) {
		if (value instanceof Secret) {
			return (Secret) value;
		}
		if (value instanceof char[]) {
			return new Secret((char[]) value);
		}
		if (value instanceof String) {
			return new Secret(((String) value).toCharArray());
		}
		throw new IllegalArgumentException("not a password: " + (value == null ? null : value.getClass().getName()));
	}

	private Object title;

	private Object message;

	public RequestPassword() {
		this(null);
	}

	public RequestPassword(P parent) {
		super(parent);
	}

	/**
	 * The view's conversation asks for the password with the message as its processing text; an
	 * ack that is no password fails the request.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected IActivityView createView() {
		IActivityView view = super.createView();
		IConversation<Secret> conversation = ((IConversationSupport<Secret>) view).getConversation();
		ProcessingStage stage = new ProcessingStage(message == null ? null : String.valueOf(message));
		stage.onAck(outcome -> {
			try {
				finish(toSecret(outcome));
			} catch (RuntimeException e) {
				fail(e);
			}
		});
		conversation.setReplyStage(stage);
		return view;
	}

	public Object getMessage() {
		return message;
	}

	public Object getTitle() {
		return title;
	}

	@Override
	public void setMessage(Object message) {
		Object oldValue = this.message;
		this.message = message;
		triggerChanged("message", oldValue, message);
	}

	@Override
	public void setTitle(Object title) {
		Object oldValue = this.title;
		this.title = title;
		triggerChanged("title", oldValue, title);
	}

}
