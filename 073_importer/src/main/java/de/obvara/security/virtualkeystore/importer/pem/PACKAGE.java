/*
 * Holds the message bundle for this PEM importer package, looked up through its own class.
 */
package de.obvara.security.virtualkeystore.importer.pem;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

class PACKAGE {
	public static final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);
}
