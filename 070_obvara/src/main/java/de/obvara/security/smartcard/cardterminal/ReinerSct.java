package de.obvara.security.smartcard.cardterminal;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.security.smartcard.pcsc.nativec.PIN_MODIFY_STRUCTURE;
import de.obvara.security.smartcard.pcsc.nativec.PIN_VERIFY_STRUCTURE;

/**
 * Matches readers by name and limits PIN entry to 15 characters. Larger maxima are clamped in both
 * PIN structures, and codecs whose minimum exceeds 15 are refused.
 */
public class ReinerSct extends CommonCardTerminalProduct {

	@Override
	public boolean accept(ICardConnection connection) {
		String name = connection.getCardTerminal().getName().toLowerCase();
		return name.contains("reiner") || name.contains("cyberjack"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Apply changes to {@link PIN_MODIFY_STRUCTURE} for this card terminal.
	 */
	@Override
	protected PIN_MODIFY_STRUCTURE applyCardReaderFixes(IPinCodec pinCodec,
			PIN_MODIFY_STRUCTURE modifyStructure, boolean confirmChange) {
		// Example: a codec with 4 to 20 characters becomes 4 to 15. Codecs with a minimum above 15
		// never get here, because the support checks refuse them.
		if (pinCodec.getMaxCharacters() > 15) {
			// limit the maximum PIN length to 15 digits
			modifyStructure.setPINMaxExtraDigit(pinCodec.getMinCharacters(),
					15);
		}
		return modifyStructure;
	}

	/**
	 * Apply changes to {@link PIN_VERIFY_STRUCTURE} for this card terminal.
	 */
	@Override
	protected PIN_VERIFY_STRUCTURE applyCardReaderFixes(IPinCodec pinCodec,
			PIN_VERIFY_STRUCTURE verifyStructure) {
		if (pinCodec.getMaxCharacters() > 15) {
			// limit the maximum PIN length to 15 digits
			verifyStructure.setPINMaxExtraDigit(pinCodec.getMinCharacters(),
					15);
		}
		return verifyStructure;
	}

	@Override
	public String getVendor() {
		return ""; //$NON-NLS-1$
	}

	@Override
	public boolean supportsPinModify(IPinCodec codec) {
		// A minimum above 15 cannot fit the clamped range of at most 15 characters.
		if (codec.getMinCharacters() > 15) {
			return false;
		}
		// handle BCD codecs
		if ("BCD".equals(codec.getType())) { //$NON-NLS-1$
			return false;
		}
		return super.supportsPinModify(codec);
	}

	@Override
	public boolean supportsPinVerify(IPinCodec codec) {
		if (codec.getMinCharacters() > 15) {
			return false;
		}
		return super.supportsPinVerify(codec);
	}

}
