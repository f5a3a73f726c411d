package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSNumber;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSStream;

/**
 * An ICC based colour space [/ICCBased stream].
 */
public class PDCSICCBased extends PDColorSpace {

	static public final COSName DK_N = COSName.constant("N");

	static public final COSName DK_Alternate = COSName.constant("Alternate");

	protected PDCSICCBased(COSObject object) {
		super(object);
	}

	/**
	 * The stream holding the ICC profile, or null.
	 */
	public COSStream cosGetProfileStream() {
		return cosGetElement(1).asStream();
	}

	/**
	 * The /Alternate colour space of the profile stream, or null.
	 */
	public PDColorSpace getAlternate() {
		COSStream stream = cosGetProfileStream();
		return stream == null ? null : META.createFromCos(stream.getDict().get(DK_Alternate));
	}

	/**
	 * /N of the profile stream.
	 */
	@Override
	public int getNumberOfComponents() {
		COSStream stream = cosGetProfileStream();
		COSObject n = stream == null ? null : stream.getDict().get(DK_N);
		return n instanceof COSNumber ? ((COSNumber) n).intValue() : -1;
	}
}
