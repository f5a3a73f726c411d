/*
 * Provides a credential reset application that offers only certificates accepted by both the base
 * class and RenvetroEnvironment. Before the base SPE reset runs, it rejects two terminal products
 * by name, and for one of them only firmware below a threshold. Rejections raise
 * CardApplicationException with a localized message naming the card terminal.
 */
package de.obvara.security.smartcard.product.renvetro.v10;

import de.obvara.security.smartcard.app.common.AbstractResetCredentialApp;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.cardterminal.St2000;
import de.obvara.security.smartcard.model.CardHolderCertificate;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.product.renvetro.common.RenvetroEnvironment;
import de.obvara.tools.message.MessageBundle;

public class ResetCredentialApp extends AbstractResetCredentialApp {

	/**
	 * This is the source of the localized error texts. Each text gets the card terminal's name as
	 * its only parameter.
	 */
	private static final MessageBundle Msg = PACKAGE.Messages;

	public ResetCredentialApp(ICardProduct product, ICardConnection cardConnection,
			IPinInfo[] pinInfos) throws CardApplicationException {
		super(product, cardConnection, pinInfos);
	}

	@Override
	protected boolean acceptCardHolderCertificate(CardHolderCertificate certificate) {
		if (super.acceptCardHolderCertificate(certificate)) {
			return RenvetroEnvironment.get().isShowCertificate(certificate);
		}
		return false;
	}

	@Override
	protected void basicResetCredentialSpe() throws CardApplicationException {
		// The terminal check runs first, so an unsupported reader fails before the base SPE reset
		// starts.
		checkForBuggyCardReaders();
		super.basicResetCredentialSpe();
	}

	private void checkForBuggyCardReaders() throws CardApplicationException {
		// The terminal product name decides which check applies. The card terminal's own name
		// appears only in the message.
		String terminalName = getCardTerminalProduct().getName();
		if ("SPR532".equals(terminalName)) {
			throw new CardApplicationException(Msg.getString(
					"ResetCredentialApp.speSPR532NotSupported",
					new Object[] { getCard().getCardTerminal().getName() }));
		}
		if ("ST2000".equals(terminalName)) {
			// The firmware version is queried through the card connection. Versions below 1297 are
			// rejected, while 1297 and above proceed.
			int firmwareVersion = St2000.getFirmwareVersion(getCardConnection());
			if (firmwareVersion < 1297) {
				throw new CardApplicationException(Msg.getString(
						"ResetCredentialApp.st2000v508NotSupported",
						new Object[] { getCard().getCardTerminal().getName() }));
			}
		}
	}
}
