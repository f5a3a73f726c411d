/*
 * Gives this package one shared message bundle, obtained by class through MessageTools, in an
 * uninstantiable holder class.
 */
package org.apache.jcp.xml.dsig.internal.dom;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {

	private PACKAGE() {
	}
	/**
	 * The message bundle for this package.
	 */
	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);
}
