package de.obvara.pdf.encoding;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSNumber;
import de.obvara.pdf.cos.COSObject;

import org.apache.pdfbox.pdmodel.font.encoding.GlyphList;

import java.util.HashMap;
import java.util.Map;

/**
 * A one byte encoding of a simple font: a base encoding (WinAnsi, MacRoman, Standard, Symbol,
 * ZapfDingbats; the glyph name tables come from PDFBox) changed by /Differences. Characters are
 * mapped to glyph names by the Adobe glyph list.
 */
public class SingleByteEncoding extends Encoding {

	static public final COSName DK_BaseEncoding = COSName.constant("BaseEncoding");

	static public final COSName DK_Differences = COSName.constant("Differences");

	/**
	 * The encoding /Encoding stands for (a name, a dictionary, or null for defaultName).
	 */
	static public SingleByteEncoding create(COSObject encoding, String defaultName) {
		COSDictionary dict = encoding == null ? null : encoding.asDictionary();
		COSName name = encoding == null ? null : encoding.asName();
		if (dict != null) {
			name = dict.get(DK_BaseEncoding).asName();
		}
		SingleByteEncoding result = new SingleByteEncoding(base(name == null ? defaultName : name.stringValue()));
		COSArray differences = dict == null ? null : dict.get(DK_Differences).asArray();
		if (differences != null) {
			int code = 0;
			for (COSObject element : differences) {
				if (element instanceof COSNumber) {
					code = ((COSNumber) element).intValue();
				} else if (element.asName() != null) {
					result.put(code++, element.asName().stringValue(), true);
				}
			}
		}
		return result;
	}

	static private org.apache.pdfbox.pdmodel.font.encoding.Encoding base(String name) {
		org.apache.pdfbox.pdmodel.font.encoding.Encoding base = null;
		if ("Symbol".equals(name)) {
			return org.apache.pdfbox.pdmodel.font.encoding.SymbolEncoding.INSTANCE;
		}
		if ("ZapfDingbats".equals(name)) {
			return org.apache.pdfbox.pdmodel.font.encoding.ZapfDingbatsEncoding.INSTANCE;
		}
		if (name != null) {
			base = org.apache.pdfbox.pdmodel.font.encoding.Encoding.getInstance(org.apache.pdfbox.cos.COSName.getPDFName(name));
		}
		return base == null ? org.apache.pdfbox.pdmodel.font.encoding.StandardEncoding.INSTANCE : base;
	}

	private final Map<Integer, String> codeToName = new HashMap<>();

	private final Map<String, Integer> nameToCode = new HashMap<>();

	protected SingleByteEncoding(org.apache.pdfbox.pdmodel.font.encoding.Encoding base) {
		for (Map.Entry<Integer, String> entry : base.getCodeToNameMap().entrySet()) {
			put(entry.getKey(), entry.getValue(), false);
		}
	}

	@Override
	public int getDecoded(int code) {
		String name = codeToName.get(code);
		String unicode = name == null ? null : GlyphList.getAdobeGlyphList().toUnicode(name);
		return unicode == null || unicode.isEmpty() ? -1 : unicode.charAt(0);
	}

	@Override
	protected byte[] getEncoded(char c) {
		Integer code = getCode(c);
		if (code == null) {
			code = nameToCode.getOrDefault("question", 0);
		}
		return new byte[] { (byte) code.intValue() };
	}

	protected Integer getCode(char c) {
		String name = GlyphList.getAdobeGlyphList().codePointToName(c);
		Integer code = nameToCode.get(name);
		if (code == null && c == ' ') {
			code = nameToCode.get("space");
		}
		return code;
	}

	/**
	 * The glyph name of code, or null.
	 */
	public String getGlyphName(int code) {
		return codeToName.get(code);
	}

	@Override
	public boolean isEncodable(char c) {
		return getCode(c) != null;
	}

	/**
	 * Map code to name; with override the code becomes the one name is encoded by.
	 */
	protected void put(int code, String name, boolean override) {
		String old = codeToName.put(code, name);
		if (old != null && Integer.valueOf(code).equals(nameToCode.get(old))) {
			nameToCode.remove(old);
		}
		if (override) {
			nameToCode.put(name, code);
		} else {
			nameToCode.putIfAbsent(name, code);
		}
	}

}
