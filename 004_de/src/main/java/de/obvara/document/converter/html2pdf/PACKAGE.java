/*
 * Holds one message bundle, looked up by this class, for the package's texts.
 */
package de.obvara.document.converter.html2pdf;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

class PACKAGE {
	public static final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);
}
