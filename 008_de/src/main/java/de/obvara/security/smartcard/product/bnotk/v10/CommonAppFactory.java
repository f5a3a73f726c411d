/*
 * Base for every application factory in this package. It overrides createQSigRestriction, which
 * reads the record of EF_KEYD whose index is held in the "keyd_index" property of the "PIN.QES"
 * PIN info, after selecting that PIN's directory. The record is parsed as BER-TLV, and the first
 * content byte of a 0x9F22 element found inside a 0x7B/0xA4 nesting becomes the restriction. Any
 * failure, or a record with no such element, yields -1.
 */
package de.obvara.security.smartcard.product.bnotk.v10;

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

abstract public class CommonAppFactory<A extends ICardApplication> extends
		CardApplicationFactoryAdapter<A> {

	private static final byte[] SIGNATURE_RESTRICTION_COUNT_MARKER = { (byte) 0x9F, 0x22, 0x01, };

	public static final int KEYD_QSIG_RECORD_NUMBER = 0x01;

	/**
	 * The path to the KeyD file.
	 */
	public static final CardFilePath EF_KEYD = new CardFilePath("0013");

	public CommonAppFactory() {
		super();
	}

	@Override
	protected int createQSigRestriction(ICardProduct cardProduct,
			ICardConnection cardConnection) throws CardApplicationException {
		try {
			// A missing "PIN.QES" entry or a missing or non-numeric keyd_index throws here. The
			// catch below turns that into -1.
			IPinInfo pinInfo = cardProduct.lookupPinInfo("PIN.QES");
			int keydIndex = Integer.parseInt(pinInfo.lookupProperty("keyd_index"));
			IFileSystemApplication fileSystem = cardProduct
					.createCardApplication(cardConnection,
							IFileSystemApplication.class);
			// The directory is selected before the record is read, because EF_KEYD is named only
			// by its short path "0013". This call leaves the card positioned in the QES PIN's
			// directory.
			fileSystem.selectDf(pinInfo.getDirectory(), false);
			byte[] keyd = fileSystem.readRecord(EF_KEYD, keydIndex);
			if (keyd != null) {
				TlvTemplate t = Iso7816BerElement.parseTemplate(keyd, 0,
						keyd.length);
				// search each 0x7B template for the 0x9F22 restriction count
				// inside its 0xA4 element
				Iterator it = t.iteratorTagged(123);
				// Returns on the first 0x7B template that carries a non-empty 0x9F22 element.
				// Templates without a 0xA4 element or a 0x9F22 element are skipped.
				while (it.hasNext()) {
					TlvElement cdata = (TlvElement) it.next();
					TlvElement dtl = cdata.getTemplate().getElementTagged(164);
					if (dtl != null) {
						TlvElement usq = dtl.getTemplate().getElementTagged(40738);
						if (usq != null) {
							byte[] value = usq.getContent();
							if (value != null && value.length > 0) {
								// The first content byte is read unsigned, so 0x80 gives 128;
								// 0xFF stands for no restriction and gives -1.
								return value[0] == -1 ? -1 : value[0] & 0xFF;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// no restriction
			return -1;
		}
		// Reached when the record is null or when no 0x7B template holds a non-empty 0x9F22
		// element.
		return -1;
	}

}
