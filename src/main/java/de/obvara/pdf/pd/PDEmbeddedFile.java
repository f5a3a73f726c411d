/*
 * Wraps an embedded file stream. It exposes the decoded content, the MIME type kept in /Subtype as
 * a name, and the /Params dictionary. setBytes replaces any existing filters with FlateDecode.
 */
package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSStream;

/**
 * An embedded file stream (/Type /EmbeddedFile); its /Subtype is the MIME type.
 */
public class PDEmbeddedFile extends PDObject {

	static public final COSName CN_Type_EmbeddedFile = COSName.constant("EmbeddedFile");

	static public final COSName DK_Params = COSName.constant("Params");

	static public final MetaClass<PDEmbeddedFile> META = new MetaClass<>(PDEmbeddedFile.class, PDEmbeddedFile::new,
			() -> COSStream.create(null));

	protected PDEmbeddedFile(COSObject object) {
		super(object);
	}

	@Override
	protected COSName cosGetExpectedType() {
		return CN_Type_EmbeddedFile;
	}

	public byte[] getBytes() {
		// cosGetStream gives the wrapped stream, and its content is returned decoded, whatever
		// filters it carries.
		return cosGetStream().getDecodedBytes();
	}

	public PDEmbeddedFileParams getParams() {
		return PDEmbeddedFileParams.META.createFromCos(cosGetField(DK_Params));
	}

	/**
	 * The MIME type, or null.
	 */
	public String getSubtype() {
		COSName subtype = cosGetSubtype();
		// A missing subtype gives null; otherwise the name's string value is returned as the MIME
		// type.
		return subtype == null ? null : subtype.stringValue();
	}

	@Override
	protected void initializeFromScratch() {
		super.initializeFromScratch();
		// The object is made indirect after the base initialization because a PDF stream must be
		// an indirect object.
		cosGetObject().beIndirect();
	}

	/**
	 * Set the content (Flate compressed).
	 */
	public void setBytes(byte[] bytes) {
		COSStream stream = cosGetStream();
		// Old filters are removed first, so the new bytes are not treated as encoded by them and
		// FlateDecode is the only filter left.
		stream.removeFilters();
		stream.setDecodedBytes(bytes);
		stream.addFilter(COSName.constant("FlateDecode"));
	}

	public void setParams(PDEmbeddedFileParams params) {
		cosSetField(DK_Params, params == null ? null : params.cosGetObject());
	}

	public void setSubtype(String mimeType) {
		// The MIME type is stored as a name built from UTF-8, for example text/plain as
		// /text#2Fplain; a null is handed to cosSetField as null.
		cosSetField(DK_Subtype, mimeType == null ? null : COSName.createUTF8(mimeType));
	}
}
