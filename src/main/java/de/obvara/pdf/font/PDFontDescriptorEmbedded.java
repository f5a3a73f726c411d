package de.obvara.pdf.font;

import de.obvara.pdf.cos.COSStream;
import de.obvara.pdf.cos.COSObject;

/**
 * A font descriptor of a font whose program may be embedded.
 */
public class PDFontDescriptorEmbedded extends PDFontDescriptor {

	protected PDFontDescriptorEmbedded(COSObject object) {
		super(object);
	}

	/**
	 * Embed a TrueType font program (/FontFile2), compressed.
	 */
	public void setFontFile2(byte[] data) {
		COSStream stream = COSStream.create(null);
		stream.setDecodedBytes(data);
		stream.addFilter(de.obvara.pdf.filter.Filter.CN_Filter_FlateDecode);
		stream.getDict().put(de.obvara.pdf.cos.COSName.constant("Length1"),
				de.obvara.pdf.cos.COSInteger.create(data.length));
		stream.beIndirect();
		cosSetField(DK_FontFile2, stream);
	}
}
