/*
 * Wraps the form dictionary and its /Fields array of top level fields. Field lookups and searches
 * start from getFields, which wraps each dictionary entry as the field subclass its inherited /FT
 * selects. They then descend through each field's kids: getField goes by partial name, and
 * collectLeafFields and isSigned go to the terminal fields. /SigFlags is read and written as a
 * plain integer, with 0 when it is absent.
 */
package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSInteger;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSNumber;
import de.obvara.pdf.cos.COSObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The interactive form (/AcroForm of the catalog).
 */
public class PDAcroForm extends PDObject {

	static public final COSName DK_Fields = COSName.constant("Fields");

	static public final COSName DK_SigFlags = COSName.constant("SigFlags");

	static public final COSName DK_DA = COSName.constant("DA");

	static public final COSName DK_DR = COSName.constant("DR");

	static public final COSName DK_NeedAppearances = COSName.constant("NeedAppearances");

	static public final int SIGFLAG_SignaturesExist = 1;

	static public final int SIGFLAG_AppendOnly = 2;

	static public final MetaClass<PDAcroForm> META = new MetaClass<>(PDAcroForm.class, PDAcroForm::new);

	protected PDAcroForm(COSObject object) {
		super(object);
	}

	/**
	 * Add a top level field.
	 */
	public void addField(PDAcroFormField field) {
		// /Fields is created on first use, so a form read from a file without /Fields still
		// accepts new fields.
		COSArray fields = cosGetField(DK_Fields).asArray();
		if (fields == null) {
			fields = COSArray.create();
			cosSetField(DK_Fields, fields);
		}
		// The field is made an indirect object before it is listed, so /Fields holds a reference
		// to it and not an embedded copy.
		field.cosGetObject().beIndirect();
		fields.add(field.cosGetObject());
	}

	/**
	 * All terminal fields, depth first.
	 */
	public List<PDAcroFormField> collectLeafFields() {
		List<PDAcroFormField> result = new ArrayList<>();
		for (PDAcroFormField field : getFields()) {
			field.collectLeafFields(result);
		}
		return result;
	}

	/**
	 * The field of the fully qualified name (parts separated by "."), or null.
	 */
	public PDAcroFormField getField(String qualifiedName) {
		if (qualifiedName == null) {
			return null;
		}
		List<PDAcroFormField> candidates = getFields();
		// Example: "a.b.c" becomes "a", "b" and "c". "a" is searched among the top level fields,
		// "b" among the kids of the match, and "c" among the kids of that match.
		String[] parts = qualifiedName.split("\\.");
		PDAcroFormField found = null;
		for (String part : parts) {
			// Reset for each part, so a null result means this part had no match even if earlier
			// parts matched.
			found = null;
			for (PDAcroFormField candidate : candidates) {
				// The first candidate with an equal /T wins. Fields without /T are never matched
				// by name.
				if (part.equals(candidate.getLocalName())) {
					found = candidate;
					break;
				}
			}
			if (found == null) {
				return null;
			}
			candidates = found.getKids();
		}
		return found;
	}

	/**
	 * The top level fields.
	 */
	public List<PDAcroFormField> getFields() {
		List<PDAcroFormField> result = new ArrayList<>();
		COSArray fields = cosGetField(DK_Fields).asArray();
		if (fields != null) {
			for (COSObject field : fields) {
				PDAcroFormField pdField = PDAcroFormField.createFromCos(field);
				// Entries that are not dictionaries give null and are skipped.
				if (pdField != null) {
					result.add(pdField);
				}
			}
		}
		return result;
	}

	public int getSigFlags() {
		COSObject value = cosGetField(DK_SigFlags);
		return value instanceof COSNumber ? ((COSNumber) value).intValue() : 0;
	}

	@Override
	protected void initializeFromScratch() {
		super.initializeFromScratch();
		// A new form starts with an empty /Fields array, so addField and getFields find an array
		// at once.
		cosSetField(DK_Fields, COSArray.create());
	}

	/**
	 * <code>true</code> if a signature field holds a signature.
	 */
	public boolean isSigned() {
		// Only terminal fields are checked, because those are the fields that hold a signature
		// value.
		for (PDAcroFormField field : collectLeafFields()) {
			if (field instanceof PDAFSignatureField && ((PDAFSignatureField) field).isSigned()) {
				return true;
			}
		}
		return false;
	}

	public void removeField(PDAcroFormField field) {
		COSArray fields = cosGetField(DK_Fields).asArray();
		if (fields != null) {
			// Removes the entry only from the top level array. A field nested under another field
			// stays in its parent's /Kids.
			fields.remove(field.cosGetObject());
		}
	}

	public void setSigFlags(int flags) {
		cosSetField(DK_SigFlags, COSInteger.create(flags));
	}
}
