/*
 * Turns a VirtualKeyStore into SAX events for an XML document with a virtualKeystore root that
 * holds one entry element per store entry. The public serialize entry point checks the object's
 * type, then hands off to protected overloads that walk the store from the top down. Each entry
 * writes its trusted flag, its alias and a certificateResolver element, then an optional
 * privateKeyResolver element for ID entries, and finally a properties element. Resolver elements
 * carry a type attribute from getResolverType, and serializeResolver writes their children,
 * choosing an overload by the resolver's runtime class.
 */
package de.obvara.security.virtualkeystore;

import de.obvara.tools.serialize.SerializationContext;
import de.obvara.tools.serialize.xml.XMLSerializer;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * An XML serializer for VirtualKeyStores that writes the store as a stream of
 * SAX events.
 */

public class VirtualKeyStoreSerializer extends XMLSerializer {

	public VirtualKeyStoreSerializer(SerializationContext context) {
		super(context);
	}

	public VirtualKeyStoreSerializer(SerializationContext context,
			boolean storeSchemaLocation) {
		super(context, storeSchemaLocation);
	}

	/**
	 * Picks the class name written to a resolver element's type attribute. Any KeyStoreResolver is
	 * recorded as JKSResolver and any FileCertificateResolver as CERResolver, so subclasses of
	 * those two collapse onto one name. Every other resolver is written under its own runtime
	 * class name, and a null resolver fails with a NullPointerException in that last branch.
	 */
	protected String getResolverType(Object resolver) {
		if (resolver instanceof KeyStoreResolver) {
			return JKSResolver.class.getName();
		} else if (resolver instanceof FileCertificateResolver) {
			return CERResolver.class.getName();
		} else {
			return resolver.getClass().getName();
		}
	}

	public void serialize(Object object, ContentHandler contentHandler)
			throws SAXException, IOException {
		// Objects that are not VirtualKeyStore instances, including null, produce no SAX events at
		// all rather than an error.
		if (object instanceof VirtualKeyStore) {
			serialize((VirtualKeyStore) object, contentHandler);
		}
	}

	protected void serialize(VirtualKeyStore keyStore,
			ContentHandler contentHandler) throws SAXException, IOException {
		AttributesImpl attrs = new AttributesImpl();
		// Entries are written in the order that the store's getEntries list returns them, and
		// serializeEntry wraps each one in its own entry element.
		doStartElement(contentHandler, "virtualKeystore", attrs);
		// Entries
		for (IVirtualKeyStoreEntry object : (List<IVirtualKeyStoreEntry>) keyStore
				.getEntries()) {
			serializeEntry(object, contentHandler);
		}
		doEndElement(contentHandler, "virtualKeystore");
	}

	protected void serializeCertificateResolver(
			ICertificateResolver certificateResolver,
			ContentHandler contentHandler) throws SAXException, IOException {
		AttributesImpl attrs = new AttributesImpl();
		addAttribute(attrs, "type", getResolverType(certificateResolver));
		doStartElement(contentHandler, "certificateResolver", attrs);
		serializeResolver(certificateResolver, contentHandler);
		doEndElement(contentHandler, "certificateResolver");
	}

	protected void serializeEntry(IVirtualKeyStoreEntry entry,
			ContentHandler contentHandler) throws SAXException, IOException {
		AttributesImpl attrs = new AttributesImpl();
		// The entry's type attribute is its exact runtime class name, not a mapped name as for
		// resolvers.
		addAttribute(attrs, "type", entry.getClass().getName());
		doStartElement(contentHandler, "entry", attrs);
		// Only certificate and ID entries get child elements. An entry of any other class is
		// written as an empty entry element that still carries its type attribute.
		if (entry instanceof VirtualKeyStoreCertificateEntry) {
			serializeEntry((VirtualKeyStoreCertificateEntry) entry,
					contentHandler);
		} else if (entry instanceof VirtualKeyStoreIDEntry) {
			serializeEntry((VirtualKeyStoreIDEntry) entry, contentHandler);
		}
		doEndElement(contentHandler, "entry");
	}

	protected void serializeEntry(VirtualKeyStoreCertificateEntry object,
			ContentHandler contentHandler) throws SAXException, IOException {
		// certificate entry
		doStartElement(contentHandler, "trusted", ATTRS_EMPTY);
		// The child order is fixed: trusted (the text "true" or "false"), then alias,
		// certificateResolver and properties.
		doCharacters(contentHandler, Boolean.toString(object.isTrusted()));
		doEndElement(contentHandler, "trusted");
		doStartElement(contentHandler, "alias", ATTRS_EMPTY);
		doCharacters(contentHandler, object.getAlias());
		doEndElement(contentHandler, "alias");
		serializeCertificateResolver(object.getCertificateResolver(),
				contentHandler);
		serializeProperties(object.getProperties(), contentHandler);
	}

	protected void serializeEntry(VirtualKeyStoreIDEntry object,
			ContentHandler contentHandler) throws SAXException, IOException {
		// id entry
		doStartElement(contentHandler, "trusted", ATTRS_EMPTY);
		doCharacters(contentHandler, Boolean.toString(object.isTrusted()));
		doEndElement(contentHandler, "trusted");
		doStartElement(contentHandler, "alias", ATTRS_EMPTY);
		doCharacters(contentHandler, object.getAlias());
		doEndElement(contentHandler, "alias");
		serializeCertificateResolver(object.getCertificateResolver(),
				contentHandler);
		// The private key resolver is optional, so the privateKeyResolver element is left out when
		// it is null. The certificate resolver above is written in every case.
		if (object.getPrivateKeyResolver() != null) {
			serializePrivateKeyResolver(object.getPrivateKeyResolver(),
					contentHandler);
		}
		serializeProperties(object.getProperties(), contentHandler);
	}

	protected void serializePrivateKeyResolver(
			IPrivateKeyResolver privateKeyResolver, ContentHandler contentHandler)
			throws SAXException, IOException {
		AttributesImpl attrs = new AttributesImpl();
		addAttribute(attrs, "type", getResolverType(privateKeyResolver));
		doStartElement(contentHandler, "privateKeyResolver", attrs);
		serializeResolver(privateKeyResolver, contentHandler);
		doEndElement(contentHandler, "privateKeyResolver");
	}

	protected void serializeProperties(Map<String, String> properties,
			ContentHandler contentHandler) throws SAXException, IOException {
		// attrs stays empty for the properties element itself, and the loop replaces it with a
		// fresh object for each map entry, so key and value attributes never pile up across
		// entries.
		AttributesImpl attrs = new AttributesImpl();
		doStartElement(contentHandler, "properties", attrs);
		Iterator<Map.Entry<String, String>> iter = properties.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			attrs = new AttributesImpl();
			// Each property becomes an empty entry element with its key and value in attributes:
			// key "a" with value "b" gives entry key="a" value="b". The order follows the map's
			// own iteration order.
			attrs.addAttribute("", "key", "key", null, entry
					.getKey());
			attrs.addAttribute("", "value", "value", null, entry
					.getValue());
			doStartElement(contentHandler, "entry", attrs);
			doEndElement(contentHandler, "entry");
		}
		doEndElement(contentHandler, "properties");
	}

	protected void serializeResolver(CERResolver resolver,
			ContentHandler contentHandler) throws SAXException, IOException {
		doStartElement(contentHandler, "path", new AttributesImpl());
		doCharacters(contentHandler, resolver.getPath());
		doEndElement(contentHandler, "path");
	}

	protected void serializeResolver(IResolver resolver,
			ContentHandler contentHandler) throws SAXException, IOException {
		// This dispatches on runtime class to the typed overloads. A resolver of none of these
		// four classes still gets its start and end tags from the caller, but no children.
		if (resolver instanceof CERResolver) {
			serializeResolver((CERResolver) resolver, contentHandler);
		} else if (resolver instanceof JKSResolver) {
			serializeResolver((JKSResolver) resolver, contentHandler);
		} else if (resolver instanceof PKCS12Resolver) {
			serializeResolver((PKCS12Resolver) resolver, contentHandler);
		} else if (resolver instanceof PEMResolver) {
			serializeResolver((PEMResolver) resolver, contentHandler);
		}
	}

	/**
	 * JKS resolvers write both a path and an alias child. The shared attrs object is never filled,
	 * so both start tags carry no attributes.
	 */
	protected void serializeResolver(JKSResolver resolver,
			ContentHandler contentHandler) throws SAXException, IOException {
		AttributesImpl attrs = new AttributesImpl();
		doStartElement(contentHandler, "path", attrs);
		doCharacters(contentHandler, resolver.getPath());
		doEndElement(contentHandler, "path");
		doStartElement(contentHandler, "alias", attrs);
		doCharacters(contentHandler, resolver.getAlias());
		doEndElement(contentHandler, "alias");
	}

	protected void serializeResolver(PEMResolver resolver,
			ContentHandler contentHandler) throws SAXException, IOException {
		doStartElement(contentHandler, "path", new AttributesImpl());
		doCharacters(contentHandler, resolver.getPath());
		doEndElement(contentHandler, "path");
	}

	protected void serializeResolver(PKCS12Resolver resolver,
			ContentHandler contentHandler) throws SAXException, IOException {
		// As with the CER and PEM overloads, only the path is written for PKCS12 resolvers.
		doStartElement(contentHandler, "path", new AttributesImpl());
		doCharacters(contentHandler, resolver.getPath());
		doEndElement(contentHandler, "path");
	}

}
