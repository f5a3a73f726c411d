/*
 * Wraps a form XObject stream and gives access to its /BBox and /Resources, and to its content as
 * decoded bytes or as a parsed content object. A new form starts from an empty stream, gets its
 * subtype from the inherited setup and is then made indirect. getResourcePrefix reports Fm.
 */
package de.obvara.pdf.pd;

import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSStream;

/**
 * A form XObject: a content stream with its own bounding box and resources, e.g. an
 * annotation appearance.
 */
public class PDForm extends PDXObject implements IResourcesProvider, de.obvara.pdf.content.IContentStreamProvider {

	static public final COSName CN_Subtype_Form = COSName.constant("Form");

	static public final COSName DK_BBox = COSName.constant("BBox");

	static public final COSName DK_Matrix = COSName.constant("Matrix");

	static public final COSName DK_Resources = COSName.constant("Resources");

	/**
	 * New forms start from a stream created with null instead of the dictionary that MetaClass
	 * uses by default.
	 */
	static public final MetaClass<PDForm> META = new MetaClass<>(PDForm.class, PDForm::new,
			() -> COSStream.create(null));

	protected PDForm(COSObject object) {
		super(object);
	}

	@Override
	protected COSName cosGetExpectedSubtype() {
		return CN_Subtype_Form;
	}

	@Override
	public String getResourcePrefix() {
		return "Fm";
	}

	public CDSRectangle getBoundingBox() {
		return CDSRectangle.createFromCOS(cosGetField(DK_BBox));
	}

	@Override
	public de.obvara.pdf.content.CSContent getContentStream() {
		// Parses the stored stream itself, whereas getBytes returns only its decoded bytes.
		return de.obvara.pdf.content.CSContent.createFromCos(cosGetStream());
	}

	/**
	 * The decoded content stream bytes.
	 */
	public byte[] getBytes() {
		return cosGetStream().getDecodedBytes();
	}

	public PDResources getResources() {
		return PDResources.META.createFromCos(cosGetField(DK_Resources));
	}

	@Override
	protected void initializeFromScratch() {
		super.initializeFromScratch();
		// PDF streams must be indirect objects, so the stream is made indirect right after the
		// subtype has been set.
		cosGetObject().beIndirect();
	}

	public void setBoundingBox(CDSRectangle box) {
		// box must not be null; unlike setResources, there is no null case here.
		cosSetField(DK_BBox, box.cosGetObject());
	}

	public void setBytes(byte[] content) {
		cosGetStream().setDecodedBytes(content);
	}

	public void setResources(PDResources resources) {
		// Null removes /Resources.
		cosSetField(DK_Resources, resources == null ? null : resources.cosGetObject());
	}
}
