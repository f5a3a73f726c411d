/*
 * Describes Reiner SCT readers, matched by "reiner" or "cyberjack" in the lower-cased terminal
 * name. It caps the maximum PIN length at 15 in both the verify and modify structures. It refuses
 * reader-side PIN entry when even the minimum length exceeds 15, and refuses modify for BCD
 * codecs. When the reader's feature list reports a PACE execute feature, it builds an
 * EIDCardTerminalStateApplication instead of the base state application.
 */
package de.obvara.security.smartcard.cardterminal;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ICardTerminal;
import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.pcsc.nativec.PIN_MODIFY_STRUCTURE;
import de.obvara.security.smartcard.pcsc.nativec.PIN_VERIFY_STRUCTURE;
import de.obvara.tools.bean.BeanComponent;

/**
 * The product descriptor for Reiner SCT card readers.
 * 
 */
@BeanComponent(role = "ICardTerminalProduct")
public class ReinerSct extends CommonCardTerminalProduct {

	public ReinerSct() {
		super("smartcard.reader.reinersct");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean accept(ICardConnection connection) {
		ICardTerminal terminal = connection.getCardTerminal();
		String name = terminal.getName().toLowerCase();
		// Either substring is enough, so a terminal name containing only "cyberjack" is accepted
		// too.
		return name.contains("reiner") || name.contains("cyberjack");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected PIN_MODIFY_STRUCTURE applyCardReaderFixes(IPinCodec pinCodec,
			PIN_MODIFY_STRUCTURE modifyStr, boolean enterCurrentPIN) {
		// Example: a codec allowing 6 to 20 characters gets its structure set to min 6, max 15. A
		// codec with max 12 passes unchanged.
		if (pinCodec.getMaxCharacters() > 15) {
			modifyStr.setPINMaxExtraDigit(pinCodec.getMinCharacters(), 15);
		}
		return modifyStr;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected PIN_VERIFY_STRUCTURE applyCardReaderFixes(IPinCodec pinCodec,
			PIN_VERIFY_STRUCTURE verifyStr) {
		// Same 15-character cap as the modify variant, applied to the verify structure.
		if (pinCodec.getMaxCharacters() > 15) {
			verifyStr.setPINMaxExtraDigit(pinCodec.getMinCharacters(), 15);
		}
		return verifyStr;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected ICardTerminalStateApplication createStateApplication(ICardConnection connection)
			throws CardApplicationException {
		// support PACE
		if (CardTerminalTools.getFeatureList(connection).getExecutePace() == 0) {
			// A zero PACE feature value keeps the base state application.
			return super.createStateApplication(connection);
		} else {
			EIDCardTerminalStateApplication tsa = new EIDCardTerminalStateApplication();
			tsa.setCardTerminalProduct(this);
			tsa.setCardConnection(connection);
			// The product and connection must be set before initialize() so the application has
			// both when it starts.
			tsa.initialize();
			return tsa;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getVendor() {
		return "Reiner SCT";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean supportsPinModify(IPinCodec pinCodec) {
		// The cap above cannot help here. With a minimum of 16 characters, the range 16..15 would
		// be empty, so reader-side entry is refused instead.
		if (pinCodec.getMinCharacters() > 15) {
			return false;
		}
		if ("BCD".equals(pinCodec.getType())) {
			return false;
		}
		return super.supportsPinModify(pinCodec);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean supportsPinVerify(IPinCodec pinCodec) {
		// Same minimum-length limit as for modify. BCD codecs stay allowed for verify, subject to
		// the base check.
		if (pinCodec.getMinCharacters() > 15) {
			return false;
		}
		return super.supportsPinVerify(pinCodec);
	}
}
