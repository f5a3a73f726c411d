/*
 * Base for card terminal applications. The constructor captures the product, the connection and
 * that connection's terminal, and fetches the terminal's feature list through CardTerminalTools
 * right away, so each instance does one feature list lookup when it is built. Subclasses use the
 * protected report methods to pass activity and PIN entry progress to the shared Reporter.
 */
package de.obvara.security.smartcard.cardterminal;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ICardTerminal;
import de.obvara.tools.reporter.Reporter;

import java.util.logging.Logger;

public abstract class CardTerminalApplicationAdapter implements
		ICardTerminalApplication {
	private static final Logger Log = PACKAGE.Log;

	private final ICardConnection cardConnection;
	private final FeatureList featureList;
	private final ICardTerminal cardTerminal;
	private final ICardTerminalProduct cardTerminalProduct;

	public CardTerminalApplicationAdapter(
			ICardTerminalProduct cardTerminalProduct,
			ICardConnection cardConnection) {
		super();
		this.cardTerminalProduct = cardTerminalProduct;
		this.cardConnection = cardConnection;
		this.cardTerminal = cardConnection.getCardTerminal();
		// This uses the getter instead of the parameter, which works only because cardConnection
		// is assigned just above; calling it before that assignment would hand null to
		// getFeatureList.
		this.featureList = CardTerminalTools.getFeatureList(getCardConnection());
	}

	public ICardConnection getCardConnection() {
		return cardConnection;
	}

	public ICardTerminal getCardTerminal() {
		return cardTerminal;
	}

	public Object getCardTerminalName() {
		return getCardTerminal().getName();
	}

	public ICardTerminalProduct getCardTerminalProduct() {
		return cardTerminalProduct;
	}

	public FeatureList getFeatureList() {
		return featureList;
	}

	protected void reportActivityEnd() {
		Reporter.get().reportActivityEnd();
	}

	protected void reportActivityStart(String label) {
		Reporter.get().reportActivityStart(label, 3);
	}

	protected void reportProgress(String[] modifyInstructions,
			int fixedInstructionCount, int pinLength, int maxLength) {
		// An instruction index past the end is clamped to the last prompt, so with three prompts
		// an index of 5 becomes 2.
		if ((modifyInstructions != null)
				&& (fixedInstructionCount >= modifyInstructions.length)) {
			fixedInstructionCount = modifyInstructions.length - 1;
		}
		// This is the percentage of the maximum length already typed; pinLength 4 with maxLength 8
		// gives 50.
		double blocks = ((double) pinLength / maxLength) * 100;
		StringBuilder labelBuilder = new StringBuilder();
		labelBuilder.append((modifyInstructions == null) ? "Enter PIN"
				: modifyInstructions[fixedInstructionCount]);
		labelBuilder.append("\n\n");
		// one bullet per entered PIN digit
		for (int i = 0; i < pinLength; i++) {
			labelBuilder.append("\u25cf");
		}
		Reporter.get().reportProgress(labelBuilder.toString(), (int) blocks,
				1);
	}

	protected void reportProgressEnd() {
		Reporter.get().reportProgress("", -1, 1);
	}

	protected void reportProgressStart(String label) {
		Reporter.get().reportProgress(label, 0, 3);
	}

}
