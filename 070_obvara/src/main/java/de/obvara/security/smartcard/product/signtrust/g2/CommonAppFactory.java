/*
 * Holds shared factory logic for signtrust g2 applications. It reads a card's signature
 * restriction count by selecting DF_QES, reading record 1 of EF_PWDD, and scanning that record for
 * a fixed three-byte marker. The byte right after the marker is the count, and -1 means no
 * restriction.
 */
package de.obvara.security.smartcard.product.signtrust.g2;

import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardApplicationFactoryAdapter;
import de.obvara.tools.collection.ByteArrayTools;

public abstract class CommonAppFactory<A extends ICardApplication> extends
		CardApplicationFactoryAdapter<A> {

	/**
	 * The marker is searched byte for byte; the count sits at marker index + 3.
	 */
	private static final byte[] SIGNATURE_RESTRICTION_COUNT_MARKER = new byte[] {
			(byte) 0x9f, (byte) 0x22, 0x01 };

	public static final int KEYD_QSIG_RECORD_NUMBER = 1;

	@Override
	protected int createQSigRestriction(ICardProduct cardProduct,
			ICardConnection cardConnection) throws CardApplicationException {
		IFileSystemApplication fsApp = cardProduct.createCardApplication(
				cardConnection, IFileSystemApplication.class);
		// DF_QES is selected first so that the later EF_PWDD record read targets the file under
		// that directory.
		fsApp.selectDf(cardProduct.lookupFileSelector("DF_QES"), false); //$NON-NLS-1$
		CardFileSelector qsigEf = cardProduct.lookupFileSelector("EF_PWDD"); //$NON-NLS-1$
		byte[] pwdd1 = fsApp.readRecordCached(qsigEf, KEYD_QSIG_RECORD_NUMBER);
		int idx = ByteArrayTools.indexOf(pwdd1, 0, pwdd1.length,
				SIGNATURE_RESTRICTION_COUNT_MARKER, 0,
				SIGNATURE_RESTRICTION_COUNT_MARKER.length, 0);
		int qSigRestriction;
		// The bounds check makes a marker at the very end of the record count as not found. For
		// example, a marker at index 4 of a 10-byte record puts the count at index 7; a marker at
		// index 7 would need index 10, so it gives -1.
		if (idx == -1 || idx + 3 >= pwdd1.length) {
			qSigRestriction = -1;
		} else {
			// Java bytes are signed, so the value is masked to keep stored values above 0x7F positive.
			// 0xFF stands for no restriction and gives -1.
			qSigRestriction = pwdd1[idx + 3] & 0xFF;
			if (qSigRestriction == 0xFF) {
				qSigRestriction = -1;
			}
		}
		return qSigRestriction;
	}

}
