/*
 * Recognises the debug card in two stages. First the inherited card-info match must succeed. Then
 * a file-system application opened on the same connection must be able to select the debug
 * application's DF. If either stage fails, the card is rejected.
 */
package de.obvara.security.smartcard.product.debug;

import de.obvara.security.smartcard.app.filesystem.CardFileName;
import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.cardinfo.CiCard;
import de.obvara.security.smartcard.model.CardInfoCardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.hex.HexTools;

/**
 * The product for the debug card.
 * 
 */
public class DebugCardProduct extends CardInfoCardProduct {

	/**
	 * Identifier of the debug application's DF; it is static, so every instance shares it.
	 */
	private static CardFileName AID = new CardFileName(HexTools
			.hexStringToBytes("6EC81BC8E75E"));

	/*
	 * Besides the card info match, the card must allow selecting the debug
	 * application AID.
	 */
	@Override
	public boolean accept(CiCard card, ICardConnection connection) {
		if (!super.accept(card, connection)) {
			return false;
		}
		try {
			IFileSystemApplication fsApp = createCardApplication(connection,
					IFileSystemApplication.class);
			fsApp.selectDf(AID, false);
			return true;
		} catch (CardApplicationException e) {
			return false;
		}
	}
}
