package de.obvara.tools.notice;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageBundle;

/**
 * A plain {@link INotice}. Its text is either given, or a pattern formatted with arguments, or
 * looked up in a message bundle with the code as key.
 */
public class Notice implements INotice {

	/** The severity of a notice that does not say. */
	static public final int DEFAULT_SEVERITY = 10;

	private final Object[] args;

	private final IMessageBundle bundle;

	private final String code;

	private final boolean persistent;

	private final String pattern;

	private final int severity;

	private final Throwable throwable;

	/**
	 * A notice with text <code>bundle.getString(code, args)</code> and the default severity.
	 */
	public Notice(IMessageBundle bundle, String code, Object... args) {
		this(bundle, DEFAULT_SEVERITY, false, code, args);
	}

	public Notice(IMessageBundle bundle, int severity, boolean persistent, String code,
			Object... args) {
		this.bundle = bundle;
		this.severity = severity;
		this.persistent = persistent;
		this.code = code;
		this.pattern = null;
		this.args = args;
		this.throwable = findThrowable(args);
	}

	/**
	 * A notice with text <code>pattern</code> formatted with <code>args</code>.
	 */
	public Notice(int severity, boolean persistent, String code, String pattern, Object[] args) {
		this.bundle = null;
		this.severity = severity;
		this.persistent = persistent;
		this.code = code;
		this.pattern = pattern;
		this.args = args;
		this.throwable = findThrowable(args);
	}

	public Notice(int severity, String message, Throwable throwable) {
		this(severity, message, throwable, false);
	}

	public Notice(int severity, String message, Throwable throwable, boolean persistent) {
		this.bundle = null;
		this.severity = severity;
		this.persistent = persistent;
		this.code = null;
		this.pattern = message;
		this.args = null;
		this.throwable = throwable;
	}

	static private Throwable findThrowable(Object[] args) {
		if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
			return (Throwable) args[args.length - 1];
		}
		return null;
	}

	@Override
	public String getCode() {
		return code;
	}

	@Override
	public int getSeverity() {
		return severity;
	}

	@Override
	public String getString() {
		if (bundle != null) {
			return bundle.getString(code, args);
		}
		if (pattern == null) {
			return code;
		}
		return MessageBundle.format(pattern, args);
	}

	/**
	 * The exception the notice reports, or <code>null</code>.
	 */
	public Throwable getThrowable() {
		return throwable;
	}

	/**
	 * <code>true</code> for a notice that stays after the state it reports has passed.
	 */
	public boolean isPersistent() {
		return persistent;
	}

	@Override
	public String toString() {
		return getString();
	}

}
