/*
 * Resets a PIN credential on this card generation but refuses reader-side PIN entry on readers
 * that cannot handle it. basicResetCredentialSpe checks the terminal's name and, for one model,
 * its firmware version before the inherited reset runs. Certificates are filtered through
 * RenvetroEnvironment, as in the signing applications.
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

	private static final MessageBundle Msg = PACKAGE.Messages;

	public ResetCredentialApp(ICardProduct cardProduct,
			ICardConnection cardConnection, IPinInfo[] appPinInfos)
			throws CardApplicationException {
		super(cardProduct, cardConnection, appPinInfos);
	}

	/**
	 * Only certificates that pass the inherited check are handed to RenvetroEnvironment; any other
	 * certificate gives false without consulting it.
	 */
	@Override
	protected boolean acceptCardHolderCertificate(CardHolderCertificate certificate) {
		if (super.acceptCardHolderCertificate(certificate)) {
			return RenvetroEnvironment.get().isShowCertificate(certificate);
		}
		return false;
	}

	@Override
	protected void basicResetCredentialSpe() throws CardApplicationException {
		// The check runs first, so an unsupported reader fails with a message before any reset
		// command reaches the card.
		checkForBuggyCardReaders();
		super.basicResetCredentialSpe();
	}

	private void checkForBuggyCardReaders() throws CardApplicationException {
		String reader = getCardTerminalProduct().getName();
		// Names are compared exactly and case-sensitively; any other reader passes without a
		// check.
		if ("SPR532".equals(reader)) {
			throw new CardApplicationException(Msg.getString(
					"ResetCredentialApp.speSPR532NotSupported", getCard() //$NON-NLS-1$
							.getCardTerminal().getName()));
		} else if ("ST2000".equals(reader)) { //$NON-NLS-1$
			int version = St2000.getFirmwareVersion(getCardConnection());
			// An ST2000 reporting firmware version 1296 or lower is rejected; version 1297 and
			// above proceeds.
			if (version < 1297) {
				throw new CardApplicationException(Msg.getString(
						"ResetCredentialApp.st2000v508NotSupported", getCard() //$NON-NLS-1$
								.getCardTerminal().getName()));
			}
		}
	}

}
