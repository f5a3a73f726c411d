package de.obvara.security.method.pdf.xmp;

import de.obvara.pdf.cos.COSCatalog;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSStream;
import de.obvara.tools.dom.DOMTools;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Access to the XMP metadata stream (/Metadata) of a PDF document.
 */
public class MetadataTools {

	/**
	 * The decoded bytes of the catalog's metadata stream, or <code>null</code> if there is none.
	 */
	public static byte[] getMetadata(COSCatalog catalog) {
		COSObject metadata = catalog.cosGetField(COSCatalog.DK_Metadata);
		COSStream stream = metadata == null ? null : metadata.asStream();
		return stream == null ? null : stream.getDecodedBytes();
	}

	/**
	 * The catalog's metadata parsed as XML (namespace aware, without external entities).
	 *
	 * @throws IOException
	 *             if there is no metadata stream or it is no well formed XML
	 */
	public static Document getMetadataAsDocument(COSCatalog catalog) throws IOException {
		byte[] data = getMetadata(catalog);
		if (data == null) {
			throw new IOException("document has no XMP metadata");
		}
		try {
			DocumentBuilderFactory factory = DOMTools.createSecureDocumentBuilderFactory();
			factory.setNamespaceAware(true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			return builder.parse(new ByteArrayInputStream(data));
		} catch (ParserConfigurationException | SAXException e) {
			throw new IOException("invalid XMP metadata: " + e.getMessage(), e);
		}
	}

	private MetadataTools() {
	}
}
