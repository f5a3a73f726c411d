/*
 * Gives this package one shared message bundle, looked up once when the class loads.
 */
package de.obvara.cloudsuite.gears.core.service.common.impl;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {

	/**
	 * Private, so the class is never instantiated.
	 */
	private PACKAGE() {
	}

	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

}
