/*
 * Exposes a message bundle and a logger as public constants, each looked up once by this class
 * when it is first initialized.
 */
package com.rentatix.claptz.common.settings;

import de.obvara.tools.logging.LogTools;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.message.MessageBundleTools;

import java.util.logging.Logger;

public class PACKAGE {

  public static final MessageBundle Messages = MessageBundleTools.getMessageBundle(PACKAGE.class);

  public static final Logger Log = LogTools.getLogger(PACKAGE.class);

}
