package de.obvara.security.smartcard.model.app;

/**
 * The exception thrown if a certain applet implementation is not supported by
 * the specific card product.
 * 
 * 
 */
public class CardApplicationNotSupported extends CardApplicationException {

	public CardApplicationNotSupported(Class<?> applicationClazz) {
		// A null class throws NullPointerException while the message is built.
		super("card application '" + applicationClazz.getName() //$NON-NLS-1$
				+ "' not supported"); //$NON-NLS-1$
	}

}
