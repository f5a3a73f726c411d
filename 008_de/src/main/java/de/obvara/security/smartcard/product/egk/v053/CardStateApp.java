package de.obvara.security.smartcard.product.egk.v053;

import de.obvara.security.smartcard.app.common.AbstractCardStateApp;
import de.obvara.security.smartcard.app.filesystem.CardFileNotFoundException;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.tlv.common.TlvElement;

import java.io.IOException;

/**
 * Implementation of the "card state" application for EGK v053.
 * <p>
 * This is an example to demonstrate the independent creation of a card
 * application for a different data model. For the concept to work, base card
 * applications must never have ISO7816 commands or similar (as there always
 * will be cases in cards having a restricted or otherwise changed behaviour).
 * the downside of this approach is, that creation of a new application "from
 * scratch" will need implementation of all low-level-access to the card
 * <p>
 * However in this case base classes may be used for some features that are only
 * connected to the semantic of the app interface.
 */
public class CardStateApp extends AbstractCardStateApp {

	public CardStateApp(ICardProduct cardProduct, ICardConnection connection)
			throws CardApplicationException {
		super(cardProduct, connection);
	}

	@Override
	public String getLabel() throws CardApplicationException {
		return "Heilberufsausweis";
	}

	/**
	 * @return the card holder number.
	 * @throws CardApplicationException
	 *             Error.
	 * @see ICardStateApplication#getSerialNumber()
	 */
	@Override
	public String getSerialNumber() throws CardApplicationException {
		try {
			byte[] data = getFileSystem().readBinaryCached(
					getCardProduct().lookupFileSelector(""));
			if (data.length <= 2) {
				return "00"; //$NON-NLS-1$
			}
			TlvElement e = Iso7816BerElement.parseElement(data, 0, data.length);
			if (e == null) {
				return "00"; //$NON-NLS-1$
			}
			return HexTools.bytesToHexString(e.getContent());
		} catch (CardFileNotFoundException e) {
			// if there is no dedicated file we use a "constant" value
			return "00"; //$NON-NLS-1$
		} catch (IOException e) {
			throw CardApplicationException.create(e);
		}
	}

}
