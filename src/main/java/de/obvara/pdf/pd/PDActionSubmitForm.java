/*
 * Submit form action wrapper. createNew builds the action with /S /SubmitForm and puts a file
 * specification dictionary into /F. That dictionary has /FS /URL and the address as string /F.
 */
package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSString;

import java.net.URL;

/**
 * A submit form action (all fields, to the URL in /F).
 */
public class PDActionSubmitForm extends PDAction {

	static public final COSName CN_ActionType_SubmitForm = COSName.constant("SubmitForm");

	static public final COSName DK_F = COSName.constant("F");

	static public final COSName DK_FS = COSName.constant("FS");

	static public final MetaClass<PDActionSubmitForm> META = new MetaClass<>(PDActionSubmitForm.class,
			PDActionSubmitForm::new);

	static public PDActionSubmitForm createNew(String url) {
		PDActionSubmitForm action = META.createNew();
		// The target is a file specification with /FS /URL, not a bare string.
		COSDictionary spec = COSDictionary.create();
		spec.put(DK_FS, COSName.constant("URL"));
		// A null address is stored as an empty string, so /F of the specification always holds a
		// string.
		spec.put(DK_F, COSString.create(url == null ? "" : url));
		action.cosSetField(DK_F, spec);
		return action;
	}

	static public PDActionSubmitForm createNew(URL url) {
		return createNew(url == null ? null : url.toExternalForm());
	}

	protected PDActionSubmitForm(COSObject object) {
		super(object);
	}

	@Override
	protected COSName cosGetExpectedActionType() {
		return CN_ActionType_SubmitForm;
	}
}
