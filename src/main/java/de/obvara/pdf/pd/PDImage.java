package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSNumber;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSStream;

import java.awt.image.BufferedImage;
import java.io.IOException;

/**
 * An image XObject.
 */
public class PDImage extends PDXObject {

	static public final COSName CN_Subtype_Image = COSName.constant("Image");

	static public final COSName DK_Width = COSName.constant("Width");

	static public final COSName DK_Height = COSName.constant("Height");

	static public final COSName DK_ColorSpace = COSName.constant("ColorSpace");

	static public final COSName DK_BitsPerComponent = COSName.constant("BitsPerComponent");

	static public final COSName DK_ImageMask = COSName.constant("ImageMask");

	static public final COSName DK_SMask = COSName.constant("SMask");

	static public final COSName DK_SMaskInData = COSName.constant("SMaskInData");

	static public final COSName DK_Interpolate = COSName.constant("Interpolate");

	static public final COSName DK_I = COSName.constant("I");

	static public final COSName DK_Mask = COSName.constant("Mask");

	static public final MetaClass<PDImage> META = new MetaClass<>(PDImage.class, PDImage::new,
			() -> COSStream.create(null));

	/**
	 * An image of image (lossless, Flate compressed; an alpha channel becomes a soft mask). The
	 * encoding is done by PDFBox.
	 */
	static public PDImage createFromImage(BufferedImage image) throws IOException {
		try (org.apache.pdfbox.pdmodel.PDDocument scratch = new org.apache.pdfbox.pdmodel.PDDocument()) {
			org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject xobject = org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory
					.createFromImage(scratch, image);
			COSStream stream = de.obvara.pdf.parser.COSDocumentParser.copyFromPDFBox(xobject.getCOSObject());
			PDImage result = META.createFromCos(stream);
			stream.beIndirect();
			return result;
		}
	}

	protected PDImage(COSObject object) {
		super(object);
	}

	@Override
	protected COSName cosGetExpectedSubtype() {
		return CN_Subtype_Image;
	}

	/**
	 * The colour space, or null (image masks and JPX images may have none).
	 */
	public PDColorSpace getColorSpace() {
		return PDColorSpace.META.createFromCos(cosGetField(DK_ColorSpace));
	}

	public int getHeight() {
		COSObject value = cosGetField(DK_Height);
		return value instanceof COSNumber ? ((COSNumber) value).intValue() : 0;
	}

	@Override
	public String getResourcePrefix() {
		return "Im";
	}

	/**
	 * The explicit mask image (/Mask as a stream), or null; a colour key mask (an array) is no
	 * image.
	 */
	public PDImage getMaskImage() {
		COSObject mask = cosGetField(DK_Mask);
		return mask.asStream() == null ? null : META.createFromCos(mask);
	}

	/**
	 * The soft mask image, or null.
	 */
	public PDImage getSMask() {
		return META.createFromCos(cosGetField(DK_SMask));
	}

	public int getWidth() {
		COSObject value = cosGetField(DK_Width);
		return value instanceof COSNumber ? ((COSNumber) value).intValue() : 0;
	}

	public boolean isImageMask() {
		return getFieldBoolean(DK_ImageMask, false);
	}
}
