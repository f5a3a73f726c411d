/*
 * Shares a message bundle and a logger through public constants, both obtained for this class
 * during its static initialization.
 */
package com.rentatix.claptz.common.cli.processor;

import de.obvara.tools.logging.LogTools;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.message.MessageBundleTools;

import java.util.logging.Logger;

public class PACKAGE {

  public static final MessageBundle Messages = MessageBundleTools.getMessageBundle(PACKAGE.class);

  public static final Logger Log = LogTools.getLogger(PACKAGE.class);

}
