/*
 * Holds the package's message bundle, loaded once through MessageTools keyed on this class.
 */
package de.obvara.cloudsuite.gears.admin.validation;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

class PACKAGE {

	public static final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);

}
