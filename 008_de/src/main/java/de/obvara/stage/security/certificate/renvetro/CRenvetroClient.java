package de.obvara.stage.security.certificate.renvetro;

import de.obvara.tools.message.MessageBundle;

/**
 * Constants and helper for {@link RenvetroClient}.
 * 
 */
public class CRenvetroClient {

	/**
	 * Result codes of the webservice; only RC_OK is success.
	 */
	final static public int RC_OK = 0;
	final static public int RC_UNEXPECTED_ERROR = -1;
	final static public int RC_INVALID_PASSWORD_OR_CARDNO = -2;
	final static public int RC_ILLEGAL_STATE = -3;
	final static public int RC_ALREADY_REVOKED = -4;
	final static public int RC_ILLEGAL_DATA = -5;
	final static public int RC_ALREADY_EXPIRED = -6;
	final static public int RC_SERVER_BUSY = -7;
	final static public int RC_ALREADY_ACTIVATED = -8;

	private static final MessageBundle Msg = PACKAGE.Messages;

	/**
	 * Looks up the message by code, e.g. rc -2 uses key CRenvetroClient.rc.-2.
	 */
	public static String getErrorMessage(int rc) {
		return Msg.getString("CRenvetroClient.rc." + rc);
	}
}
