/*
 * Holds a message bundle and a logger for this package, both looked up by this class; the bundle
 * field is not final.
 */
package com.rentatix.claptz.common.settings.ui;

import de.obvara.tools.logging.LogTools;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.message.MessageBundleTools;

import java.util.logging.Logger;

class PACKAGE {
  public static MessageBundle Messages = MessageBundleTools.getMessageBundle(PACKAGE.class);

  public final static Logger Log = LogTools.getLogger(PACKAGE.class);

}
