/*
 * Swing panel that shows a card file when displayed. It reads the file named by its selector
 * through the file system application of the card's product, then shows the byte count and a hex
 * dump. Set the selector before the panel is shown; a later change only appears at the next
 * eventShow.
 */
package de.obvara.security.smartcard.explorer;

import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.model.CardProductTools;
import de.obvara.tools.hex.HexTools;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Shows a file of the card: its selector and, for a transparent EF, its content as hex.
 */
public class CardFilePanel extends CardDetailPanel {

	private static final long serialVersionUID = 1L;

	private final JTextArea cText = new JTextArea();

	private transient CardFileSelector selector;

	public CardFilePanel() {
		super();
		setLayout(new BorderLayout());
		cText.setEditable(false);
		add(new JScrollPane(cText), BorderLayout.CENTER);
	}

	@Override
	public void eventShow() {
		super.eventShow();
		// Without a selector the text is empty; with a selector but no connection it names the
		// file and says there is no card.
		if (getCardConnection() == null || selector == null) {
			cText.setText(selector == null ? "" : "file " + selector + "\nno card");
			return;
		}
		StringBuilder text = new StringBuilder("file ").append(selector).append('\n');
		try {
			// The card product and its application are looked up again on every show.
			IFileSystemApplication fs = CardProductTools.getCardProduct(getCardConnection())
					.createCardApplication(getCardConnection(), IFileSystemApplication.class);
			byte[] content = fs.readBinary(selector);
			text.append(content.length).append(" bytes\n");
			text.append(HexTools.bytesToHexString(content, 0, content.length, true));
		} catch (Exception e) {
			text.append("not readable: ").append(e.getLocalizedMessage());
		}
		cText.setText(text.toString());
	}

	@Override
	public String getLabel() {
		// The label is the selector text, or "files" while none is set.
		return selector == null ? "files" : selector.toString();
	}

	public CardFileSelector getSelector() {
		return selector;
	}

	public void setSelector(CardFileSelector selector) {
		this.selector = selector;
	}

}
