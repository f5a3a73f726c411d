/*
 * Supplies one shared message bundle, looked up for this class, to the package's classes.
 */
package de.obvara.security.document.type.pdf.validation;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {
	private PACKAGE() {
	}

	public static final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);

}
