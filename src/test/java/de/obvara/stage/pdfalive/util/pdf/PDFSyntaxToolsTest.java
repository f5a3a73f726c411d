package de.obvara.stage.pdfalive.util.pdf;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class PDFSyntaxToolsTest {

	static byte[] bytes(String text) {
		return text.getBytes(StandardCharsets.ISO_8859_1);
	}

	@Test
	void headerNeedsVersionAndBinaryComment() {
		assertTrue(PDFSyntaxTools.hasWellformedHeader(bytes("%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n1 0 obj")));
		assertFalse(PDFSyntaxTools.hasWellformedHeader(bytes("%PDF-1.4\n%abcd\n")));
		assertFalse(PDFSyntaxTools.hasWellformedHeader(bytes(" %PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n")));
		assertFalse(PDFSyntaxTools.hasWellformedHeader(bytes("%PDF-1.4\n\n%\u00e2\u00e3\u00cf\u00d3\n")));
	}

	@Test
	void eofMarkerWithAtMostOneEndOfLine() {
		assertTrue(PDFSyntaxTools.endsWithEOFMarker(bytes("...\n%%EOF")));
		assertTrue(PDFSyntaxTools.endsWithEOFMarker(bytes("...\n%%EOF\r\n")));
		assertFalse(PDFSyntaxTools.endsWithEOFMarker(bytes("...\n%%EOF\n\n")));
		assertFalse(PDFSyntaxTools.endsWithEOFMarker(bytes("...\n%%EOF  ")));
	}

	@Test
	void xrefSectionsWithSingleSpacesAndEndOfLines() {
		String entries = "0000000000 65535 f\r\n0000000015 00000 n\r\n";
		assertTrue(PDFSyntaxTools.hasWellformedXRefSections(bytes("x\nxref\n0 2\n" + entries + "trailer\n<<>>\nstartxref\n5\n%%EOF")));
		assertFalse(PDFSyntaxTools.hasWellformedXRefSections(bytes("x\nxref\n0  2\n" + entries + "trailer\n")));
		assertFalse(PDFSyntaxTools.hasWellformedXRefSections(bytes("x\nxref\n\n0 2\n" + entries + "trailer\n")));
		// cross reference streams only
		assertTrue(PDFSyntaxTools.hasWellformedXRefSections(bytes("x\nstartxref\n5\n%%EOF")));
	}
}
