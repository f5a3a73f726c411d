/*
 * Shared base for this product's application factories. Its one product-specific task is deciding
 * whether the signature key slot is qsig-restricted: it opens a file-system application on the
 * same connection, selects the SigG directory, and scans the first record of EF_KEYD for a
 * three-byte pattern.
 */
package de.obvara.security.smartcard.product.renvetro.g2;

import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardApplicationFactoryAdapter;
import de.obvara.tools.collection.ByteArrayTools;

/**
 * Implementation of the {@link ICardApplicationFactory} for the RenveTro
 * NetKey3.x product.
 * 
 */
public abstract class CommonAppFactory<A extends ICardApplication> extends
		CardApplicationFactoryAdapter<A> {

	/**
	 * EF_KEYD path
	 */
	public static final CardFilePath EF_KEYD = new CardFilePath("5349");

	/**
	 * The encoded pattern for key record indicating a qsig restricted cert
	 * slot.
	 */
	final static private byte[] KEY_RESTRICTED_KEY_PATTERN = new byte[] { 0x7a,
			0x0c, (byte) 0x93 };

	@Override
	protected int createQSigRestriction(ICardProduct product,
			ICardConnection cardConnection) throws CardApplicationException {
		IFileSystemApplication fsApp = product
				.createCardApplication(cardConnection,
						IFileSystemApplication.class);
		// The record read below depends on SigG being the current directory, since EF_KEYD names
		// only a file id.
		fsApp.selectDf(product.lookupFileSelector("SigG"), false);
		byte[] data = fsApp.readRecordCached(EF_KEYD, 1);
		// The whole record is searched from offset 0, and a match anywhere counts. The method
		// yields 1 on a match and -1 otherwise, never any third value.
		if (ByteArrayTools.indexOf(data, 0, data.length,
				KEY_RESTRICTED_KEY_PATTERN, 0, KEY_RESTRICTED_KEY_PATTERN.length, 0) != -1) {
			return 1;
		}
		return -1;
	}

}
