/*
 * Holds the package's message bundle in a non-instantiable holder class.
 */
package de.obvara.security.document.type.pdf.signature;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {

	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
		super();
	}

}
