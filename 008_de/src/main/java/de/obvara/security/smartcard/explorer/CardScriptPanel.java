/*
 * A script console: the user types JavaScript, and Run evaluates it with "card" bound to a wrapper
 * around the current connection. The wrapper builds command APDUs from header bytes, optional data
 * and an expected length, or from a hex string. It sends them and returns responses that scripts
 * can read as hex. The Run button is enabled only if a connection exists when the panel is shown.
 */
package de.obvara.security.smartcard.explorer;

import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.tools.hex.HexTools;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Logger;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class CardScriptPanel extends CardDetailPanel {
	/**
	 * Wraps a card response so scripts can read it as one hex string through toHex.
	 */
	public static class Response {

		private final ResponseAPDU response;

		public Response(ResponseAPDU response) {
			super();
			this.response = response;
		}

		public String toHex() {
			return HexTools.bytesToHexString(response.getBytes());
		}
	}

	public static class Card {

		private final ICardConnection connection;

		public Card(ICardConnection connection) {
			this.connection = connection;
		}

		/**
		 * Every request overload funnels into the six-argument one, passing null for omitted data
		 * and -1 for an omitted le. For example, request(0x00, 0xA4, 0x04, 0x00) becomes
		 * request(0x00, 0xA4, 0x04, 0x00, null, -1).
		 */
		public Response request(int cla, int ins, int p1, int p2) throws CardException {
			return request(cla, ins, p1, p2, null, -1);
		}

		public Response request(int cla, int ins, int p1, int p2, byte[] data) throws CardException {
			return request(cla, ins, p1, p2, data, -1);
		}

		public Response request(int cla, int ins, int p1, int p2, byte[] data, int le)
				throws CardException {
			RequestAPDU apdu = new RequestAPDU(cla, ins, p1, p2, data, le);
			ResponseAPDU response = connection.transmit(apdu);
			return new Response(response);
		}

		public Response request(int cla, int ins, int p1, int p2, int le) throws CardException {
			return request(cla, ins, p1, p2, null, le);
		}

		/**
		 * Sends a whole command given as a hex string, header included; a CardException from the
		 * connection propagates into the script.
		 */
		public Response transmit(String data) throws CardException {
			byte[] rawBytes = HexTools.hexStringToBytes(data);
			RequestAPDU apdu = new RequestAPDU(rawBytes);
			ResponseAPDU response = connection.transmit(apdu);
			return new Response(response);
		}
	}

	private static final Logger Log = PACKAGE.Log;

	private JButton cButton;

	private JTextArea cText;

	public CardScriptPanel() {
		super();
		init();
	}

	protected void doRun() {
		// A fresh engine is built for each run, so variables from one run are gone in the next.
		// The card wrapper is bound to whatever connection is current at run time.
		ScriptEngineManager manager = new ScriptEngineManager();
		ScriptEngine engine = manager.getEngineByName("JavaScript");
		engine.put("card", new Card(getCardConnection()));
		String script = cText.getText();
		try {
			engine.eval(script);
		} catch (ScriptException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e.getMessage(), "Script error",
					JOptionPane.ERROR_MESSAGE);
		} catch (RuntimeException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e.toString(), "Script error",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	@Override
	public void eventShow() {
		super.eventShow();
		cButton.setEnabled(getCardConnection() != null);
	}

	@Override
	public String getLabel() {
		return "Script Console";
	}

	private void init() {
		setLayout(new GridBagLayout());

		cButton = new JButton();
		cButton.setText("Run...");
		cButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				doRun();
			}
		});
		GridBagConstraints constraints = new GridBagConstraints();
		// The button sits in column 1 and takes no extra space; the text area spans both columns
		// and takes all the extra width and height.
		constraints.fill = GridBagConstraints.NONE;
		constraints.gridx = 1;
		constraints.gridy = 0;
		constraints.weightx = 0;
		constraints.weighty = 0;
		add(cButton, constraints);
		cText = new JTextArea();
		JScrollPane contentPane = new JScrollPane(cText);
		constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.BOTH;
		constraints.gridx = 0;
		constraints.gridwidth = 2;
		constraints.weightx = 1;
		constraints.weighty = 1;
		add(contentPane, constraints);
	}
}
