/*
 * Base for this product's application factories. Subclasses supply basicCreateApplication and
 * getCardApplicationType. createQSigRestriction decides the restriction by selecting the "SigG"
 * directory, reading record 1 of the key descriptor file, and searching it for a fixed byte
 * pattern: 1 if the pattern is found, -1 if not.
 */
package de.obvara.security.smartcard.product.renvetro.g1;

import de.obvara.security.smartcard.app.filesystem.CardFilePath;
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
	 * This path is relative, so it is resolved against whichever directory is currently selected.
	 */
	public static final CardFilePath EF_KEYD = new CardFilePath("5349");

	/**
	 * Byte pattern searched for in the key descriptor record; if it is present, the restriction is
	 * 1.
	 */
	private static final byte[] KEY_RESTRICTED_KEY_PATTERN = { 0x7a, 0x0c,
			(byte) 0x93 };

	@Override
	protected int createQSigRestriction(ICardProduct product,
			ICardConnection connection) throws CardApplicationException {
		IFileSystemApplication fileSystem = product.createCardApplication(
				connection, IFileSystemApplication.class);
		// The "SigG" directory must be selected first, because EF_KEYD is a relative path.
		fileSystem.selectDf(product.lookupFileSelector("SigG"), false);
		byte[] data = fileSystem.readRecordCached(EF_KEYD, 1);
		// The whole record is searched from offset 0, so a match anywhere counts.
		int offset = ByteArrayTools.indexOf(data, 0, data.length,
				KEY_RESTRICTED_KEY_PATTERN, 0,
				KEY_RESTRICTED_KEY_PATTERN.length, 0);
		if (offset != -1) {
			/*
			 * restricted key pattern found in the key descriptor
			 */
			return 1;
		}
		return -1;
	}

}
