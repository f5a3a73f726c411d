package de.obvara.service.common;

import de.obvara.service.api.ISession;
import de.obvara.tools.concurrent.ForwardedThreadLocal;

/**
 * The context of the service call running in the current thread (and the work it forwards):
 * the caller's session.
 */
public class ServiceContext {

	private static final ThreadLocal<ISession> SESSION = new ForwardedThreadLocal<>();

	/**
	 * The session of the current call; null outside of a session.
	 */
	public static ISession getSession() {
		return SESSION.get();
	}

	/**
	 * Sets (or with null clears) the session of the current call and returns the previous one.
	 */
	public static ISession setSession(ISession session) {
		ISession previous = SESSION.get();
		if (session == null) {
			SESSION.remove();
		} else {
			SESSION.set(session);
		}
		return previous;
	}

	private ServiceContext() {
	}

}
