package de.obvara.pdf.font;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A Type 0 (composite) font: codes are mapped by a CMap (/Encoding) to CIDs of its descendant
 * CID font. Without a readable CMap two byte codes equal to the CIDs are assumed (Identity-H).
 */
public class PDFontType0 extends PDFont {

	static public final COSName DK_DescendantFonts = COSName.constant("DescendantFonts");

	static public final MetaClass<PDFontType0> META = new MetaClass<>(PDFontType0.class, PDFontType0::new);

	private CMap cmap;

	protected PDFontType0(COSObject object) {
		super(object);
	}

	@Override
	protected COSName cosGetExpectedSubtype() {
		return CN_Subtype_Type0;
	}

	/**
	 * The codes of text: two bytes per UTF-16 unit (for Identity CMaps the CIDs).
	 */
	@Override
	public byte[] encode(String text) {
		return getEncoding().encode(text);
	}

	/**
	 * Two byte codes (the CMap selects the CIDs).
	 */
	@Override
	public de.obvara.pdf.encoding.Encoding getEncoding() {
		return de.obvara.pdf.encoding.IdentityEncoding.SINGLETON;
	}

	/**
	 * The CMap (/Encoding), or null if it cannot be read.
	 */
	public CMap getCMap() {
		if (cmap == null) {
			cmap = CMap.createFromCos(cosGetField(DK_Encoding));
		}
		return cmap;
	}

	/**
	 * The CID of code.
	 */
	protected int getCID(int code) {
		CMap map = getCMap();
		return map == null ? code : map.getDecoded(code);
	}

	/**
	 * The descendant CID font, or null.
	 */
	public CIDFont getDescendantFont() {
		COSArray fonts = cosGetField(DK_DescendantFonts).asArray();
		if (fonts == null || fonts.size() == 0) {
			return null;
		}
		PDFont font = PDFont.META.createFromCos(fonts.get(0));
		return font instanceof CIDFont ? (CIDFont) font : null;
	}

	/**
	 * The descriptor of the descendant font.
	 */
	@Override
	public PDFontDescriptor getFontDescriptor() {
		CIDFont descendant = getDescendantFont();
		return descendant == null ? null : descendant.getFontDescriptor();
	}

	@Override
	public PDGlyphs getGlyphsEncoded(int code) {
		return new PDGlyphs(this, code, new byte[] { (byte) (code >> 8), (byte) code });
	}

	@Override
	public float getGlyphWidthEncoded(int code) {
		CIDFont descendant = getDescendantFont();
		return descendant == null ? 0 : descendant.getCIDWidth(getCID(code));
	}

	/**
	 * The next code by the CMap's codespace ranges (two bytes without CMap).
	 */
	@Override
	public PDGlyphs getNextGlyphsEncoded(InputStream in) throws IOException {
		CMap map = getCMap();
		if (map == null) {
			int high = in.read();
			if (high < 0) {
				return null;
			}
			int low = in.read();
			if (low < 0) {
				return new PDGlyphs(this, high, new byte[] { (byte) high });
			}
			return new PDGlyphs(this, (high << 8) | low, new byte[] { (byte) high, (byte) low });
		}
		ByteArrayOutputStream read = new ByteArrayOutputStream();
		InputStream recording = new FilterInputStream(in) {
			@Override
			public int read() throws IOException {
				int b = super.read();
				if (b >= 0) {
					read.write(b);
				}
				return b;
			}

			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				int n = super.read(b, off, len);
				if (n > 0) {
					read.write(b, off, n);
				}
				return n;
			}
		};
		int code = map.readCode(recording);
		if (code < 0) {
			return null;
		}
		return new PDGlyphs(this, code, read.toByteArray());
	}

	@Override
	public boolean isEmbedded() {
		CIDFont descendant = getDescendantFont();
		return descendant != null && descendant.isEmbedded();
	}

	public void setBaseFont(String name) {
		setFieldName(DK_BaseFont, name);
	}

	/**
	 * Set the ToUnicode CMap; null removes it.
	 */
	public void setToUnicode(CMap toUnicode) {
		cosSetField(DK_ToUnicode, toUnicode == null ? null : toUnicode.cosGetObject());
	}
}
