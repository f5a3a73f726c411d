/*
 * Holds the package's message bundle, looked up via this class; the private constructor prevents
 * instances.
 */
package de.obvara.document.discrete;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * NL support for the package
 */
final class PACKAGE {
	public static final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
		super();
	}
}
