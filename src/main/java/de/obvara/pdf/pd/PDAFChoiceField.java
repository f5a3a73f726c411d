package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSString;

import java.util.ArrayList;
import java.util.List;

/**
 * A choice field (list or combo box); options in /Opt.
 */
public class PDAFChoiceField extends PDAcroFormField {

	static public final COSName DK_Opt = COSName.constant("Opt");

	static public final COSName DK_I = COSName.constant("I");

	static public final MetaClass<PDAFChoiceField> META = new MetaClass<>(PDAFChoiceField.class,
			PDAFChoiceField::new);

	protected PDAFChoiceField(COSObject object) {
		super(object);
	}

	@Override
	protected COSName cosGetExpectedFieldType() {
		return CN_FT_Ch;
	}

	/**
	 * The selected values (a new list).
	 */
	public List<String> getValueList() {
		List<String> result = new ArrayList<>();
		COSObject value = cosGetValue();
		if (value.asArray() != null) {
			for (COSObject item : value.asArray()) {
				if (item.asString() != null) {
					result.add(item.asString().stringValue());
				}
			}
		} else if (getValueString() != null) {
			result.add(getValueString());
		}
		return result;
	}

	/**
	 * Forget values derived from the options (the selection indices /I), after /Opt changed.
	 */
	public void invalidateCaches() {
		if (cosHasField(DK_I)) {
			cosRemoveField(DK_I);
		}
	}

	public boolean isCombo() {
		return getFieldFlags().is(AcroFormFieldFlags.Combo);
	}

	/**
	 * Select values (one value is stored as a string, more as an array).
	 */
	public void setValueStrings(List<String> values) {
		if (values == null || values.isEmpty()) {
			cosSetValue(null);
		} else if (values.size() == 1) {
			setValueString(values.get(0));
		} else {
			COSArray array = COSArray.create(values.size());
			for (String value : values) {
				array.add(COSString.create(value));
			}
			cosSetValue(array);
		}
	}
}
