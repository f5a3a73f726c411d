/*
 * Holds this package's shared message bundle, created once when the class initializes.
 */
package com.rentatix.pdf.processor.flattener;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

class PACKAGE {
	/**
	 * The MessageBundle for this package
	 */
	public static final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);
}
