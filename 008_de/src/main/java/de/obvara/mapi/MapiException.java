/*
 * Reports a failed MAPI send, keeping the returned code and passing it as the single argument of
 * the localized message.
 */
package de.obvara.mapi;

import de.obvara.tools.mail.MailException;
import de.obvara.tools.message.MessageBundle;

public class MapiException extends MailException {

	static private MessageBundle Msg = PACKAGE.Messages;

	private int returnCode = 0;

	public MapiException(int returnCode) {
		super(Msg.getString("MapiException.Message", //$NON-NLS-1$
				new String[] { String.valueOf(returnCode) }));
		this.returnCode = returnCode;
	}

	public int getReturnCode() {
		return returnCode;
	}

}
