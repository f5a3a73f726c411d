/*
 * Reads the input one paragraph at a time, where each paragraph ends at a '\n' that it keeps.
 * Before layout, the pad's font is switched to a Type0 font if the current encoding cannot encode
 * that paragraph. The paragraph is then run through java.text.Bidi, and its characters go into the
 * inherited word buffer. The buffer is flushed whenever the embedding level changes or a break
 * rule applies. A PDLStopParse ends only the current paragraph; reading goes on with the next one.
 */
package de.obvara.pdf.layout.parser;

import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.font.PDFontTools;
import de.obvara.pdf.layout.pad.IPDLTextPad;
import de.obvara.pdf.layout.pad.PDLTextFormat;
import de.obvara.pdf.platform.cwt.font.PlatformFontTools;

import java.io.IOException;
import java.io.Reader;
import java.text.Bidi;

/**
 * A helper for text parsing
 * 
 * 
 */
public class PDLTextBidiParser extends PDLAbstractDocumentParser {

	private char[] chars;

	@Override
	protected void basicParseFragment(Reader reader) throws IOException,
			PDLParseException {
		StringBuilder sb = new StringBuilder();
		while (parseParagraph(sb, reader)) {
			int length = sb.length();
			// The array only grows and is reused, so only its first length chars belong to the
			// current paragraph.
			if (chars == null || chars.length < length) {
				chars = new char[length];
			}
			sb.getChars(0, length, chars, 0);
			checkTextFormatFont(chars, 0, length);
			// A flags value of 0 requests a left-to-right base direction.
			Bidi bidi = new Bidi(chars, 0, null, 0, length, 0);
			try {
				layoutParagraph(chars, 0, length, bidi);
			} catch (PDLStopParse e) {
			}
		}
	}

	protected void checkTextFormatFont(char[] chars, int offset, int count) {
		PDFont font = getPad().getTextFormat().getFont();
		if (!font.getEncoding().isEncodable(chars, offset, count)) {
			font = PDFontTools.getType0Font(font);
			try {
				PlatformFontTools.embedFontFile(font);
			} catch (IOException e) {
			}
			PDLTextFormat newFormat = getPad().getTextFormat().copy();
			newFormat.setFont(font);
			getPad().setTextFormat(newFormat);
		}
	}

	@Override
	protected IPDLTextPad getActivePad() {
		return getPad();
	}

	protected void layoutParagraph(char[] chars, int offset, int count, Bidi bidi) throws IOException, PDLParseException {
		int offsetMax = offset + count;
		int pos = offset;
		// Even levels are left-to-right and odd levels right-to-left, and they are stored as the
		// direction passed to createTextElement.
		setDirection(bidi.getBaseLevel());
		while (pos < offsetMax) {
			char c = (char) chars[pos];
			int dir = bidi.getLevelAt(pos);
			pos++;
			// For example, a level-1 Hebrew letter after level-0 text flushes the buffered text
			// first, so each element carries one level.
			if (dir != getDirection()) {
				flush();
				setDirection(dir);
			}
			if (isNoLineBreak()) {
				putBuffer(c);
				continue;
			}
			if (isCharMode()) {
				flush();
			} else if (isBreakBefore(c)) {
				flush();
			}
			putBuffer(c);
			if (isWhitespace(c)) {
				flush();
				continue;
			}
			if (isBreakAfter(c)) {
				// This peeks up to three chars and then restores pos. A break is tested only if
				// all three exist, so in "x.y\n" the '.' stays joined to the next char.
				int mark = pos;
				char[] lookahead = new char[3];
				int lookaheadRead = 0;
				while (pos < offsetMax) {
					int i = chars[pos++];
					lookahead[lookaheadRead++] = (char) i;
					if (lookaheadRead == lookahead.length) {
						break;
					}
				}
				pos = mark;
				if (lookaheadRead == lookahead.length) {
					if (isBreakBeforeContent(c, lookahead, lookaheadRead)) {
						flush();
					}
				}
			}
		}
	}

	protected boolean parseParagraph(StringBuilder line, Reader reader) throws IOException {
		line.setLength(0);
		int i = reader.read();
		while (i != -1) {
			line.append((char) i);
			// The '\n' stays in the paragraph and is buffered like any other char.
			if (i == '\n') {
				return true;
			}
			i = reader.read();
		}
		return line.length() != 0;
	}

	@Override
	protected void writeLineHyphenate(Reader reader) throws IOException, PDLParseException {
	}
}
