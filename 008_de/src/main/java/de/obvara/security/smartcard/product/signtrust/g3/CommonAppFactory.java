/*
 * Base class shared by the factories in this package. Besides what the adapter provides, it reads
 * the qualified signature restriction count from the card. It finds the record index of the
 * qualified signature PIN, selects that PIN's directory, reads that record of EF_KEYD and searches
 * the BER-TLV data for the count. Any failure gives -1, the same value that stands for no
 * restriction.
 */
package de.obvara.security.smartcard.product.signtrust.g3;

import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardApplicationFactoryAdapter;
import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvTemplate;

import java.util.Iterator;

public abstract class CommonAppFactory<A extends ICardApplication> extends
		CardApplicationFactoryAdapter<A> {
	/**
	 * This marker marks the elements that contain the signature restriction
	 * counts.
	 */
	private static final byte[] SIGNATURE_RESTRICTION_COUNT_MARKER = { (byte) 0x9F,
			0x22, 0x01 };

	/**
	 * The record that contains the qsig restriction count within EF_KEYD.
	 */
	public static final int KEYD_QSIG_RECORD_NUMBER = 1;

	/**
	 * The filePath of EF_KEYD.
	 */
	public static final CardFilePath EF_KEYD = new CardFilePath("0013"); //$NON-NLS-1$

	/**
	 * Returns a count in the range 0 to 254, or -1. The PIN info looked up as "PIN.CH.QES1"
	 * supplies the record number through its keyd_index property.
	 */
	@Override
	protected int createQSigRestriction(ICardProduct product,
			ICardConnection connection) throws CardApplicationException {
		try {
			IPinInfo pinInfo = product.lookupPinInfo("PIN.CH.QES1"); //$NON-NLS-1$
			// A non-numeric keyd_index throws NumberFormatException, which the catch below turns
			// into -1.
			int recordNumber = Integer.parseInt(pinInfo
					.lookupProperty("keyd_index")); //$NON-NLS-1$
			IFileSystemApplication fileSystemApplication = product
					.createCardApplication(connection,
							IFileSystemApplication.class);
			// The PIN's directory is selected first so that EF_KEYD is read from there.
			fileSystemApplication.selectDf(pinInfo.getDirectory(), false);
			byte[] keyData = fileSystemApplication.readRecord(EF_KEYD,
					recordNumber);
			// A record with no data counts as no restriction.
			if (keyData == null) {
				return -1;
			}
			TlvTemplate ele = Iso7816BerElement.parseTemplate(keyData, 0,
					keyData.length);
			// Searches each 0x7B template for an 0xA4 template and then for a 0x9F22 element
			// inside it. Templates missing either level are skipped, and the first 0x9F22 element
			// with non-empty content decides the result. For example, content {0x64} returns 100,
			// and content {0xFF} returns -1.
			Iterator it = ele.iteratorTagged(0x7B);
			while (it.hasNext()) {
				TlvElement element = (TlvElement) it.next();
				element = element.getTemplate().getElementTagged(0xA4);
				if (element != null) {
					element = element.getTemplate().getElementTagged(0x9F22);
					if (element != null) {
						byte[] content = element.getContent();
						if ((content != null) && (content.length > 0)) {
							// read unsigned; 0xFF stands for no restriction and gives -1
							return content[0] == -1 ? -1 : content[0] & 0xFF;
						}
					}
				}
			}
		} catch (Exception e) {
			// that's ok
		}
		// Reached when no template holds a usable count, or when any step above throws.
		return -1;
	}
}
