package de.obvara.tools.jaxrs;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * Package {@link IMessageBundle}. Managing Resources for I18 support.
 */
final class PACKAGE {

	/**
	 * The class holds only the static message bundle, and the private constructor prevents
	 * instances.
	 */
	private PACKAGE() {
		super();
	}

	/** The {@link IMessageBundle} for this package. */
	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);
}
