/*
 * Exposes one static message bundle for this package, loaded via MessageTools keyed on this class.
 */
package de.obvara.cloudsuite.gears.validator.service.meta.impl;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * Message bundle for the package.
 */
final class PACKAGE {
	public static final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
		// disabled
	}
}
