/*
 * Reads and writes the XMP metadata stream stored under the /Metadata key of a PDF catalog or any
 * other COS object, and derives the PDF/A compliance level from its pdfaid schema. Reading takes
 * the decoded stream bytes, parses them as XML into a PDF/A XMP model, and looks up part and
 * conformance. Writing reuses or creates the stream and tags it with /Type /Metadata and /Subtype
 * /XML, the same pair isMetadataStream checks.
 */
package de.obvara.stage.pdfalive.util.xmp;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.cos.COSBasedObject;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSStream;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDObject;
import de.obvara.stage.pdfalive.util.pdf.PDFAComplianceLevel;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.jempbox.xmp.XMPMetadata;
import org.apache.jempbox.xmp.pdfa.XMPMetadataPDFA;
import org.apache.jempbox.xmp.pdfa.XMPSchemaPDFAId;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class MetadataTools {
	private static final String FALLBACK_ENCODING = "ISO-8859-1";

	/**
	 * Both names are "Metadata": DK_Metadata is used as the dictionary key, CN_Metadata as the
	 * /Type value.
	 */
	private static final COSName DK_Metadata = COSName.constant("Metadata");
	private static final COSName CN_Metadata = COSName.constant("Metadata");
	private static final COSName CN_XML = COSName.constant("XML");

	public static PDFAComplianceLevel getComplianceLevel(IDocument document) {
		if (document.getImpl() instanceof PDDocument) {
			return getComplianceLevel((PDDocument) document.getImpl());
		} else {
			return null;
		}
	}

	/**
	 * Returns null when there is no metadata stream, no pdfaid schema, or the XML cannot be
	 * parsed.
	 */
	public static PDFAComplianceLevel getComplianceLevel(PDDocument document) {
		byte[] metadata = getDocumentMetadata(document);
		if (metadata == null) {
			return null;
		}

		try {
			XMPMetadataPDFA xmp = parseMetadata(metadata);
			XMPSchemaPDFAId pdfaIdSchema = xmp.getPDFAIdSchema();
			if (pdfaIdSchema == null) {
				return null;
			}

			// Combines the numeric part with the conformance value of the pdfaid schema.
			return PDFAComplianceLevel.of(pdfaIdSchema.getPart().intValue(), pdfaIdSchema
					.getConformance());
		} catch (IOException e) {
			return null;
		}
	}

	public static byte[] getDocumentMetadata(PDDocument document) {
		return getMetadata(document.getCatalog());
	}

	public static byte[] getMetadata(COSBasedObject object) {
		COSStream metadataStream = object.cosGetField(DK_Metadata).asStream();
		// A missing stream yields null instead of an empty array, so callers can tell absence from
		// empty content.
		return (metadataStream == null) ? null : metadataStream.getDecodedBytes();
	}

	public static boolean isMetadataStream(COSStream stream) {
		if (stream == null) {
			return false;
		}
		COSDictionary dictionary = stream.getDict();
		return (dictionary.get(PDObject.DK_Type).equals(CN_Metadata))
				&& (dictionary.get(PDObject.DK_Subtype).equals(CN_XML));
	}

	public static XMPMetadataPDFA parseMetadata(byte[] data) throws IOException {
		Document document = null;
		try {
			// A null encoding lets the XML parser detect the encoding itself; if that fails, the
			// bytes are read once more as ISO-8859-1, and a second failure propagates to the
			// caller.
			document = parseXml(data, null);
		} catch (IOException e) {
			document = parseXml(data, FALLBACK_ENCODING);
		}
		return (document == null) ? null : new XMPMetadataPDFA(document);
	}

	private static Document parseXml(byte[] data, String encoding) throws IOException {
		InputSource source = new InputSource(new ByteArrayInputStream(data));
		source.setEncoding(encoding);
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Secure processing plus empty access lists keep the parser from fetching external
			// DTDs or schemas.
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");

			DocumentBuilder builder = factory.newDocumentBuilder();
			return builder.parse(source);
		} catch (ParserConfigurationException | SAXException e) {
			// Parser setup and syntax errors are wrapped so that callers only handle IOException.
			throw new IOException(e);
		}
	}

	public static void setDocumentMetadata(PDDocument document, XMPMetadata metadata)
			throws Exception {
		setMetadata(document.getCatalog(), metadata);
	}

	/**
	 * Type and Subtype are written even on a reused stream, so isMetadataStream afterwards
	 * recognizes it.
	 */
	public static void setMetadata(COSBasedObject object, byte[] data) {
		COSStream metadataStream = object.cosGetField(DK_Metadata).asStream();
		if (metadataStream == null) {
			metadataStream = COSStream.create(null);
			object.cosSetField(DK_Metadata, metadataStream);
		}
		metadataStream.getDict().put(PDObject.DK_Type, CN_Metadata);
		metadataStream.getDict().put(PDObject.DK_Subtype, CN_XML);
		metadataStream.setDecodedBytes(data);
	}

	public static void setMetadata(COSBasedObject object, XMPMetadata metadata)
			throws Exception {
		setMetadata(object, metadata.asByteArray());
	}

	/**
	 * Only static methods; instances are not meant to be created.
	 */
	private MetadataTools() {
	}
}
