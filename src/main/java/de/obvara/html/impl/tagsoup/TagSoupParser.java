package de.obvara.html.impl.tagsoup;

import de.obvara.html.IHtmlHandler;
import de.obvara.html.IHtmlParser;
import de.obvara.html.impl.HtmlTag;

import java.io.IOException;
import java.io.Reader;

import org.ccil.cowan.tagsoup.Parser;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses (possibly malformed) HTML with TagSoup, which closes what the document leaves open, and
 * passes the elements and text to the handler. Namespaces are dropped: tags are reported by their
 * local name in lower case.
 */
public class TagSoupParser implements IHtmlParser {

	/**
	 * Carries an exception of the handler through the SAX parser.
	 */
	private static class HandlerException extends SAXException {
		HandlerException(Exception cause) {
			super(cause);
		}
	}

	private final IHtmlHandler handler;

	public TagSoupParser(IHtmlHandler handler) {
		this.handler = handler;
	}

	public IHtmlHandler getHandler() {
		return handler;
	}

	public void parse(Reader reader) throws Exception {
		Parser parser = new Parser();
		parser.setFeature(Parser.namespacesFeature, false);
		parser.setFeature(Parser.namespacePrefixesFeature, false);
		parser.setContentHandler(new DefaultHandler() {
			@Override
			public void characters(char[] ch, int start, int length) throws SAXException {
				try {
					handler.text(ch, start, length);
				} catch (Exception e) {
					throw new HandlerException(e);
				}
			}

			@Override
			public void endDocument() throws SAXException {
				try {
					handler.endDocument();
				} catch (Exception e) {
					throw new HandlerException(e);
				}
			}

			@Override
			public void endElement(String uri, String localName, String qName) throws SAXException {
				try {
					handler.endTag(name(localName, qName));
				} catch (Exception e) {
					throw new HandlerException(e);
				}
			}

			@Override
			public void startDocument() throws SAXException {
				try {
					handler.startDocument();
				} catch (Exception e) {
					throw new HandlerException(e);
				}
			}

			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes)
					throws SAXException {
				HtmlTag tag = new HtmlTag(name(localName, qName));
				for (int i = 0; i < attributes.getLength(); i++) {
					tag.setAttribute(name(attributes.getLocalName(i), attributes.getQName(i)), attributes.getValue(i));
				}
				try {
					handler.startTag(tag);
				} catch (Exception e) {
					throw new HandlerException(e);
				}
			}
		});
		try {
			parser.parse(new InputSource(reader));
		} catch (HandlerException e) {
			throw (Exception) e.getCause();
		} catch (SAXException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	private static String name(String localName, String qName) {
		String name = (localName == null || localName.isEmpty()) ? qName : localName;
		int colon = name.indexOf(':');
		return colon >= 0 ? name.substring(colon + 1) : name;
	}
}
