/*
 * Shows the card info text of the connected card's product, reloading it each time the panel is
 * shown. The text is read as UTF-8 from a class path resource named by the product's factory.
 * Every other outcome shows a short status message instead.
 */
package de.obvara.security.smartcard.explorer;

import de.obvara.security.smartcard.model.CardInfoCardProduct;
import de.obvara.security.smartcard.model.CardProductTools;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.stream.StreamTools;

import java.awt.BorderLayout;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class CardInfoPanel extends CardDetailPanel {

	private JTextArea cText;

	public CardInfoPanel() {
		super();
		init();
	}

	@Override
	public void eventShow() {
		super.eventShow();
		String cardInfo;
		if (getCardConnection() == null) {
			cardInfo = "no card";
		} else {
			try {
				ICardProduct cardProduct = CardProductTools.getCardProduct(getCardConnection());
				// Only CardInfoCardProduct products carry a card info file. Other products, and
				// products that cannot be identified, get a status text.
				if (cardProduct instanceof CardInfoCardProduct) {
					CardInfoCardProduct ccp = (CardInfoCardProduct) cardProduct;
					InputStream is = null;
					String cardInfoFile = ccp.getFactory().getCardInfoFile();
					try {
						is = CardInfoCardProduct.class.getResourceAsStream(cardInfoFile);
						cardInfo = StreamTools.toString(is, "UTF-8");
					} catch (IOException e) {
						cardInfo = "error reading card info";
					} finally {
						StreamTools.close(is);
					}
				} else {
					cardInfo = "no card info available";
				}
			} catch (CardApplicationException e) {
				cardInfo = "unknown card product";
			}
		}
		cText.setText(cardInfo);
	}

	@Override
	public String getLabel() {
		return "Card Info";
	}

	private void init() {
		setLayout(new BorderLayout());
		cText = new JTextArea();
		add(new JScrollPane(cText));
	}
}
