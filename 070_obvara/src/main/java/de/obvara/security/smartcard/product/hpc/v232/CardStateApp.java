/*
 * Reports card-level facts for this card. The label is a fixed text. The serial number is read
 * from EF_GDO through the cached binary read and parsed as one BER-TLV element, and the element's
 * content is returned as a hex string. A missing file, short data or an unparsable element each
 * give "00".
 */
package de.obvara.security.smartcard.product.hpc.v232;

import de.obvara.security.smartcard.app.common.AbstractCardStateApp;
import de.obvara.security.smartcard.app.filesystem.CardFileNotFoundException;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.tlv.common.TlvElement;

import java.io.IOException;

public class CardStateApp extends AbstractCardStateApp {

	public CardStateApp(ICardProduct product, ICardConnection cardConnection) {
		super(product, cardConnection);
	}

	@Override
	public String getLabel() throws CardApplicationException {
		// The label is constant and does not depend on what the card returns.
		return "Heilberufsausweis";
	}

	@Override
	public String getSerialNumber() throws CardApplicationException {
	    try {
			CardFileSelector selector = getCardProduct()
					.lookupFileSelector("EF_GDO");
			byte[] data = getFileSystem().readBinaryCached(
					selector);
			// Data of two bytes or fewer cannot hold a tag, a length and content, so "00" is
			// returned without parsing.
			if (data.length <= 2) {
				return "00";
			}
			// Only the first element is parsed, so any bytes after it are ignored.
			TlvElement element = Iso7816BerElement.parseElement(data, 0,
					data.length);
			if (element == null) {
				return "00";
			}
			return HexTools.bytesToHexString(element.getContent());
		} catch (CardFileNotFoundException notFound) {
			return "00";
		} catch (IOException ex) {
			// A read failure other than a missing file is wrapped in CardApplicationException,
			// keeping the original message and cause.
			throw new CardApplicationException(ex.getMessage(), ex);
		}
	}
}
