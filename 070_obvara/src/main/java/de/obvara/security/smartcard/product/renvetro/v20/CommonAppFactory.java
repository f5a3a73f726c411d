/*
 * Shared base for this generation's factories that decides whether the signature key is
 * restricted. It opens the file system application, selects the DF.eSign directory, reads the
 * first record of EF_KEYD and searches it for a fixed byte pattern. A hit or any error gives 1,
 * and no hit gives -1.
 */
package de.obvara.security.smartcard.product.renvetro.v20;

import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationFactoryAdapter;
import de.obvara.tools.collection.ByteArrayTools;

abstract public class CommonAppFactory<A extends ICardApplication> extends
		CardApplicationFactoryAdapter<A> {

	/**
	 * A relative file id, read only after DF.eSign has been selected.
	 */
	public static final CardFilePath EF_KEYD = new CardFilePath("5349"); //$NON-NLS-1$

	private static final byte[] KEY_RESTRICTED_KEY_PATTERN = { 0x7A, 0x0c, (byte) 0x93 };

	public CommonAppFactory() {
		super();
	}

	@Override
	protected int createQSigRestriction(ICardProduct cardProduct,
			ICardConnection cardConnection) {
		try {
			IFileSystemApplication fsApplication = cardProduct
					.createCardApplication(cardConnection,
							IFileSystemApplication.class);
			fsApplication.selectDf(cardProduct.lookupFileSelector("DF.eSign"), false); //$NON-NLS-1$
			// Only record 1 is searched. For example, a 20-byte record with the three pattern
			// bytes at offset 5 gives a hit of 5 and a result of 1.
			byte[] keyd = fsApplication.readRecordCached(EF_KEYD, 1);
			int hit = ByteArrayTools.indexOf(keyd, 0, keyd.length,
					KEY_RESTRICTED_KEY_PATTERN, 0,
					KEY_RESTRICTED_KEY_PATTERN.length, 0);
			if (hit == -1) {
				// no restriction pattern in the key description
				return -1;
			} else {
				// the key is restricted
				return 1;
			}
		} catch (Exception e) {
			// on failure assume a restricted key
			return 1;
		}
	}
}
