package de.obvara.tools.remote;

/**
 * The remote side executed a call and it failed there. Carries the class name of the failure on
 * the remote side and the full failure report it sent.
 */
public class RemoteCallInvocationTargetException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String content;

	private final String failedClassName;

	public RemoteCallInvocationTargetException(String message, String failedClassName, String content) {
		super(message);
		this.failedClassName = failedClassName;
		this.content = content;
	}

	/**
	 * The failure report of the remote side.
	 */
	public String getContent() {
		return content;
	}

	public String getFailedClassName() {
		return failedClassName;
	}

	@Override
	public String toString() {
		return getClass().getName() + ": " + failedClassName + ": " + getMessage();
	}
}
