package de.obvara.pdf.app.action;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDAction;
import de.obvara.pdf.pd.PDDocument;

/**
 * A document trigger that fired (for example "will save"), with the action the document
 * registered for it, if any.
 */
public class TriggerEvent {

	private final PDDocument document;

	private final COSName trigger;

	private final PDAction action;

	public TriggerEvent(PDDocument document, COSName trigger, PDAction action) {
		this.document = document;
		this.trigger = trigger;
		this.action = action;
	}

	/**
	 * The action registered for the trigger, or null.
	 */
	public PDAction getAction() {
		return action;
	}

	public PDDocument getDocument() {
		return document;
	}

	public COSName getTrigger() {
		return trigger;
	}

	@Override
	public String toString() {
		return "trigger " + trigger + (action == null ? "" : " -> " + action.cosGetActionType());
	}
}
