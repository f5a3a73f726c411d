package de.obvara.tools.nls;

import de.obvara.tools.servicelocator.ServiceImplementation;

import java.util.Locale;

/**
 * The locale texts are made for. A locale is pushed for a piece of work and popped after it.
 * Without one registered in the ServiceLocator a {@link ThreadNlsContext} is used.
 */
@ServiceImplementation(ThreadNlsContext.class)
public interface INlsContext {

	/**
	 * The locale pushed last, else the default locale.
	 */
	public Locale getLocale();

	/**
	 * <code>true</code> if a locale is pushed.
	 */
	public boolean isLocalePushed();

	/**
	 * Return to the locale that was current before the last push.
	 */
	public void popLocale();

	public void pushLocale(Locale locale);

}
