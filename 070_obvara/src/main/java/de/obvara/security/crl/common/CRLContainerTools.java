package de.obvara.security.crl.common;

import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

/**
 * A collection of commonly used tools
 * 
 */
public class CRLContainerTools {
	/**
	 * Create a document instance for an XML resource under a
	 * {@link ILocator}.
	 * 
	 * @param locator
	 *            The {@link ILocator} to be used.
	 * @return A DOM4J document instance
	 * @throws IOException
	 */
	public static Document parseDocument(ILocator locator) throws IOException {
		SAXReader reader = new SAXReader();
		// refuse DOCTYPE declarations to prevent external entity resolution
		try {
			reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (SAXException e) {
			// If the parser rejects the feature, parsing does not go ahead. The cause is kept
			// inside an IOException so callers handle one exception type.
			IOException e2 = new IOException();
			e2.initCause(e);
			throw e2;
		}
		Reader stream = null;
		try {
			stream = locator.getReader();
			Document doc = reader.read(stream);
			return doc;
		} catch (DocumentException e) {
			// Parse errors surface as IOException with the DocumentException as cause.
			IOException e2 = new IOException();
			e2.initCause(e);
			throw e2;
		} finally {
			// Runs on every path, including failed parses.
			StreamTools.close(stream);
		}
	}

	/**
	 * Write a document to a resource under a {@link ILocator}.
	 * 
	 * @param doc
	 * @param locator
	 * @throws IOException
	 */
	public static void writeDocument(Document doc, ILocator locator)
			throws IOException {
		Writer stream = null;
		try {
			stream = locator.getWriter();
			// Pretty printing re-indents the output, so saved files need not keep the input
			// layout.
			OutputFormat format = OutputFormat.createPrettyPrint();
			XMLWriter writer = new XMLWriter(stream, format);
			writer.write(doc);
		} finally {
			StreamTools.close(stream);
		}
	}
}
