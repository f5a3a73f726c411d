/*
 * Wraps an action dictionary (/Type /Action). createAny chooses the subclass from /S: GoTo and URI
 * get their own classes and every other kind stays a plain PDAction. A subclass names its /S in
 * cosGetExpectedActionType, and initializeFromScratch writes that name into a new action.
 */
package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * An action (/Type /Action, kind in /S).
 */
public class PDAction extends PDObject {

	static public final COSName CN_Type_Action = COSName.constant("Action");

	static public final COSName DK_S = COSName.constant("S");

	static public final COSName DK_Next = COSName.constant("Next");

	static public final MetaClass<PDAction> META = new MetaClass<>(PDAction.class, PDAction::createAny);

	static public PDAction createFromCos(COSObject object) {
		return META.createFromCos(object);
	}

	/**
	 * A non-dictionary object gives a null type, so it falls through to the plain PDAction
	 * wrapper.
	 */
	static protected PDAction createAny(COSObject object) {
		COSDictionary dict = object.asDictionary();
		COSObject type = dict == null ? null : dict.get(DK_S);
		if (PDActionGoTo.CN_ActionType_GoTo.equals(type)) {
			return new PDActionGoTo(object);
		}
		if (PDActionURI.CN_ActionType_URI.equals(type)) {
			return new PDActionURI(object);
		}
		return new PDAction(object);
	}

	protected PDAction(COSObject object) {
		super(object);
	}

	/**
	 * The action type (/S).
	 */
	public COSName cosGetActionType() {
		return cosGetField(DK_S).asName();
	}

	/**
	 * The /S a new action of this class gets.
	 */
	protected COSName cosGetExpectedActionType() {
		return null;
	}

	@Override
	protected COSName cosGetExpectedType() {
		return CN_Type_Action;
	}

	@Override
	protected void initializeFromScratch() {
		super.initializeFromScratch();
		// Runs after the base setup, so the action also gets the /Type that cosGetExpectedType
		// names.
		if (cosGetExpectedActionType() != null) {
			cosSetField(DK_S, cosGetExpectedActionType());
		}
	}
}
