/*
 * Base for authentication failures that keep the card status word pair and set a KnownReason as
 * their cause, so that callers can read retries left and the blocked state.
 */
package de.obvara.security.smartcard.model.app;

import de.obvara.tools.exception.KnownReason;
import de.obvara.tools.message.MessageBundle;

public abstract class CardAuthenticationException extends
		CardStatusCodeException {

	private static final MessageBundle Msg = PACKAGE.Messages;

	public CardAuthenticationException(int sw1, int sw2) {
		super(sw1, sw2);
		initCause(new KnownReason());
	}

	public CardAuthenticationException(int sw1, int sw2, String msg) {
		super(sw1, sw2, msg);
		initCause(new KnownReason());
	}

	public int getRetriesLeft() {
		int sw1 = getSw1();
		int sw2 = getSw2();
		// For 63 C3 the low nibble gives 3 retries left; any other status gives -1.
		if (sw1 == 0x63 && sw2 >= 0xc0 && sw2 < 0xd0) {
			return sw2 & 0xf;
		}
		return -1;
	}

	public boolean isPINBlocked() {
		return getSw1() == 0x69 && getSw2() == 0x83;
	}

}
