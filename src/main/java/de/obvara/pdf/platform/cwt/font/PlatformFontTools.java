package de.obvara.pdf.platform.cwt.font;

import de.obvara.cwt.font.IFont;
import de.obvara.cwt.font.IFontProgram;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.font.PDFontDescriptor;
import de.obvara.pdf.font.PDFontDescriptorEmbedded;
import de.obvara.pdf.font.PDFontTrueType;
import de.obvara.pdf.font.PDFontType0;
import de.obvara.pdf.font.CIDFontType2;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;

import org.apache.fontbox.FontBoxFont;
import org.apache.fontbox.ttf.TrueTypeFont;

import java.io.IOException;
import java.io.InputStream;

/**
 * Joins PDF fonts and their TrueType programs.
 */
public class PlatformFontTools {

	/**
	 * Embed the whole TrueType program of a TrueType based font (simple TrueType, or Type 0 with
	 * CIDFontType2) that is not embedded yet (/FontFile2). Other fonts stay as they are.
	 */
	static public void embedFontFile(PDFont font) throws IOException {
		if (font.isEmbedded()) {
			return;
		}
		boolean trueTypeBased = font instanceof PDFontTrueType
				|| (font instanceof PDFontType0 && ((PDFontType0) font).getDescendantFont() instanceof CIDFontType2);
		if (!trueTypeBased) {
			return;
		}
		PDFontDescriptor descriptor = font.getFontDescriptor();
		if (!(descriptor instanceof PDFontDescriptorEmbedded)) {
			return;
		}
		byte[] data = getTrueTypeProgram(font);
		if (data == null) {
			throw new IOException("no TrueType program for " + font);
		}
		((PDFontDescriptorEmbedded) descriptor).setFontFile2(data);
	}

	/**
	 * The TrueType program of font (embedded, else of the system) as font file, or null if it
	 * has none.
	 */
	static public IFont getCWTFont(PDFont font) {
		byte[] data;
		String name;
		try {
			data = getTrueTypeProgram(font);
			TrueTypeFont ttf = getTrueType(font);
			name = ttf == null ? PlatformFontFactory.getPostScriptName(font) : ttf.getName();
		} catch (IOException e) {
			return null;
		}
		if (data == null) {
			return null;
		}
		ILocator locator = new ByteArrayLocator(data, name + ".ttf");
		IFontProgram program = () -> locator;
		String postScriptName = name;
		return new IFont() {
			@Override
			public IFontProgram getFontProgram() {
				return program;
			}

			@Override
			public String getFontNamePostScript() {
				return postScriptName;
			}
		};
	}

	static private TrueTypeFont getTrueType(PDFont font) throws IOException {
		try {
			FontBoxFont program = PlatformFontFactory.get().loadEmbeddedProgram(font);
			if (program == null) {
				program = PlatformFontFactory.get().loadSystemTrueType(font);
			}
			return program instanceof TrueTypeFont ? (TrueTypeFont) program : null;
		} catch (PlatformFontException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * The bytes of the TrueType program of font, or null.
	 */
	static public byte[] getTrueTypeProgram(PDFont font) throws IOException {
		PDFontDescriptor descriptor = font.getFontDescriptor();
		if (descriptor != null && descriptor.getFontFile2() != null) {
			return descriptor.getFontFile2();
		}
		TrueTypeFont ttf = getTrueType(font);
		if (ttf == null) {
			return null;
		}
		try (InputStream in = ttf.getOriginalData()) {
			return in.readAllBytes();
		}
	}

	private PlatformFontTools() {
	}
}
