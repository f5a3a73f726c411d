package de.obvara.security.certificate.library.db.node;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * Little helper class for I18N.
 * 
 */
/* package */class PACKAGE {
	/**
	 * Message bundle looked up through this class and shared by the package for localized text.
	 */
	public static final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);
}
