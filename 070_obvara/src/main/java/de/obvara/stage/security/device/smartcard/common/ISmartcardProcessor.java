/*
 * Names the arguments for the card terminal, card and card connection that are shared by
 * processors producing a T_RESULT.
 */
package de.obvara.stage.security.device.smartcard.common;

import com.rentatix.claptz.common.processor.IProcessor;

public interface ISmartcardProcessor<T_RESULT> extends IProcessor<T_RESULT> {

	public static final String ARG_CARDTERMINAL = "cardTerminal"; //$NON-NLS-1$

	public static final String ARG_CARD = "card"; //$NON-NLS-1$

	public static final String ARG_CARDCONNECTION = "cardConnection"; //$NON-NLS-1$

}
