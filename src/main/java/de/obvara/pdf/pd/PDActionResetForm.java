/*
 * Reset form action wrapper. It has no own entries beyond /S /ResetForm, which is set when the
 * action is made with createNew.
 */
package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * A reset form action (all fields).
 */
public class PDActionResetForm extends PDAction {

	static public final COSName CN_ActionType_ResetForm = COSName.constant("ResetForm");

	static public final MetaClass<PDActionResetForm> META = new MetaClass<>(PDActionResetForm.class,
			PDActionResetForm::new);

	/**
	 * Goes through the meta class, so the new action is set up from scratch and gets /S
	 * /ResetForm.
	 */
	static public PDActionResetForm createNew() {
		return META.createNew();
	}

	protected PDActionResetForm(COSObject object) {
		super(object);
	}

	@Override
	protected COSName cosGetExpectedActionType() {
		return CN_ActionType_ResetForm;
	}
}
