package de.obvara.tools.exception;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Helpers for exceptions: wrapping checked exceptions for code that may not throw them, taking
 * them out again, searching the cause chain and making readable messages.
 * <p>
 * "Wrappers" are the exceptions that only carry another: {@link TunnelingException},
 * {@link ExecutionException}, {@link CompletionException}, {@link InvocationTargetException} and
 * {@link UndeclaredThrowableException}.
 */
public class ExceptionTools {

	/** The longest text {@link #getMessageShort(Throwable)} gives. */
	static private final int SHORT_LENGTH = 80;

	/**
	 * The exception for an argument whose value is wrong; <code>message</code> may be <code>null</code>.
	 */
	static public IllegalArgumentException argumentInvalid(String name, String message,
			Throwable cause) {
		StringBuilder sb = new StringBuilder();
		sb.append("argument '").append(name).append("' invalid");
		if (message != null) {
			sb.append(" (").append(message).append(")");
		} else if (cause != null) {
			sb.append(" (").append(getMessage(cause)).append(")");
		}
		return new IllegalArgumentException(sb.toString(), cause);
	}

	/**
	 * The exception for a required argument that is missing.
	 */
	static public IllegalArgumentException argumentRequired(String name) {
		return new IllegalArgumentException("argument '" + name + "' required");
	}

	static public IOException createIOException(String message, Throwable cause) {
		return new IOException(message, cause);
	}

	/**
	 * <code>e</code> if it is a <code>type</code>, else a new <code>type</code> with the message
	 * of <code>e</code> and <code>e</code> as cause.
	 */
	static public <T extends Throwable> T createTyped(Throwable e, Class<T> type) {
		if (type.isInstance(e)) {
			return type.cast(e);
		}
		String message = e == null ? null : getMessage(e);
		T result = newInstance(type, message, e);
		if (result == null) {
			throw new IllegalArgumentException("can't create " + type.getName(), e);
		}
		return result;
	}

	/**
	 * The first <code>type</code> in the cause chain of <code>e</code>, else a new
	 * <code>type</code> around the unwrapped <code>e</code>.
	 */
	static public <T extends Throwable> T createTypedFromChain(Throwable e, Class<T> type) {
		T found = getFromChain(e, type);
		if (found != null) {
			return found;
		}
		return createTyped(unwrap(e), type);
	}

	/**
	 * The first <code>type</code> in the cause chain of <code>e</code> (<code>e</code> included),
	 * or <code>null</code>.
	 */
	static public <T extends Throwable> T getFromChain(Throwable e, Class<T> type) {
		for (Throwable current = e; current != null; current = nextCause(current)) {
			if (type.isInstance(current)) {
				return type.cast(current);
			}
		}
		return null;
	}

	/**
	 * Perform <code>action</code> on every element, even if some fail; afterwards throw the first
	 * failure, with the later ones added as suppressed.
	 */
	static public <T> void forEach(Iterable<? extends T> elements, Consumer<? super T> action) {
		RuntimeException first = null;
		for (T element : elements) {
			try {
				action.accept(element);
			} catch (RuntimeException e) {
				if (first == null) {
					first = e;
				} else {
					first.addSuppressed(e);
				}
			}
		}
		if (first != null) {
			throw first;
		}
	}

	/**
	 * The unwrapped cause of <code>e</code> if it is a <code>type</code>, else what
	 * <code>factory</code> makes of it.
	 */
	static public <T extends Throwable> T getCause(Throwable e, Class<T> type,
			Function<? super Throwable, ? extends T> factory) {
		Throwable cause = unwrap(e);
		if (type.isInstance(cause)) {
			return type.cast(cause);
		}
		return factory.apply(cause);
	}

	/**
	 * The code of an exception: that of an {@link EncodedException} in the chain, else the simple
	 * class name of the unwrapped exception.
	 */
	static public String getCode(Throwable e) {
		EncodedException encoded = getFromChain(e, EncodedException.class);
		if (encoded != null && encoded.getCode() != null) {
			return encoded.getCode();
		}
		return unwrap(e).getClass().getSimpleName();
	}

	/**
	 * A readable message of an exception: the first message found in its unwrapped cause chain,
	 * else the simple class name.
	 */
	static public String getMessage(Throwable e) {
		if (e == null) {
			return null;
		}
		Throwable unwrapped = unwrap(e);
		for (Throwable current = unwrapped; current != null; current = nextCause(current)) {
			String message = current.getLocalizedMessage();
			if (message != null && !message.isBlank()) {
				return message;
			}
		}
		return unwrapped.getClass().getSimpleName();
	}

	/**
	 * {@link #getMessage(Throwable)} cut to its first line and at most 80 characters.
	 */
	static public String getMessageShort(Throwable e) {
		String message = getMessage(e);
		if (message == null) {
			return null;
		}
		int eol = message.indexOf('\n');
		if (eol >= 0) {
			message = message.substring(0, eol).trim();
		}
		if (message.length() > SHORT_LENGTH) {
			message = message.substring(0, SHORT_LENGTH - 3) + "...";
		}
		return message;
	}

	static public String getStackTraceString(Throwable e) {
		StringWriter writer = new StringWriter();
		e.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

	/**
	 * <code>true</code> if <code>e</code> reports a cancellation: an {@link ICancellationException},
	 * {@link CancellationException} or {@link InterruptedException} in its cause chain.
	 */
	static public boolean isCancellation(Throwable e) {
		for (Throwable current = e; current != null; current = nextCause(current)) {
			if (current instanceof ICancellationException || current instanceof CancellationException
					|| current instanceof InterruptedException) {
				return true;
			}
		}
		return false;
	}

	/**
	 * <code>true</code> if <code>e</code> or one of its causes is a <code>type</code>.
	 */
	static public boolean isInChain(Throwable e, Class<? extends Throwable> type) {
		return getFromChain(e, type) != null;
	}

	static private boolean isWrapper(Throwable e) {
		return e instanceof TunnelingException || e instanceof ExecutionException
				|| e instanceof CompletionException || e instanceof InvocationTargetException
				|| e instanceof UndeclaredThrowableException;
	}

	static private <T extends Throwable> T newInstance(Class<T> type, String message,
			Throwable cause) {
		try {
			Constructor<T> constructor = type.getConstructor(String.class, Throwable.class);
			return constructor.newInstance(message, cause);
		} catch (ReflectiveOperationException e) {
			// try the next form
		}
		try {
			Constructor<T> constructor = type.getConstructor(Throwable.class);
			return constructor.newInstance(cause);
		} catch (ReflectiveOperationException e) {
			// try the next form
		}
		try {
			Constructor<T> constructor = type.getConstructor(String.class);
			T result = constructor.newInstance(message);
			if (cause != null && result.getCause() == null) {
				result.initCause(cause);
			}
			return result;
		} catch (ReflectiveOperationException | IllegalStateException e) {
			return null;
		}
	}

	static private Throwable nextCause(Throwable e) {
		Throwable cause = e instanceof InvocationTargetException
				? ((InvocationTargetException) e).getTargetException()
				: e.getCause();
		return cause == e ? null : cause;
	}

	/**
	 * <code>e</code> without the wrappers around it.
	 */
	static public Throwable unwrap(Throwable e) {
		Throwable current = e;
		while (current != null && isWrapper(current)) {
			Throwable cause = nextCause(current);
			if (cause == null) {
				break;
			}
			current = cause;
		}
		return current;
	}

	/**
	 * The unwrapped <code>e</code> if it is a <code>type</code>; an unwrapped unchecked exception
	 * of another type is thrown as it is; any other becomes a new <code>type</code>.
	 */
	static public <T extends Throwable> T unwrapTyped(Throwable e, Class<T> type) {
		Throwable unwrapped = unwrap(e);
		if (type.isInstance(unwrapped)) {
			return type.cast(unwrapped);
		}
		throwUnchecked(unwrapped);
		return createTyped(unwrapped, type);
	}

	/**
	 * The first <code>type</code> in the cause chain of <code>e</code>, else as
	 * {@link #unwrapTyped(Throwable, Class)}.
	 */
	static public <T extends Throwable> T unwrapTypedFromChain(Throwable e, Class<T> type) {
		T found = getFromChain(e, type);
		if (found != null) {
			return found;
		}
		return unwrapTyped(e, type);
	}

	static private void throwUnchecked(Throwable e) {
		if (e instanceof RuntimeException) {
			throw (RuntimeException) e;
		}
		if (e instanceof Error) {
			throw (Error) e;
		}
	}

	/**
	 * <code>e</code> if it is unchecked, else a {@link TunnelingException} around it.
	 */
	static public RuntimeException wrap(Throwable e) {
		if (e instanceof RuntimeException) {
			return (RuntimeException) e;
		}
		return new TunnelingException(e);
	}

	/**
	 * A {@link TunnelingException} around a <code>type</code> made of <code>e</code>
	 * ({@link #createTyped(Throwable, Class)}), taken out again by
	 * {@link #unwrapTypedFromChain(Throwable, Class)}.
	 */
	static public RuntimeException wrapTyped(Throwable e, Class<? extends Throwable> type) {
		return wrap(createTyped(e, type));
	}

	/**
	 * A {@link TunnelingException} around <code>e</code> with <code>message</code>.
	 */
	static public RuntimeException wrapWithMessage(Throwable e, String message) {
		return new TunnelingException(message, e);
	}

	/**
	 * A {@link TunnelingException} around <code>e</code> whose message is <code>prefix</code>
	 * followed by the message of <code>e</code>.
	 */
	static public RuntimeException wrapWithMessagePrefix(Throwable e, String prefix) {
		return new TunnelingException(prefix + getMessage(e), e);
	}

	private ExceptionTools() {
	}

}
