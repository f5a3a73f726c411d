package de.obvara.stage.pdfalive.util.pdf;

import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.st.STDocument;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * Checks of the file syntax of a loaded document against the PDF/A rules (ISO 19005-1 6.1): the
 * header and binary comment, the end-of-file marker and the cross-reference sections. A document
 * without file data (never saved) passes.
 */
public class PDFSyntaxTools {

	private static byte[] getData(PDDocument document) {
		STDocument stDocument = document.cosGetDoc().stGetDoc();
		try {
			return stDocument == null ? null : stDocument.getData();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static boolean isEOL(byte b) {
		return b == '\r' || b == '\n';
	}

	/**
	 * The length of the end-of-line marker at offset (CR LF, CR or LF), 0 if there is none.
	 */
	private static int eolLength(byte[] data, int offset) {
		if (offset >= data.length) {
			return 0;
		}
		if (data[offset] == '\r') {
			return offset + 1 < data.length && data[offset + 1] == '\n' ? 2 : 1;
		}
		return data[offset] == '\n' ? 1 : 0;
	}

	/**
	 * <code>true</code> if the file ends with %%EOF, followed by at most one end-of-line marker.
	 */
	public static boolean endsWithEOFMarker(PDDocument document) {
		byte[] data = getData(document);
		if (data == null) {
			return true;
		}
		int end = data.length;
		if (end > 0 && data[end - 1] == '\n') {
			end--;
			if (end > 0 && data[end - 1] == '\r') {
				end--;
			}
		} else if (end > 0 && data[end - 1] == '\r') {
			end--;
		}
		byte[] marker = "%%EOF".getBytes(StandardCharsets.US_ASCII);
		if (end < marker.length) {
			return false;
		}
		for (int i = 0; i < marker.length; i++) {
			if (data[end - marker.length + i] != marker[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * <code>true</code> if the file starts with "%PDF-n.m", an end-of-line marker and a comment
	 * of at least four bytes above 127.
	 */
	public static boolean hasWellformedHeader(PDDocument document) {
		byte[] data = getData(document);
		if (data == null) {
			return true;
		}
		String start = new String(data, 0, Math.min(8, data.length), StandardCharsets.ISO_8859_1);
		if (!start.matches("%PDF-\\d\\.\\d")) {
			return false;
		}
		int offset = 8;
		int eol = eolLength(data, offset);
		if (eol == 0) {
			return false;
		}
		offset += eol;
		if (offset >= data.length || data[offset] != '%') {
			return false;
		}
		int high = 0;
		for (offset++; offset < data.length && !isEOL(data[offset]); offset++) {
			if ((data[offset] & 0xff) > 127) {
				high++;
			}
		}
		return high >= 4;
	}

	/**
	 * <code>true</code> if each cross-reference table is well formed: "xref" and each
	 * subsection header ("first count", one space) are followed by an end-of-line marker. Files
	 * with cross-reference streams only have no tables and pass.
	 */
	public static boolean hasWellformedXRefSections(PDDocument document) {
		byte[] data = getData(document);
		if (data == null) {
			return true;
		}
		String text = new String(data, StandardCharsets.ISO_8859_1);
		int index = 0;
		while ((index = text.indexOf("xref", index)) >= 0) {
			int keyword = index;
			index += 4;
			if (keyword > 0 && !isEOL(data[keyword - 1])) {
				// startxref, or xref inside other data
				continue;
			}
			int offset = keyword + 4;
			int eol = eolLength(data, offset);
			if (eol == 0) {
				return false;
			}
			offset += eol;
			// subsections until "trailer"
			while (offset < data.length && Character.isDigit(data[offset])) {
				int lineEnd = offset;
				while (lineEnd < data.length && !isEOL(data[lineEnd])) {
					lineEnd++;
				}
				String header = text.substring(offset, lineEnd);
				if (!header.matches("\\d+ \\d+")) {
					return false;
				}
				int count = Integer.parseInt(header.substring(header.indexOf(' ') + 1));
				offset = lineEnd + eolLength(data, lineEnd);
				// entries are 20 bytes each
				offset += 20 * count;
			}
		}
		return true;
	}

	private PDFSyntaxTools() {
	}
}
