/*
 * Base for this generation's application factories: it works out whether the signature key is
 * restricted to qualified signatures. It opens a file-system application on the connection,
 * selects the DF named "SigG", reads the first key description record and searches it for a fixed
 * byte pattern. The result is an integer flag that the card-state label relies on.
 */
package de.obvara.security.smartcard.product.renvetro.v10;

import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardApplicationFactoryAdapter;
import de.obvara.security.smartcard.os.tcos.Tcos3Tools;
import de.obvara.tools.collection.ByteArrayTools;

public abstract class CommonAppFactory<A extends ICardApplication> extends
		CardApplicationFactoryAdapter<A> {

	/**
	 * Byte sequence whose presence in the key description record marks the restricted key.
	 */
	private static final byte[] KEY_RESTRICTED_KEY_PATTERN = new byte[] {
			(byte) 0x7A, (byte) 0x0C, (byte) 0x93 };

	/**
	 * Returns 1 when the pattern occurs anywhere in the record and -1 otherwise; card or file
	 * errors surface as exceptions.
	 */
	@Override
	protected int createQSigRestriction(ICardProduct cardProduct,
			ICardConnection cardConnection) throws CardApplicationException {
		// check if the keyd restricted to qsig is present
		IFileSystemApplication fileSystemApp = cardProduct
				.createCardApplication(cardConnection,
						IFileSystemApplication.class);
		CardFileSelector sigG = cardProduct.lookupFileSelector("SigG");
		// The DF must be selected before reading, because the record is read from the currently
		// selected directory.
		fileSystemApp.selectDf(sigG, false);
		// Only record 1 is searched; a cached copy may be returned.
		byte[] keyd = fileSystemApp.readRecordCached(Tcos3Tools.EF_KEYD, 1);
		int pos = ByteArrayTools.indexOf(keyd, 0, keyd.length,
				KEY_RESTRICTED_KEY_PATTERN, 0,
				KEY_RESTRICTED_KEY_PATTERN.length, 0);
		if (pos != -1) {
			return 1;
		} else {
			return -1;
		}
	}
}
