/*
 * Card state application that reports a fixed label and derives the serial number from the card's
 * EF.GDO file. A missing file or unusable content both fall back to "00", while I/O failures are
 * wrapped in a CardApplicationException.
 */
package de.obvara.security.smartcard.product.hpc.v232;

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
 * The card state application of the health professional card.
 * 
 */
public class CardStateApp extends AbstractCardStateApp {

	public CardStateApp(ICardProduct cardProduct, ICardConnection cardConnection)
			throws CardApplicationException {
		super(cardProduct, cardConnection);
	}

	@Override
	public String getLabel() throws CardApplicationException {
		return "Heilberufsausweis"; //$NON-NLS-1$
	}

	@Override
	public String getSerialNumber() throws CardApplicationException {
		try {
			byte[] iccsn = getFileSystem().readBinaryCached(
					getCardProduct().lookupFileSelector("EF.GDO")); //$NON-NLS-1$
			// Content of at most two bytes can hold no more than a tag and a length, so it yields
			// the fallback "00".
			if (iccsn.length <= 2) {
				return "00"; //$NON-NLS-1$
			}
			TlvElement element = Iso7816BerElement.parseElement(iccsn, 0, iccsn.length);
			if (element == null) {
				return "00"; //$NON-NLS-1$
			}
			// The serial is the hex text of the first BER element's value bytes, with tag and
			// length dropped.
			return HexTools.bytesToHexString(element.getContent());
		} catch (CardFileNotFoundException e) {
			// A card without EF.GDO gets the same "00" fallback instead of an error.
			return "00"; //$NON-NLS-1$
		} catch (IOException e) {
			// Any other I/O failure is wrapped and rethrown rather than hidden behind a fallback.
			throw CardApplicationException.create(e);
		}
	}

}
