/*
 * Go-to action wrapper. A new action gets /S /GoTo, and the destination is read from and written
 * to /D.
 */
package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * A go-to action: jump to a destination (/D) in this document.
 */
public class PDActionGoTo extends PDAction {

	static public final COSName CN_ActionType_GoTo = COSName.constant("GoTo");

	static public final COSName DK_D = COSName.constant("D");

	static public final MetaClass<PDActionGoTo> META = new MetaClass<>(PDActionGoTo.class, PDActionGoTo::new);

	protected PDActionGoTo(COSObject object) {
		super(object);
	}

	@Override
	protected COSName cosGetExpectedActionType() {
		return CN_ActionType_GoTo;
	}

	public PDDestination getDestination() {
		// Wraps whatever /D holds through the PDDestination meta class.
		return PDDestination.META.createFromCos(cosGetField(DK_D));
	}

	public void setDestination(PDDestination destination) {
		cosSetField(DK_D, destination == null ? null : destination.cosGetObject());
	}
}
