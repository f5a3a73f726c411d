/*
 * Holds one message bundle and one logger, looked up by this class at first initialization, for
 * use only within this package.
 */
package com.rentatix.claptz.stage.main;

import de.obvara.tools.logging.LogTools;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.message.MessageBundleTools;

import java.util.logging.Logger;

class PACKAGE {

  public final static MessageBundle Messages = MessageBundleTools.getMessageBundle(PACKAGE.class);

  public final static Logger Log = LogTools.getLogger(PACKAGE.class);

}
