package org.cyvitro.xmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.cyvitro.xmp.pdfa.XMPMetadataPDFA;
import org.cyvitro.xmp.pdfa.XMPSchemaPDFAId;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * PDF/A identification and Dublin Core survive writing and reading; the corrigendum can be set
 * and removed.
 */
class XMPMetadataTest {

	@Test
	void pdfaIdentificationRoundTrips() throws Exception {
		XMPMetadataPDFA metadata = new XMPMetadataPDFA();
		XMPSchemaPDFAId id = metadata.addPDFAIdSchema();
		id.setPart(2);
		id.setConformance("B");
		id.setCorr("2");
		metadata.addDublinCoreSchema().addCreator("Jane");

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		XMPMetadataPDFA read = new XMPMetadataPDFA(
				factory.newDocumentBuilder().parse(new ByteArrayInputStream(metadata.asByteArray())));
		XMPSchemaPDFAId readId = read.getPDFAIdSchema();
		assertEquals(2, readId.getPart());
		assertEquals("B", readId.getConformance());
		assertEquals("2", readId.getCorr());
		assertEquals(List.of("Jane"), read.getDublinCoreSchema().getCreators());

		readId.setCorr(null);
		assertNull(readId.getCorr());
		assertNull(read.getPDFSchema());
	}
}
