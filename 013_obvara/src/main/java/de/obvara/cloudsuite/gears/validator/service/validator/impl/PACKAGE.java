/*
 * Holds this package's message bundle, looked up once by class; the private constructor blocks
 * instantiation.
 */
package de.obvara.cloudsuite.gears.validator.service.validator.impl;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {

	public final static IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
	}

}
