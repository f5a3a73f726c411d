package de.obvara.cloudsuite.gears.repository.impl;

import de.obvara.tools.concurrent.ForwardedThreadLocal;
import de.obvara.tools.crypto.standard.SecretKeyParameter;
import de.obvara.tools.encoding.Base64;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.crypto.SecretKey;

/**
 * The restricted identification of the running flow (base64 key material): the repository
 * documents of the flow are encrypted with it. Nested enter/leave pairs restore the outer one.
 */
public class RestrictedIdentificationProvider {

	/** ArrayDeque takes no null, so "none" is kept as this marker. */
	private static final Object NONE = new Object();

	private static final ThreadLocal<Deque<Object>> STACK = new ForwardedThreadLocal<Deque<Object>>() {
		@Override
		protected Deque<Object> initialValue() {
			return new ArrayDeque<>();
		}
	};

	public static void enter(Object restrictedIdentification) {
		STACK.get().push(restrictedIdentification == null ? NONE : restrictedIdentification);
	}

	/**
	 * The key of the current restricted identification; <code>null</code> if there is none.
	 */
	public static SecretKey getKey() throws IOException {
		Object ri = getRestrictedIdentification();
		if (ri == null) {
			return null;
		}
		return new SecretKeyParameter(null, Base64.decode(String.valueOf(ri)));
	}

	public static Object getRestrictedIdentification() {
		Object value = STACK.get().peek();
		return value == NONE ? null : value;
	}

	public static void leave() {
		STACK.get().pop();
	}

	/**
	 * Replaces the current restricted identification (or enters one if none is active) and
	 * returns the one replaced.
	 */
	public static Object swap(Object restrictedIdentification) {
		Deque<Object> stack = STACK.get();
		Object old = stack.isEmpty() ? NONE : stack.pop();
		stack.push(restrictedIdentification == null ? NONE : restrictedIdentification);
		return old == NONE ? null : old;
	}

	private RestrictedIdentificationProvider() {
	}

}
