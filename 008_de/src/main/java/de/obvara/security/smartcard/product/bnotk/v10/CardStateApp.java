/*
 * Reports card-level state for this product. It returns a fixed label, and it returns the serial
 * number read with the Starcos 3.2 helper as a hex string. The constructor also keeps the QES
 * restriction value that its factory computes.
 */
package de.obvara.security.smartcard.product.bnotk.v10;

import de.obvara.security.smartcard.app.common.AbstractCardStateApp;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.os.starcos.v32.Starcos32Tools;
import de.obvara.tools.hex.HexTools;

public class CardStateApp extends AbstractCardStateApp {

	/**
	 * QES restriction passed in by CardStateAppFactory, where -1 stands for no restriction.
	 */
	private final int qSigRestriction;

	public CardStateApp(ICardProduct cardProduct, ICardConnection cardConnection,
			int qSigRestriction) throws CardApplicationException {
		super(cardProduct, cardConnection);
		this.qSigRestriction = qSigRestriction;
	}

	@Override
	public String getLabel() {
		return "Bundesnotarkammer";
	}

	@Override
	public String getSerialNumber() throws CardApplicationException {
		byte[] data = Starcos32Tools.getSerialNumber(getCardProduct(),
				getCardConnection());
		// An empty serial number is reported as "00" rather than as an empty string.
		if (data.length > 0) {
			return HexTools.bytesToHexString(data);
		}
		return "00";
	}

}
