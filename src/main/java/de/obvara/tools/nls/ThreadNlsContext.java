/*
 * Keeps a stack of locales for each thread. pushLocale puts one on top, getLocale reads the top or
 * falls back to the default locale, and popLocale removes the top, so each push needs a matching
 * pop on the same thread.
 */
package de.obvara.tools.nls;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Locale;

/**
 * An {@link INlsContext} per thread: each thread has its own stack of pushed locales.
 */
public class ThreadNlsContext implements INlsContext {

	private final ThreadLocal<Deque<Locale>> locales = ThreadLocal.withInitial(ArrayDeque::new);

	@Override
	public Locale getLocale() {
		Locale locale = locales.get().peek();
		return locale == null ? Locale.getDefault() : locale;
	}

	@Override
	public boolean isLocalePushed() {
		return !locales.get().isEmpty();
	}

	@Override
	public void popLocale() {
		Deque<Locale> stack = locales.get();
		if (stack.isEmpty()) {
			throw new IllegalStateException("no locale pushed");
		}
		stack.pop();
		if (stack.isEmpty()) {
			// Once the stack is empty, the thread's value is dropped, and the next get() makes a
			// fresh empty deque.
			locales.remove();
		}
	}

	@Override
	public void pushLocale(Locale locale) {
		if (locale == null) {
			throw new IllegalArgumentException("locale required");
		}
		locales.get().push(locale);
	}

}
