/*
 * Shared base of this product's application factories: it decides the restriction value for a card
 * by reading the first record of two key description files inside DF.SIG and looking for a fixed
 * byte pattern. Subclasses only build their application and name its type.
 */
package de.obvara.security.smartcard.product.strust;

import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardApplicationFactoryAdapter;
import de.obvara.tools.collection.ByteArrayTools;

abstract public class CommonAppFactory<A extends ICardApplication> extends
		CardApplicationFactoryAdapter<A> {

	/**
	 * Byte sequence whose presence in a record marks the card as restricted.
	 */
	private static final byte[] KEY_RESTRICTED_KEY_PATTERN = {-97, 34, 1, 1};

	public CommonAppFactory() {
		super();
	}

	@Override
	protected int createQSigRestriction(ICardProduct product,
			ICardConnection connection) throws CardApplicationException {
		// A file system application is created on the same connection just to read the records
		// below.
		IFileSystemApplication cardFileSystem = product
				.createCardApplication(connection,
						IFileSystemApplication.class);
		// DF.SIG must be selected first, because the EF.KEYD and EF.PWDD selectors are looked up
		// and read relative to it.
		cardFileSystem.selectDf(product.lookupFileSelector("DF.SIG"), //$NON-NLS-1$
				false);
		byte[] record = cardFileSystem.readRecordCached(
				product.lookupFileSelector("EF.KEYD"), 1); //$NON-NLS-1$
		// the restriction is in place if the pattern occurs in EF.KEYD or EF.PWDD
		int pos = ByteArrayTools.indexOf(record, 0, record.length,
				KEY_RESTRICTED_KEY_PATTERN, 0,
				KEY_RESTRICTED_KEY_PATTERN.length, 0);
		// A hit in EF.KEYD returns 1 at once, so EF.PWDD is read only when the first record has no
		// match.
		if (pos != -1) {
			return 1;
		}
		record = cardFileSystem.readRecordCached(
				product.lookupFileSelector("EF.PWDD"), 1);//$NON-NLS-1$
		pos = ByteArrayTools.indexOf(record, 0, record.length,
				KEY_RESTRICTED_KEY_PATTERN, 0,
				KEY_RESTRICTED_KEY_PATTERN.length, 0);
		if (pos != -1) {
			return 1;
		}
		// Neither record contains the pattern, so -1 marks the card as unrestricted.
		return -1;
	}

}
