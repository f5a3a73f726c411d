/*
 * Base wrapper for a form field dictionary, which forms a tree through /Parent and /Kids.
 * createAny chooses the subclass from /FT, looked up on the field or, if absent there, on its
 * ancestors. Inheritable entries (/V, /Ff) are read by walking up getParent until a non-null value
 * appears, while every setter writes only this field's own dictionary. A /Kids entry is a child
 * field if it has /T or /FT or is not a widget. Otherwise it is one of this field's widgets, and
 * getKids, getAnnotations and isTerminal all rest on that split.
 */
package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSDocumentElement;
import de.obvara.pdf.cos.COSInteger;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSNull;
import de.obvara.pdf.cos.COSNumber;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSString;

import java.util.ArrayList;
import java.util.List;

/**
 * A form field. Terminal fields hold widget annotations as kids (or are merged with their one
 * widget).
 */
public class PDAcroFormField extends PDObject {

	static public final COSName DK_FT = COSName.constant("FT");

	static public final COSName DK_Ff = COSName.constant("Ff");

	static public final COSName DK_T = COSName.constant("T");

	static public final COSName DK_TU = COSName.constant("TU");

	static public final COSName DK_Parent = COSName.constant("Parent");

	static public final COSName DK_Kids = COSName.constant("Kids");

	static public final COSName DK_V = COSName.constant("V");

	static public final COSName DK_DV = COSName.constant("DV");

	static public final COSName DK_MaxLen = COSName.constant("MaxLen");

	static public final COSName DK_AA = COSName.constant("AA");

	static public final COSName CN_FT_Btn = COSName.constant("Btn");

	static public final COSName CN_FT_Ch = COSName.constant("Ch");

	static public final COSName CN_FT_Sig = COSName.constant("Sig");

	static public final COSName CN_FT_Tx = COSName.constant("Tx");

	static public final MetaClass<PDAcroFormField> META = new MetaClass<>(PDAcroFormField.class,
			PDAcroFormField::createAny);

	/**
	 * The field of the class its (inherited) /FT asks for, null for a non field.
	 */
	static public PDAcroFormField createFromCos(COSObject object) {
		// Anything that is not a dictionary is no field and gives null, which is how getParent
		// returns null at the root.
		if (object == null || object.asDictionary() == null) {
			return null;
		}
		return META.createFromCos(object);
	}

	static protected PDAcroFormField createAny(COSObject object) {
		// Dispatches on the inherited /FT. An unknown or missing type gives the plain base class.
		COSName type = inheritedType(object.asDictionary());
		if (CN_FT_Sig.equals(type)) {
			return new PDAFSignatureField(object);
		}
		if (CN_FT_Tx.equals(type)) {
			return new PDAFTextField(object);
		}
		if (CN_FT_Btn.equals(type)) {
			return new PDAFButtonField(object);
		}
		if (CN_FT_Ch.equals(type)) {
			return new PDAFChoiceField(object);
		}
		return new PDAcroFormField(object);
	}

	static protected COSName inheritedType(COSDictionary dict) {
		// The walk stops after 64 levels, so a /Parent chain that loops back on itself cannot run
		// forever.
		for (int depth = 0; dict != null && depth < 64; depth++) {
			COSObject type = dict.get(DK_FT);
			if (type.asName() != null) {
				return type.asName();
			}
			dict = dict.get(DK_Parent).asDictionary();
		}
		return null;
	}

	protected PDAcroFormField(COSObject object) {
		super(object);
	}

	protected void collectLeafFields(List<PDAcroFormField> result) {
		List<PDAcroFormField> kids = getKids();
		if (kids.isEmpty()) {
			// A field without child fields is a leaf, even if it has widget kids.
			result.add(this);
		} else {
			for (PDAcroFormField kid : kids) {
				kid.collectLeafFields(result);
			}
		}
	}

	/**
	 * An inheritable field value: this field's or the nearest ancestor's.
	 */
	public COSObject cosGetFieldInheritable(COSName name) {
		// The lookup begins at this field and stops at the first non-null value. Each step wraps
		// the parent dictionary again through getParent.
		for (PDAcroFormField field = this; field != null; field = field.getParent()) {
			COSObject value = field.cosGetField(name);
			if (!value.isNull()) {
				return value;
			}
		}
		return COSNull.NULL;
	}

	protected COSName cosGetExpectedFieldType() {
		return null;
	}

	/**
	 * The value (/V, inheritable).
	 */
	public COSObject cosGetValue() {
		return cosGetFieldInheritable(DK_V);
	}

	public void cosSetValue(COSDocumentElement value) {
		cosSetField(DK_V, value);
	}

	/**
	 * The form this field belongs to (of its document).
	 */
	public PDAcroForm getAcroForm() {
		PDDocument doc = cosGetDoc() == null ? null : PDDocument.createFromCos(cosGetDoc());
		return doc == null ? null : doc.getAcroForm();
	}

	public PDAdditionalActions getAdditionalActions() {
		return PDAdditionalActions.META.createFromCos(cosGetField(DK_AA));
	}

	/**
	 * The widget annotations of this field: the merged widget or the widget kids.
	 */
	public List<PDAnnotation> getAnnotations() {
		List<PDAnnotation> result = new ArrayList<>();
		// A field merged with its widget has /Subtype /Widget itself and is its own one
		// annotation, so /Kids is not looked at.
		if (PDWidgetAnnotation.CN_Subtype_Widget.equals(cosGetField(DK_Subtype))) {
			result.add(PDWidgetAnnotation.META.createFromCos(cosGetObject()));
			return result;
		}
		COSArray kids = cosGetField(DK_Kids).asArray();
		if (kids != null) {
			for (COSObject kid : kids) {
				// A kid counts as a widget only if it is a dictionary without /T and with /Subtype
				// /Widget. A widget that carries /FT passes this test and also the one in getKids.
				if (kid.asDictionary() != null && !kid.asDictionary().containsKey(DK_T)
						&& PDWidgetAnnotation.CN_Subtype_Widget.equals(kid.asDictionary().get(DK_Subtype))) {
					result.add(PDWidgetAnnotation.META.createFromCos(kid));
				}
			}
		}
		return result;
	}

	/**
	 * The field flags (/Ff, inheritable); their setters write /Ff of this field.
	 */
	public AcroFormFieldFlags getFieldFlags() {
		COSObject value = cosGetFieldInheritable(DK_Ff);
		// The flags hold the value read now. Later changes to /Ff are not seen by this object.
		return new AcroFormFieldFlags(this, value instanceof COSNumber ? ((COSNumber) value).intValue() : 0);
	}

	/**
	 * The field type (/FT, inheritable).
	 */
	public COSName getFieldType() {
		return inheritedType(cosGetDict());
	}

	/**
	 * The child fields (kids that are fields, not plain widgets).
	 */
	public List<PDAcroFormField> getKids() {
		List<PDAcroFormField> result = new ArrayList<>();
		COSArray kids = cosGetField(DK_Kids).asArray();
		if (kids != null) {
			for (COSObject kid : kids) {
				COSDictionary dict = kid.asDictionary();
				// A kid counts as a field if it has /T or /FT or is not a widget. Plain widget
				// kids are left out, so a terminal field with widget kids still has no field kids.
				if (dict != null && (dict.containsKey(DK_T) || dict.containsKey(DK_FT)
						|| !PDWidgetAnnotation.CN_Subtype_Widget.equals(dict.get(DK_Subtype)))) {
					result.add(PDAcroFormField.createFromCos(kid));
				}
			}
		}
		return result;
	}

	/**
	 * The partial name (/T), or null.
	 */
	public String getLocalName() {
		return getFieldString(DK_T, null);
	}

	/**
	 * The top level field this one belongs to.
	 */
	public PDAcroFormField getLogicalRoot() {
		PDAcroFormField field = this;
		// Climbs /Parent until a field has no field parent. The field itself is returned if it has
		// no parent.
		while (field.getParent() != null) {
			field = field.getParent();
		}
		return field;
	}

	public PDAcroFormField getParent() {
		return PDAcroFormField.createFromCos(cosGetField(DK_Parent));
	}

	/**
	 * The fully qualified name: partial names from the root joined by ".".
	 */
	public String getQualifiedName() {
		// Built recursively from the root. Example: a root "a" with a kid without /T, which has a
		// kid "c", gives "a.c" for that grandchild. A null or empty parent name gives the local
		// name alone.
		String local = getLocalName();
		PDAcroFormField parent = getParent();
		String parentName = parent == null ? null : parent.getQualifiedName();
		if (parentName == null || parentName.isEmpty()) {
			return local;
		}
		if (local == null) {
			return parentName;
		}
		return parentName + "." + local;
	}

	/**
	 * The value as text, or null.
	 */
	public String getValueString() {
		COSObject value = cosGetValue();
		if (value.asString() != null) {
			return value.asString().stringValue();
		}
		if (value.asName() != null) {
			return value.asName().stringValue();
		}
		return null;
	}

	@Override
	protected void initializeFromScratch() {
		super.initializeFromScratch();
		// A field created through a subclass gets its type at once, so createAny later picks the
		// same subclass for it.
		if (cosGetExpectedFieldType() != null) {
			cosSetField(DK_FT, cosGetExpectedFieldType());
		}
	}

	public boolean isTypeBtn() {
		return CN_FT_Btn.equals(getFieldType());
	}

	public boolean isTypeCh() {
		return CN_FT_Ch.equals(getFieldType());
	}

	public boolean isTypeSig() {
		return CN_FT_Sig.equals(getFieldType());
	}

	public boolean isTypeTx() {
		return CN_FT_Tx.equals(getFieldType());
	}

	public boolean isTerminal() {
		// Widget kids do not count here, so a field whose only kids are widgets is terminal.
		return getKids().isEmpty();
	}

	public void setAdditionalActions(PDAdditionalActions actions) {
		cosSetField(DK_AA, actions == null ? null : actions.cosGetObject());
	}

	public void setDefaultValue(String value) {
		cosSetField(DK_DV, value == null ? null : COSString.create(value));
	}

	public void setFieldFlags(int flags) {
		cosSetField(DK_Ff, COSInteger.create(flags));
	}

	public void setLocalName(String name) {
		cosSetField(DK_T, name == null ? null : COSString.create(name));
	}

	public void setMaxLength(int length) {
		cosSetField(DK_MaxLen, COSInteger.create(length));
	}

	public void setParent(PDAcroFormField parent) {
		cosSetField(DK_Parent, parent == null ? null : parent.cosGetObject());
	}

	public void setValueString(String value) {
		cosSetValue(value == null ? null : COSString.create(value));
	}
}
