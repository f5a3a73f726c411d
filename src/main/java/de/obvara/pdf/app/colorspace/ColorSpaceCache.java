package de.obvara.pdf.app.colorspace;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSIndirectObject;
import de.obvara.pdf.cos.COSInteger;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSNumber;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSStream;
import de.obvara.pdf.filter.Filter;
import de.obvara.pdf.pd.PDCSICCBased;
import de.obvara.pdf.pd.PDColorSpace;
import de.obvara.pdf.pd.PDDocument;

import java.awt.color.ColorSpace;
import java.awt.color.ICC_Profile;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Device independent (ICC based) colour spaces for gray, RGB and CMYK, made once per cache: sRGB
 * and linear gray from the JDK, CMYK from the small CGATS profile shipped with PDFBox. The
 * profile streams are kept in a dictionary; with {@link #STRATEGY_DOCUMENT} a profile already in
 * the document is used instead of adding an equal one.
 */
public class ColorSpaceCache {

	static public final int STRATEGY_NONE = 0;

	static public final int STRATEGY_DOCUMENT = 1;

	static public final COSName DK_GRAY_ICC = COSName.constant("GrayICC");

	static public final COSName DK_RGB_ICC = COSName.constant("RGBICC");

	static public final COSName DK_CMYK_ICC = COSName.constant("CMYKICC");

	static private final String CMYK_PROFILE = "/org/apache/pdfbox/resources/icc/CGATS001Compat-v2-micro.icc";

	private final PDDocument doc;

	private final COSDictionary colorSpaceCache;

	private int searchStrategy = STRATEGY_NONE;

	public ColorSpaceCache(PDDocument doc, COSDictionary colorSpaceCache) {
		this.doc = doc;
		this.colorSpaceCache = colorSpaceCache == null ? COSDictionary.create() : colorSpaceCache;
	}

	/**
	 * A new ICC profile stream of profile with n components, compressed and indirect.
	 */
	protected COSStream basicCreateICCStream(byte[] profile, int n) {
		COSStream stream = COSStream.create(null);
		stream.getDict().put(PDCSICCBased.DK_N, COSInteger.create(n));
		stream.setDecodedBytes(profile);
		stream.addFilter(Filter.CN_Filter_FlateDecode);
		stream.beIndirect();
		return stream;
	}

	/**
	 * The ICC profile stream of the class path resource path (absolute, or relative to this
	 * object's class) with n components, or null if there is no such resource.
	 */
	protected COSStream basicLoadICCStream(String path, int n) {
		try (InputStream in = getClass().getResourceAsStream(path)) {
			if (in == null) {
				return null;
			}
			return basicCreateICCStream(in.readAllBytes(), n);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * [/ICCBased stream] for the stream kept under key, made by loader and kept if there is none.
	 */
	protected PDColorSpace getColorSpace(COSName key, java.util.function.Supplier<COSStream> loader) {
		COSStream stream = colorSpaceCache.get(key).asStream();
		if (stream == null) {
			stream = searchDocument(loader.get());
			if (stream == null) {
				return null;
			}
			colorSpaceCache.put(key, stream);
		}
		COSArray array = COSArray.create(2);
		array.add(PDColorSpace.CN_CS_ICCBased);
		array.add(stream);
		return PDColorSpace.META.createFromCos(array);
	}

	/**
	 * The dictionary holding the profile streams.
	 */
	public COSDictionary getColorSpaceCache() {
		return colorSpaceCache;
	}

	public PDColorSpace getColorSpaceCmykIcc() {
		return getColorSpace(DK_CMYK_ICC, () -> basicLoadICCStream(CMYK_PROFILE, 4));
	}

	public PDColorSpace getColorSpaceGrayIcc() {
		return getColorSpace(DK_GRAY_ICC,
				() -> basicCreateICCStream(ICC_Profile.getInstance(ColorSpace.CS_GRAY).getData(), 1));
	}

	public PDColorSpace getColorSpaceRgbIcc() {
		return getColorSpace(DK_RGB_ICC,
				() -> basicCreateICCStream(ICC_Profile.getInstance(ColorSpace.CS_sRGB).getData(), 3));
	}

	public PDDocument getDoc() {
		return doc;
	}

	public int getSearchStrategy() {
		return searchStrategy;
	}

	/**
	 * With {@link #STRATEGY_DOCUMENT}, an indirect stream of the document with the same number
	 * of components and profile bytes as stream; else (or if there is none) stream itself.
	 */
	public COSStream searchDocument(COSStream stream) {
		if (stream == null || searchStrategy != STRATEGY_DOCUMENT || doc == null || doc.cosGetDoc() == null
				|| doc.cosGetDoc().stGetDoc() == null) {
			return stream;
		}
		COSObject n = stream.getDict().get(PDCSICCBased.DK_N);
		byte[] profile = stream.getDecodedBytes();
		for (COSIndirectObject io : doc.cosGetDoc().stGetDoc().getObjects()) {
			COSStream candidate = io.dereference().asStream();
			if (candidate == null || candidate == stream) {
				continue;
			}
			COSObject candidateN = candidate.getDict().get(PDCSICCBased.DK_N);
			if (candidateN instanceof COSNumber && n instanceof COSNumber
					&& ((COSNumber) candidateN).intValue() == ((COSNumber) n).intValue()
					&& Arrays.equals(candidate.getDecodedBytes(), profile)) {
				return candidate;
			}
		}
		return stream;
	}

	public void setSearchStrategy(int searchStrategy) {
		this.searchStrategy = searchStrategy;
	}
}
