package de.obvara.tools.message;

import de.obvara.tools.nls.NlsContext;

import java.util.Locale;

/**
 * Makes message bundles whose texts follow the locale of the current
 * {@link de.obvara.tools.nls.INlsContext} instead of the default locale.
 */
public class NlsContextMessageBundleFactory extends BasicMessageBundleFactory {

	@Override
	public IMessageBundle getMessageBundle(String name, ClassLoader classLoader) {
		ClassLoader loader = getClassloader() == null ? classLoader : getClassloader();
		return new MessageBundle(name, loader) {
			@Override
			protected Locale getLocale() {
				return NlsContext.get().getLocale();
			}
		};
	}

}
