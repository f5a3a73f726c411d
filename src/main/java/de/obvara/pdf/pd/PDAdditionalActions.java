/*
 * Wraps an /AA dictionary that maps trigger names to actions. Each trigger entry is read and
 * written as a whole action.
 */
package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * Additional actions (/AA): actions by trigger name.
 */
public class PDAdditionalActions extends PDObject {

	static public final MetaClass<PDAdditionalActions> META = new MetaClass<>(PDAdditionalActions.class,
			PDAdditionalActions::new);

	protected PDAdditionalActions(COSObject object) {
		super(object);
	}

	public PDAction getAction(COSName trigger) {
		// The entry is wrapped as whichever PDAction subclass its /S selects.
		return PDAction.createFromCos(cosGetField(trigger));
	}

	public void setAction(COSName trigger, PDAction action) {
		cosSetField(trigger, action == null ? null : action.cosGetObject());
	}
}
