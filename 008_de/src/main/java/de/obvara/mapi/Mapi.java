package de.obvara.mapi;

import de.obvara.mapi.nativec._MAPI32NI;

/**
 * Utility functions for sending mapi messages.
 * 
 */
public class Mapi {

	/*
	 * Originator is a sender of the message
	 */
	public static final int MAPI_ORIG = 0;

	/*
	 * To is a receiver of the message
	 */
	public static final int MAPI_TO = 1;

	/*
	 * Cc is a receiver of the copy of the message
	 */
	public static final int MAPI_CC = 2;

	/*
	 * Bcc is a receiver of the blind copy of the message
	 */
	public static final int MAPI_BCC = 3;

	public static final int MAPI_UNREAD = 1;

	public static final int MAPI_RECEIPT_REQUESTED = 2;

	public static final int MAPI_SENT = 4;

	/**
	 * Flags for sendMail, combined with |. MAPIGateway always passes MAPI_LOGON_UI and adds
	 * MAPI_DIALOG on request.
	 */
	public static final int MAPI_LOGON_UI = 1;

	public static final int MAPI_NEW_SESSION = 2;

	public static final int MAPI_DIALOG = 8;

	private static _MAPI32NI MapiNI = new _MAPI32NI();

	/**
	 * @param message
	 * @param mapiFlags
	 * @return ERROR code.
	 * @see MapiException
	 */
	public static int sendMail(Message message, int mapiFlags) {
		// Everything except the message and the flags is passed as zero. The raw result code is
		// returned unchecked.
		return MapiNI.SendMail(0, 0, message.getMapiMessage(),
				mapiFlags, 0);
	}

	private Mapi() {
		super();
	}

}
