package de.obvara.stage.pdfalive.conversion;

import de.obvara.pdf.pd.PDDocument;
import de.obvara.stage.pdfalive.util.pdf.FontProfile;
import de.obvara.stage.pdfalive.util.pdf.PDFAComplianceLevel;
import de.obvara.stage.pdfalive.util.xmp.MetadataTools;

import java.io.IOException;
import java.util.Collection;
import java.util.Objects;

import org.apache.jempbox.xmp.XMPMetadata;
import org.apache.jempbox.xmp.pdfa.XMPMetadataPDFA;
import org.apache.jempbox.xmp.pdfa.XMPSchemaPDFAId;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The metadata of the document must contain a PDF/A identification schema
 * (pdfaid). The values of part and conformance depend on the targeted PDF/A
 * compliance level.
 * <p>
 * This conversion creates the document metadata and the identification schema
 * if missing and sets part and conformance to the given compliance level. When
 * these values change, amendment and corrigendum are removed.
 */
public class SetVersionAndConformanceLevelIdentification extends
		AbstractConversion {

	private static final Logger Log = LoggerFactory
			.getLogger(SetVersionAndConformanceLevelIdentification.class);

	private PDFAComplianceLevel complianceLevel;

	/**
	 * This is set on each finish call so the helper methods can reach the document. An instance
	 * therefore works on one document at a time.
	 */
	private PDDocument document;

	public SetVersionAndConformanceLevelIdentification(
			PDFAComplianceLevel complianceLevel) {
		super();
		this.complianceLevel = complianceLevel;
	}

	@Override
	public void finish(PDDocument document,
			Collection<String> loadWarnings,
			Collection<FontProfile> fontProfiles) {
		this.document = document;
		try {
			// Any failure while updating metadata is logged and swallowed, so the remaining
			// conversions still run.
			updateIdentificationIfNeeded();
		} catch (Exception e) {
			Log.warn("failed to update XMP metadata", e);
		}
	}

	private XMPMetadataPDFA getDocumentMetadata() {
		byte[] data = MetadataTools.getDocumentMetadata(document);
		// Missing and unparsable metadata both give null. The caller then starts from a fresh
		// XMPMetadataPDFA, so unparsable content gets replaced.
		if (data == null) {
			return null;
		}
		try {
			return MetadataTools.parseMetadata(data);
		} catch (IOException e) {
			return null;
		}
	}

	private void setDocumentMetadata(XMPMetadata metadata) throws Exception {
		MetadataTools.setDocumentMetadata(document, metadata);
	}

	private void updateIdentificationIfNeeded() throws Exception {
		boolean modified = false;

		XMPMetadataPDFA metadata = getDocumentMetadata();
		if (metadata == null) {
			metadata = new XMPMetadataPDFA();
			modified = true;
		}
		XMPSchemaPDFAId pdfaIdSchema = metadata.getPDFAIdSchema();
		if (pdfaIdSchema == null) {
			pdfaIdSchema = metadata.addPDFAIdSchema();
			modified = true;
		}

		Integer part = pdfaIdSchema.getPart();
		String conformance = pdfaIdSchema.getConformance();

		// Objects.equals counts a missing part or conformance as a mismatch unless the target
		// value is also null.
		if (!Objects.equals(part, complianceLevel.getPart())
				|| !Objects.equals(conformance, complianceLevel.getConformance())) {
			pdfaIdSchema.setPart(complianceLevel.getPart());
			pdfaIdSchema.setConformance(complianceLevel.getConformance());
			// Amendment and corrigendum are cleared on any change of part or conformance, so they
			// never stay attached to a different identification.
			pdfaIdSchema.setAmd(null);
			pdfaIdSchema.setTextProperty("pdfaid:corr", null);
			modified = true;
		}

		// Metadata is written back only if something was created or changed. A document that
		// already has the target identification is left untouched by this step.
		if (modified) {
			setDocumentMetadata(metadata);
		}
	}
}
