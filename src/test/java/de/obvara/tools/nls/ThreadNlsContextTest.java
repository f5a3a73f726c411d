/*
 * Checks that ThreadNlsContext keeps a separate locale stack for each thread. Another thread sees
 * only the default locale while this thread has two locales pushed. Each pop brings back the
 * previously pushed locale, and popping an empty stack throws IllegalStateException.
 */
package de.obvara.tools.nls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

class ThreadNlsContextTest {

	@Test
	void localesArePushedPerThread() throws InterruptedException {
		ThreadNlsContext context = new ThreadNlsContext();
		context.pushLocale(Locale.GERMAN);
		context.pushLocale(Locale.FRENCH);
		AtomicReference<Locale> seenByOther = new AtomicReference<>();
		// The other thread is joined before its result is checked, so seenByOther is set by then.
		// It sees neither of the locales pushed here.
		Thread other = new Thread(() -> seenByOther.set(context.getLocale()));
		other.start();
		other.join();
		assertEquals(Locale.getDefault(), seenByOther.get());

		assertEquals(Locale.FRENCH, context.getLocale());
		context.popLocale();
		assertEquals(Locale.GERMAN, context.getLocale());
		assertTrue(context.isLocalePushed());
		context.popLocale();
		assertFalse(context.isLocalePushed());
		// Once every pushed locale is popped, getLocale falls back to the JVM default.
		assertEquals(Locale.getDefault(), context.getLocale());
		assertThrows(IllegalStateException.class, context::popLocale);
	}

}
