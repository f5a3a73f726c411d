/*
 * Reports a fixed label and a serial number for the health professional card. The serial number is
 * the content of the first BER-TLV element in EF_GDO, read through the cached file read and
 * rendered as hex. A missing file, data of two bytes or less, or no parsable element all yield
 * "00", while I/O errors become CardApplicationException.
 */
package de.obvara.security.smartcard.product.hpc.v050;

import de.obvara.security.smartcard.app.common.AbstractCardStateApp;
import de.obvara.security.smartcard.app.filesystem.CardFileNotFoundException;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.tlv.common.TlvElement;

import java.io.IOException;

public class CardStateApp extends AbstractCardStateApp {

	public CardStateApp(ICardProduct cardProduct, ICardConnection cardConnection) throws CardApplicationException {
		super(cardProduct, cardConnection);
	}

	@Override
	public String getLabel() throws CardApplicationException {
		return "Heilberufsausweis";
	}

	@Override
	public String getSerialNumber() throws CardApplicationException {
		try {
			IFileSystemApplication fileSystem = getFileSystem();
			CardFileSelector ef_gdo = getCardProduct().lookupFileSelector("EF_GDO");
			byte[] data = fileSystem.readBinaryCached(ef_gdo);
			// With two bytes or fewer there is no room for content after a one-byte tag and a
			// one-byte length.
			if (data.length <= 2) {
				return "00";
			}
			TlvElement element = Iso7816BerElement.parseElement(data, 0, data.length);
			if (element == null) {
				return "00";
			} else {
				// Example: an element whose content is 0x12 0x34 yields the string 1234.
				return HexTools.bytesToHexString(element.getContent());
			}
		} catch (CardFileNotFoundException ex) {
			return "00";
		} catch (IOException ex) {
			throw new CardApplicationException(ex.getMessage(), ex);
		}
	}
}
