/*
 * Authentication failure built either from a status word pair or from a plain message, which is
 * stored with status 00 00. getLocalizedMessage maps the status word to a localized text from the
 * package bundle and falls back to the generic failure text for unknown codes.
 */
package de.obvara.security.smartcard.model.app;

import de.obvara.tools.message.MessageBundle;

/**
 * An {@link CardAuthenticationException} indicating a unspecific failure of the
 * authentication
 */
public class CardAuthenticationFailedException extends
		CardAuthenticationException {

	private static final MessageBundle Msg = PACKAGE.Messages;

	public CardAuthenticationFailedException(int sw1, int sw2) {
		super(sw1, sw2);
	}

	public CardAuthenticationFailedException(String msg) {
		super(0, 0, msg);
	}

	@Override
	public String getLocalizedMessage() {
		int sw1 = getSw1();
		int sw2 = getSw2();

		// Status 00 00 marks the message-only constructor, so the stored message is returned
		// instead of a mapped text.
		if (sw1 == 0 && sw2 == 0) {
			return super.getLocalizedMessage();
		}
		// Each inner switch returns on every path, so no case falls through into the next sw1
		// branch.
		switch (sw1) {
		case 0x64:
			switch (sw2) {
			case 0x00:
				return Msg.getString("CardAuthenticationFailedException.Timeout");//$NON-NLS-1$
			case 0x01:
				return Msg.getString("CardAuthenticationFailedException.Canceled");//$NON-NLS-1$
			case 0x02:
				return Msg.getString("CardAuthenticationFailedException.NewPinsDontMatch");//$NON-NLS-1$
			case 0x03:
				return Msg.getString("CardAuthenticationFailedException.PinWrongLength");//$NON-NLS-1$
			case 0x04:
				return Msg.getString("CardAuthenticationFailedException.PinFirewall");//$NON-NLS-1$
			default:
				return Msg.getString("CardAuthenticationFailedException.Failed");//$NON-NLS-1$
			}
		case 0x6a:
			switch (sw2) {
			case 0x87:
				return Msg.getString("CardAuthenticationException.PinWrongLength");		 //$NON-NLS-1$
			default:
				return Msg.getString("CardAuthenticationFailedException.Failed");//$NON-NLS-1$
			}
		case 0x69:
			switch (sw2) {
			case 0x82:
				return Msg.getString("CardAuthenticationFailedException.PinPukMaxUsageExceeded");//$NON-NLS-1$
			case 0x83:
				return Msg.getString("CardAuthenticationFailedException.PinBlocked");//$NON-NLS-1$
			case 0x84:
				return Msg.getString("CardAuthenticationFailedException.PinBlocked");//$NON-NLS-1$
			case 0x85:
				return Msg.getString("CardAuthenticationFailedException.6985");//$NON-NLS-1$
			default:
				return Msg.getString("CardAuthenticationFailedException.Failed");//$NON-NLS-1$
			}
		// For 63 C2 the text gets the retry count 2; a 63 status outside C0 to CF falls out of the
		// switch to the generic text.
		case 0x63:
			if (sw2 >= 0xc0 && sw2 < 0xd0) {
				return Msg.getString(
						"CardAuthenticationFailedException.FailedRetries", //$NON-NLS-1$
						Integer.valueOf(sw2 & 0xf));
			}
		}
		return Msg.getString("CardAuthenticationFailedException.Failed"); //$NON-NLS-1$
	}

}
