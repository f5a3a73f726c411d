/*
 * Swing panel that renders the connected card's ATR as read-only text each time it is shown. It
 * gives the full bytes in hex, TS and T0 as two hex digits, and the interface and historical bytes
 * in hex. The historical bytes are also shown as characters.
 */
package de.obvara.security.smartcard.explorer;

import de.obvara.security.smartcard.card.ATR;
import de.obvara.tools.hex.HexTools;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Shows the ATR of the card: all bytes, TS, T0, interface and historical bytes.
 */
public class AtrPanel extends CardDetailPanel {

	private static final long serialVersionUID = 1L;

	private final JTextArea cText = new JTextArea();

	public AtrPanel() {
		super();
		setLayout(new BorderLayout());
		cText.setEditable(false);
		add(new JScrollPane(cText), BorderLayout.CENTER);
	}

	@Override
	public void eventShow() {
		super.eventShow();
		// A short message replaces the text when there is no connection or no ATR, so text from an
		// earlier card does not stay.
		if (getCardConnection() == null) {
			cText.setText("no card");
			return;
		}
		ATR atr = getCardConnection().getCard().getAtr();
		if (atr == null) {
			cText.setText("no ATR");
			return;
		}
		// ISO-8859-1 maps every byte to one char, so any historical bytes decode without error.
		cText.setText("ATR: " + HexTools.bytesToHexString(atr.getBytes()) + "\nTS: "
				+ String.format("%02X", atr.getTs()) + "\nT0: "
				+ String.format("%02X", atr.getT0()) + "\ninterface: "
				+ HexTools.bytesToHexString(atr.getInterfaceBytes()) + "\nhistorical: "
				+ HexTools.bytesToHexString(atr.getHistoricalBytes()) + " ("
				+ new String(atr.getHistoricalBytes(), java.nio.charset.StandardCharsets.ISO_8859_1)
				+ ")");
	}

	@Override
	public String getLabel() {
		return "ATR";
	}

}
