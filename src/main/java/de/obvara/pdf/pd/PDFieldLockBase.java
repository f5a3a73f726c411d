package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSString;

import java.util.ArrayList;
import java.util.List;

/**
 * The common part of a signature field lock and FieldMDP transform parameters: /Action (All,
 * Include, Exclude) and /Fields.
 */
abstract public class PDFieldLockBase extends PDObject {

	static public final COSName DK_Action = COSName.constant("Action");

	static public final COSName DK_Fields = COSName.constant("Fields");

	static public final COSName CN_All = COSName.constant("All");

	static public final COSName CN_Include = COSName.constant("Include");

	static public final COSName CN_Exclude = COSName.constant("Exclude");

	protected PDFieldLockBase(COSObject object) {
		super(object);
	}

	public COSName cosGetAction() {
		return cosGetField(DK_Action).asName();
	}

	/**
	 * The /Fields array, or null.
	 */
	public COSArray cosGetFields() {
		return cosGetField(DK_Fields).asArray();
	}

	public void cosSetAction(COSName action) {
		cosSetField(DK_Action, action);
	}

	public void cosSetFields(COSArray fields) {
		cosSetField(DK_Fields, fields);
	}

	/**
	 * The field names, or null if there is no /Fields.
	 */
	public List<String> getFields() {
		COSArray fields = cosGetFields();
		if (fields == null) {
			return null;
		}
		List<String> result = new ArrayList<>();
		for (COSObject field : fields) {
			if (field.asString() != null) {
				result.add(field.asString().stringValue());
			}
		}
		return result;
	}

	public boolean isActionAll() {
		return CN_All.equals(cosGetAction());
	}

	public boolean isActionExclude() {
		return CN_Exclude.equals(cosGetAction());
	}

	public boolean isActionInclude() {
		return CN_Include.equals(cosGetAction());
	}

	/**
	 * Set the field names (null removes /Fields).
	 */
	public void setFields(List<String> names) {
		if (names == null) {
			cosSetFields(null);
			return;
		}
		COSArray fields = COSArray.create(names.size());
		for (String name : names) {
			fields.add(COSString.create(name));
		}
		cosSetFields(fields);
	}
}
