package de.obvara.pdf.filter;

import de.obvara.pdf.cos.COSName;

/**
 * The names of the stream filters (/Filter). Encoding and decoding is done by
 * {@link de.obvara.pdf.cos.COSStream} (on PDFBox' filters).
 */
public class Filter {

	static public final COSName CN_Filter_ASCIIHexDecode = COSName.constant("ASCIIHexDecode");

	static public final COSName CN_Filter_ASCII85Decode = COSName.constant("ASCII85Decode");

	/** the (invalid but common) abbreviation of LZWDecode */
	static public final COSName CN_Filter_LZW = COSName.constant("LZW");

	static public final COSName CN_Filter_LZWDecode = COSName.constant("LZWDecode");

	static public final COSName CN_Filter_FlateDecode = COSName.constant("FlateDecode");

	static public final COSName CN_Filter_RunLengthDecode = COSName.constant("RunLengthDecode");

	static public final COSName CN_Filter_CCITTFaxDecode = COSName.constant("CCITTFaxDecode");

	static public final COSName CN_Filter_JBIG2Decode = COSName.constant("JBIG2Decode");

	static public final COSName CN_Filter_DCTDecode = COSName.constant("DCTDecode");

	static public final COSName CN_Filter_JPXDecode = COSName.constant("JPXDecode");

	static public final COSName CN_Filter_Crypt = COSName.constant("Crypt");

	private Filter() {
	}
}
