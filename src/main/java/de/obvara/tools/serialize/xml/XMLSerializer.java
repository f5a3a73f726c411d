package de.obvara.tools.serialize.xml;

import de.obvara.tools.serialize.SerializationContext;

import java.io.IOException;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Base of serializers that write an object as a stream of SAX events (see
 * {@link XMLSerializationTools}). Element names are unqualified.
 * <p>
 * With "store schema location" the root element gets the attribute
 * <code>xsi:noNamespaceSchemaLocation</code> set to {@link #getSchemaLocation()}, if there is
 * one.
 */
public abstract class XMLSerializer {

	static protected final Attributes ATTRS_EMPTY = new AttributesImpl();

	static public final String NS_XSI = "http://www.w3.org/2001/XMLSchema-instance"; //$NON-NLS-1$

	final private SerializationContext context;

	private int depth;

	final private boolean storeSchemaLocation;

	public XMLSerializer(SerializationContext context) {
		this(context, false);
	}

	public XMLSerializer(SerializationContext context, boolean storeSchemaLocation) {
		super();
		this.context = context;
		this.storeSchemaLocation = storeSchemaLocation;
	}

	/**
	 * Add a CDATA attribute; a null value adds nothing.
	 */
	protected void addAttribute(AttributesImpl attrs, String name, String value) {
		if (value != null) {
			attrs.addAttribute("", name, name, "CDATA", value); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Write text; null writes nothing.
	 */
	protected void doCharacters(ContentHandler contentHandler, String text) throws SAXException {
		if (text != null) {
			char[] chars = text.toCharArray();
			contentHandler.characters(chars, 0, chars.length);
		}
	}

	protected void doEndElement(ContentHandler contentHandler, String name) throws SAXException {
		depth--;
		contentHandler.endElement("", name, name); //$NON-NLS-1$
	}

	protected void doStartElement(ContentHandler contentHandler, String name, Attributes attrs) throws SAXException {
		Attributes attributes = attrs;
		if (depth == 0 && isStoreSchemaLocation() && getSchemaLocation() != null) {
			AttributesImpl extended = new AttributesImpl(attrs);
			extended.addAttribute(NS_XSI, "noNamespaceSchemaLocation", "xsi:noNamespaceSchemaLocation", "CDATA", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					getSchemaLocation());
			contentHandler.startPrefixMapping("xsi", NS_XSI); //$NON-NLS-1$
			attributes = extended;
		}
		depth++;
		contentHandler.startElement("", name, name, attributes); //$NON-NLS-1$
	}

	public SerializationContext getContext() {
		return context;
	}

	/**
	 * The schema location written to the root element; none by default.
	 */
	protected String getSchemaLocation() {
		return null;
	}

	public boolean isStoreSchemaLocation() {
		return storeSchemaLocation;
	}

	/**
	 * Write <code>object</code> as SAX events (without start and end of document).
	 */
	public abstract void serialize(Object object, ContentHandler contentHandler) throws SAXException, IOException;
}
