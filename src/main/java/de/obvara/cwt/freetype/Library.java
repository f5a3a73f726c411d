package de.obvara.cwt.freetype;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.fontbox.cff.CFFFont;
import org.apache.fontbox.cff.CFFParser;
import org.apache.fontbox.ttf.OTFParser;
import org.apache.fontbox.ttf.TTFParser;
import org.apache.fontbox.ttf.TrueTypeCollection;
import org.apache.fontbox.ttf.TrueTypeFont;
import org.apache.fontbox.type1.Type1Font;
import org.apache.pdfbox.io.RandomAccessReadBuffer;

/**
 * Opens font programs as {@link Face}s, in the manner of a FreeType library, in plain Java on
 * fontbox: TrueType and OpenType (also collections), bare CFF (Type1C and CID-keyed) and Type 1
 * (PFA, PFB or the cleartext and eexec parts as embedded in a PDF).
 */
public class Library {

	private static final byte[] EEXEC = "eexec".getBytes(StandardCharsets.US_ASCII);

	/**
	 * The face faceIndex of the font program, <code>null</code> if the program cannot be read or
	 * has no such face.
	 */
	public Face newMemoryFace(byte[] fontProgram, int faceIndex) {
		if (fontProgram == null || fontProgram.length < 4 || faceIndex < 0) {
			return null;
		}
		try {
			String tag = new String(fontProgram, 0, 4, StandardCharsets.ISO_8859_1);
			if ("ttcf".equals(tag)) {
				TrueTypeCollection collection = new TrueTypeCollection(new java.io.ByteArrayInputStream(fontProgram));
				TrueTypeFont[] found = new TrueTypeFont[1];
				int[] index = { 0 };
				collection.processAllFonts(font -> {
					if (index[0]++ == faceIndex) {
						found[0] = font;
					}
				});
				return found[0] == null ? null : new Face(found[0]);
			}
			if (faceIndex > 0 && !isCFF(fontProgram)) {
				return null;
			}
			if ("OTTO".equals(tag)) {
				return new Face(new OTFParser().parse(new RandomAccessReadBuffer(fontProgram)));
			}
			if ("true".equals(tag) || (fontProgram[0] == 0 && fontProgram[1] == 1 && fontProgram[2] == 0
					&& fontProgram[3] == 0)) {
				return new Face(new TTFParser().parse(new RandomAccessReadBuffer(fontProgram)));
			}
			if ((fontProgram[0] & 0xFF) == 0x80 && fontProgram[1] == 1) {
				return new Face(Type1Font.createWithPFB(fontProgram));
			}
			if (fontProgram[0] == '%' && fontProgram[1] == '!') {
				return new Face(createType1(fontProgram));
			}
			if (isCFF(fontProgram)) {
				java.util.List<CFFFont> fonts = new CFFParser().parse(new RandomAccessReadBuffer(fontProgram));
				return faceIndex < fonts.size() ? new Face(fonts.get(faceIndex)) : null;
			}
			return null;
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}

	/**
	 * A Type 1 program split after "eexec" into its cleartext and encrypted part.
	 */
	protected Type1Font createType1(byte[] program) throws IOException {
		int end = indexOf(program, EEXEC);
		if (end < 0) {
			throw new IOException("no eexec section");
		}
		end += EEXEC.length;
		while (end < program.length && (program[end] == '\r' || program[end] == '\n' || program[end] == ' '
				|| program[end] == '\t')) {
			end++;
		}
		byte[] clear = java.util.Arrays.copyOfRange(program, 0, end);
		byte[] encrypted = java.util.Arrays.copyOfRange(program, end, program.length);
		return Type1Font.createWithSegments(clear, encrypted);
	}

	/**
	 * A bare CFF starts with its header: major version 1 and a header size of at least 4.
	 */
	protected boolean isCFF(byte[] program) {
		return program[0] == 1 && (program[2] & 0xFF) >= 4;
	}

	private static int indexOf(byte[] data, byte[] pattern) {
		outer: for (int i = 0; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
