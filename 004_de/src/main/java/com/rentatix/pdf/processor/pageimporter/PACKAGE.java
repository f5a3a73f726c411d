/*
 * Holds the package's shared message bundle, which the page importer reads for its texts.
 */
package com.rentatix.pdf.processor.pageimporter;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * Common message access.
 */
class PACKAGE {
    public static final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);
}
