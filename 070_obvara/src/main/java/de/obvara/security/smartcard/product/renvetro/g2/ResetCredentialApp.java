/*
 * Resets a card-holder credential through the secure PIN entry path, adding two product rules to
 * the common reset flow. Certificates that the base class accepts are still dropped when their
 * issuer marks them as placeholders. Before any secure PIN entry reset starts, the terminal in use
 * is checked, and some reader models or firmware levels are refused with a localized message.
 */
package de.obvara.security.smartcard.product.renvetro.g2;

import de.obvara.security.smartcard.app.common.AbstractResetCredentialApp;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.cardterminal.St2000;
import de.obvara.security.smartcard.model.CardHolderCertificate;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.message.MessageBundle;

public class ResetCredentialApp extends AbstractResetCredentialApp {
	/**
	 * Message texts come from this package's bundle; the keys used below must exist there.
	 */
	static private final MessageBundle Msg = PACKAGE.Messages;

	public ResetCredentialApp(ICardProduct cardProduct,
			ICardConnection cardConnection, IPinInfo[] pinInfos)
			throws CardApplicationException {
		super(cardProduct, cardConnection, pinInfos);
	}

	@Override
	protected boolean acceptCardHolderCertificate(CardHolderCertificate cert) {
		// A certificate must pass the base check and must not be a placeholder; a base rejection
		// short-circuits, so the issuer is never inspected.
		if (super.acceptCardHolderCertificate(cert)) {
			return !RenvetroTools.isPlaceholderCertificate(cert);
		}
		return false;
	}

	@Override
	protected void basicResetCredentialSpe() throws CardApplicationException {
		// The reader check runs first, so a refused terminal stops the reset before the base class
		// sends anything.
		checkForBuggyCardReaders();
		super.basicResetCredentialSpe();
	}

	/**
	 * Identifies the terminal by its product name; any name other than the two handled here passes
	 * unchecked.
	 */
	private void checkForBuggyCardReaders() throws CardApplicationException {
		String name = getCardTerminalProduct().getName();
		if ("SPR532".equals(name)) {
			throw new CardApplicationException(Msg.getString(
					"ResetCredentialApp.speSPR532NotSupported",
					this.getCard().getCardTerminal().getName()));
		} else if ("ST2000".equals(name)) {
			// The firmware version is read over the open card connection, so this needs a live
			// terminal.
			int version = St2000.getFirmwareVersion(getCardConnection());
			// Versions below 1297 are refused: 1296 throws, while 1297 and above go on to the
			// reset.
			if (version < 1297) {
				throw new CardApplicationException(Msg.getString(
						"ResetCredentialApp.st2000v508NotSupported", this
								.getCard().getCardTerminal().getName()));
			}
		}
	}
}
