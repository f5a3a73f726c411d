package de.obvara.security.smartcard.model.app;

import de.obvara.tools.exception.KnownReason;
import de.obvara.tools.message.MessageBundle;

/**
 * This class signals failed authentication. All smartcard based authentication
 * mechanisms should use this exception (or a specialized sub type) to
 * communicate authentication failures.
 * 
 * Use cases include (but are not limited to) the process of authenticating to
 * verify PINs and passwords.
 * 
 */
public class CardAuthenticationException extends CardApplicationException {

	private static final MessageBundle Msg = PACKAGE.Messages;

	/**
	 * Create an exception for sw1/sw2 status code. This method will automatically
	 * create specialized instances for known and supported status code.
	 * 
	 * @param sw1
	 * @param sw2
	 * @return
	 */
	public static CardAuthenticationException create(int sw1, int sw2) {
		// 0x6401 is the only code mapped to a subclass. 0x6400 yields this base class, not
		// CardAuthenticationTimeout.
		if (sw1 == 0x64 && sw2 == 0x01) {
			return new CardAuthenticationCanceledException();
		}
		return new CardAuthenticationException(sw1, sw2);
	}

	/**
	 * Check whether the status code is treated as an authentication failure.
	 * 
	 * @param sw1
	 * @param sw2
	 * @return
	 */
	public static boolean isKnownStatusCode(int sw1, int sw2) {
		// The accepted codes are 0x6400 to 0x6403, 0x6300, 0x63C0 to 0x63CF, 0x6A80, 0x6A87, and
		// 0x6982 to 0x6984. Every other code falls to the generic mapping in checkResponse.
		switch (sw1) {
		case 0x64:
			return sw2 == 0 || sw2 == 1 || sw2 == 2 || sw2 == 3;
		case 0x63:
			// the low nibble of sw2 indicates the number of further retries
			return sw2 == 0 || (sw2 >= 0xc0 && sw2 < 0xd0);
		case 0x6a:
			return sw2 == 0x80 || sw2 == 0x87;
		case 0x69:
			return sw2 == 0x82 || sw2 == 0x83 || sw2 == 0x84;
		default:
			return false;
		}
	}

	public CardAuthenticationException(int sw1, int sw2) {
		super(sw1, sw2);
		// initCause succeeds only once. These constructors pass no cause to the superclass, and
		// afterwards no other cause can be attached.
		initCause(new KnownReason());
	}

	public CardAuthenticationException(int sw1, int sw2, String message) {
		super(sw1, sw2, message);
		initCause(new KnownReason());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Throwable#getLocalizedMessage()
	 */
	public String getLocalizedMessage() {
		int sw1 = getSw1();
		int sw2 = getSw2();
		if (isKnownStatusCode(sw1, sw2)) {
			switch (sw1) {
			case 0x63:
				// 0x6300 has no retry nibble and falls through to the generic failure message.
				if (sw2 >= 0xc0 && sw2 < 0xd0) {
					return Msg.getString("CardAuthenticationException.FailedRetries", sw2 & 0x0f); //$NON-NLS-1$
				}
				break;
			case 0x64:
				switch (sw2) {
				case 0:
					return Msg.getString("CardAuthenticationException.Timeout"); //$NON-NLS-1$
				case 1:
					return Msg.getString("CardAuthenticationException.Canceled"); //$NON-NLS-1$
				case 2:
					return Msg.getString("CardAuthenticationException.NewPinsDontMatch"); //$NON-NLS-1$
				case 3:
					return Msg.getString("CardAuthenticationException.PinWrongLength"); //$NON-NLS-1$
				default:
					return Msg.getString("CardAuthenticationException.Failed"); //$NON-NLS-1$
				}
			case 0x69:
				switch (sw2) {
				case 0x82:
					return Msg.getString("CardAuthenticationException.PinPukMaxUsageExceeded"); //$NON-NLS-1$
				case 0x83:
					return Msg.getString("CardAuthenticationException.PinBlocked"); //$NON-NLS-1$
				case 0x84:
					return Msg.getString("CardAuthenticationException.PinBlocked"); //$NON-NLS-1$
				case 0x85:
					return Msg.getString("CardAuthenticationException.PinBlocked"); //$NON-NLS-1$
				default:
					return Msg.getString("CardAuthenticationException.Failed"); //$NON-NLS-1$
				}
			case 0x6a:
				switch (sw2) {
				case 0x87:
					return Msg.getString("CardAuthenticationException.PinWrongLength"); //$NON-NLS-1$
				default:
					return Msg.getString("CardAuthenticationException.Failed"); //$NON-NLS-1$
				}
			default:
				return Msg.getString("CardAuthenticationException.Failed"); //$NON-NLS-1$
			}
			return Msg.getString("CardAuthenticationException.Failed"); //$NON-NLS-1$
		}
		// Unknown codes fall back to the Throwable message, which is null when only status words
		// were given.
		return super.getLocalizedMessage();
	}

	/**
	 * Get the number of retries left
	 * 
	 * @return the number of retries or -1 if the information is not applicable.
	 */
	public int getRetriesLeft() {
		int sw1 = getSw1();
		int sw2 = getSw2();
		// For example, 0x63C2 gives 2 retries. 0x6300 gives -1.
		if (sw1 == 0x63 && (sw2 >= 0xc0 && sw2 < 0xd0)) {
			return sw2 & 0x0f;
		}
		return -1;
	}

	/**
	 * Shortcut to indicate cancellation of authentication
	 * 
	 * @return <code>true</code> on cancellation, <code>false</code> otherwise
	 */
	public boolean isAuthenticationCanceled() {
		return (getSw1() == 0x64 && getSw2() == 0x01);
	}

	/**
	 * Shortcut to indicate that a PIN (or derivative) is blocked.
	 * 
	 * @return <code>true</code> if a PIN (or PUK, PAC) is blocked
	 */
	public boolean isPINBlocked() {
		// Only 0x6983 counts as blocked here.
		return (getSw1() == 0x69 && getSw2() == 0x83);
	}

}
