/*
 * Reads and writes the entries of a signature dictionary: byte range, contents, certificates,
 * signer data, date, build properties and references. The META factory goes through createAny,
 * which turns a /DocTimeStamp dictionary into a PDDocumentTimeStamp and anything else into a plain
 * signature. Getters mostly return null for missing entries, and setters store the wrapped COS
 * objects back. getAcroFormField goes up to the owning document to find the field whose value is
 * this very object.
 */
package de.obvara.pdf.pd;

import de.obvara.pdf.cds.CDSDate;
import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSDocument;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSString;

import java.util.ArrayList;
import java.util.List;

/**
 * A signature dictionary (/Type /Sig): the value of a signature field. /Contents holds the
 * encoded signature over the file ranges in /ByteRange.
 */
public class PDSignature extends PDObject {

	static public final COSName CN_Type_Sig = COSName.constant("Sig");

	static public final COSName DK_ByteRange = COSName.constant("ByteRange");

	static public final COSName DK_Contents = COSName.constant("Contents");

	static public final COSName DK_Filter = COSName.constant("Filter");

	static public final COSName DK_SubFilter = COSName.constant("SubFilter");

	static public final COSName DK_Cert = COSName.constant("Cert");

	static public final COSName DK_M = COSName.constant("M");

	static public final COSName DK_Name = COSName.constant("Name");

	static public final COSName DK_Reason = COSName.constant("Reason");

	static public final COSName DK_Location = COSName.constant("Location");

	static public final COSName DK_ContactInfo = COSName.constant("ContactInfo");

	static public final COSName DK_Reference = COSName.constant("Reference");

	static public final COSName DK_Prop_Build = COSName.constant("Prop_Build");

	static public final MetaClass<PDSignature> META = new MetaClass<>(PDSignature.class, PDSignature::createAny);

	static protected PDSignature createAny(COSObject object) {
		// A timestamp is recognised only by its /Type entry. Any object that is not a dictionary,
		// or whose /Type is anything else, becomes a plain PDSignature.
		if (object.asDictionary() != null
				&& PDDocumentTimeStamp.CN_Type_DocTimeStamp.equals(object.asDictionary().get(DK_Type))) {
			return new PDDocumentTimeStamp(object);
		}
		return new PDSignature(object);
	}

	protected PDSignature(COSObject object) {
		super(object);
	}

	/**
	 * The /ByteRange array, or null.
	 */
	public COSArray cosGetByteRange() {
		return cosGetField(DK_ByteRange).asArray();
	}

	@Override
	protected COSName cosGetExpectedType() {
		return CN_Type_Sig;
	}

	/**
	 * The signature field holding this signature, or null.
	 */
	public PDAFSignatureField getAcroFormField() {
		PDDocument doc = getDoc();
		PDAcroForm form = doc == null ? null : doc.getAcroForm();
		if (form == null) {
			return null;
		}
		// Matches by identity: a signature field belongs to this signature only when its value is
		// this same COS object instance, not an equal copy. Only the leaf fields returned by
		// collectLeafFields are searched, and the first match wins.
		for (PDAcroFormField field : form.collectLeafFields()) {
			if (field instanceof PDAFSignatureField && field.cosGetValue() == cosGetObject()) {
				return (PDAFSignatureField) field;
			}
		}
		return null;
	}

	public PDBuildProperties getBuildProperties() {
		return PDBuildProperties.META.createFromCos(cosGetField(DK_Prop_Build));
	}

	/**
	 * The certificates of /Cert (a string or an array of strings), empty if none.
	 */
	public List<byte[]> getCert() {
		// A single /Cert string gives a one-element list. From an array only the string elements
		// are kept, and other entries are skipped. No entry, or any other kind of value, gives an
		// empty list rather than null.
		List<byte[]> result = new ArrayList<>();
		COSObject cert = cosGetField(DK_Cert);
		if (cert.asString() != null) {
			result.add(cert.asString().byteValue());
		} else if (cert.asArray() != null) {
			for (COSObject element : cert.asArray()) {
				if (element.asString() != null) {
					result.add(element.asString().byteValue());
				}
			}
		}
		return result;
	}

	public String getContactInfo() {
		return getFieldString(DK_ContactInfo, null);
	}

	/**
	 * The bytes of /Contents (empty if absent).
	 */
	public byte[] getContentBytes() {
		COSString contents = cosGetField(DK_Contents).asString();
		// Returns a fresh empty array when /Contents is missing or not a string, so callers need
		// no null check.
		return contents == null ? new byte[0] : contents.byteValue();
	}

	public CDSDate getDate() {
		return CDSDate.createFromCos(cosGetField(DK_M));
	}

	public PDDocument getDoc() {
		// Null when the object belongs to no document; getAcroFormField relies on this to return
		// null.
		COSDocument doc = cosGetDoc();
		return doc == null ? null : PDDocument.createFromCos(doc);
	}

	public COSName getFilter() {
		return cosGetField(DK_Filter).asName();
	}

	public String getLocation() {
		return getFieldString(DK_Location, null);
	}

	public String getName() {
		return getFieldString(DK_Name, null);
	}

	public String getReason() {
		return getFieldString(DK_Reason, null);
	}

	/**
	 * The signature references, or null if there are none.
	 */
	public List<PDSignatureReference> getSignatureReferences() {
		COSArray references = cosGetField(DK_Reference).asArray();
		// Unlike getCert, a missing or non-array /Reference yields null rather than an empty list.
		if (references == null) {
			return null;
		}
		List<PDSignatureReference> result = new ArrayList<>();
		for (COSObject reference : references) {
			PDSignatureReference pdReference = PDSignatureReference.META.createFromCos(reference);
			// Elements for which createFromCos returns null are dropped. For example, a
			// three-entry array with one such element yields a two-element list.
			if (pdReference != null) {
				result.add(pdReference);
			}
		}
		return result;
	}

	public COSName getSubFilter() {
		return cosGetField(DK_SubFilter).asName();
	}

	public void setBuildProperties(PDBuildProperties properties) {
		cosSetField(DK_Prop_Build, properties == null ? null : properties.cosGetObject());
	}

	public void setCert(byte[] cert) {
		// The single certificate is stored as one string, so reading it back through getCert
		// yields a one-element list.
		cosSetField(DK_Cert, cert == null ? null : COSString.create(cert));
	}

	public void setContactInfo(String value) {
		setFieldString(DK_ContactInfo, value);
	}

	public void setDate(CDSDate date) {
		cosSetField(DK_M, date == null ? null : date.cosGetObject());
	}

	public void setFilter(COSName filter) {
		cosSetField(DK_Filter, filter);
	}

	public void setLocation(String value) {
		setFieldString(DK_Location, value);
	}

	public void setName(String value) {
		setFieldString(DK_Name, value);
	}

	public void setReason(String value) {
		setFieldString(DK_Reason, value);
	}

	public void setSignatureReferences(List<PDSignatureReference> references) {
		if (references == null) {
			cosSetField(DK_Reference, null);
			return;
		}
		// The array is sized to the list and filled in list order, and it replaces any earlier
		// /Reference entry.
		COSArray array = COSArray.create(references.size());
		for (PDSignatureReference reference : references) {
			array.add(reference.cosGetObject());
		}
		cosSetField(DK_Reference, array);
	}

	public void setSubFilter(COSName subFilter) {
		cosSetField(DK_SubFilter, subFilter);
	}
}
