/*
 * Shared base for the S-TRUST application factories that decides the qualified signature
 * restriction. createQSigRestriction opens the signature DF through a file system application. It
 * then searches the first record of the key description file, and after that of the password
 * description file, for a four-byte marker. A hit in either gives 1, and no hit gives -1.
 */
package de.obvara.security.smartcard.product.strust;

import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardApplicationFactoryAdapter;
import de.obvara.tools.collection.ByteArrayTools;

public abstract class CommonAppFactory<A extends ICardApplication> extends
		CardApplicationFactoryAdapter<A> {

	// 9f220101
	static private final byte[] KEY_RESTRICTED_KEY_PATTERN = new byte[] {
			(byte) 0x9f, 0x22, 0x01, 0x01 };

	@Override
	protected int createQSigRestriction(ICardProduct cardProduct,
			ICardConnection cardConnection) throws CardApplicationException {
		IFileSystemApplication fsa = cardProduct
				.createCardApplication(cardConnection,
						IFileSystemApplication.class);
		fsa.selectDf(cardProduct.lookupFileSelector("DF_SIG"), false);
		byte[] bytes = fsa.readRecordCached(cardProduct
				.lookupFileSelector("EF_KEYD"), 1);
		// indexOf returns -1 when the pattern is absent, so any match position, including 0,
		// counts as a hit.
		if (ByteArrayTools.indexOf(bytes, 0, bytes.length,
				KEY_RESTRICTED_KEY_PATTERN, 0, KEY_RESTRICTED_KEY_PATTERN.length,
				0) != -1) {
			return 1;
		}
		// The password record is read only when the key record does not hold the marker.
		bytes = fsa.readRecordCached(cardProduct
				.lookupFileSelector("EF_PWDD"), 1);
		if (ByteArrayTools.indexOf(bytes, 0, bytes.length,
				KEY_RESTRICTED_KEY_PATTERN, 0, KEY_RESTRICTED_KEY_PATTERN.length,
				0) != -1) {
			return 1;
		}
		return -1;
	}

}
