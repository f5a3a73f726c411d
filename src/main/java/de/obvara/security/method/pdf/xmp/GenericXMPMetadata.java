package de.obvara.security.method.pdf.xmp;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;

import org.apache.jempbox.xmp.pdfa.XMPSchemaPDFAId;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XMP metadata (ISO 16684-1) read from its XML form: the simple properties of the rdf:Description
 * elements, by namespace and name. Typed views on a namespace ("schemas") are created by the
 * factories registered with {@link #registerSchema(Class, String, Function)} for the namespaces
 * the builder selected (e.g. {@link Builder#withPdfaSchemas()}).
 */
public class GenericXMPMetadata {

	/**
	 * Collects the namespaces whose schemas are to be made available.
	 */
	public static class Builder {

		private final Document document;

		private final Set<String> namespaces = new LinkedHashSet<>();

		protected Builder(Document document) {
			this.document = document;
		}

		public GenericXMPMetadata build() {
			return new GenericXMPMetadata(document, namespaces);
		}

		/**
		 * Make the PDF/A schemas available: identification (pdfaid), extension (pdfaExtension)
		 * and its schema, property and type namespaces.
		 */
		public Builder withPdfaSchemas() {
			namespaces.add(NS_PDFA_ID);
			namespaces.add(NS_PDFA_EXTENSION);
			namespaces.add(NS_PDFA_SCHEMA);
			namespaces.add(NS_PDFA_PROPERTY);
			namespaces.add(NS_PDFA_TYPE);
			return this;
		}

		public Builder withSchema(String namespace) {
			namespaces.add(namespace);
			return this;
		}
	}

	private static class SchemaFactory {

		final String namespace;

		final Function<GenericXMPMetadata, ?> factory;

		SchemaFactory(String namespace, Function<GenericXMPMetadata, ?> factory) {
			this.namespace = namespace;
			this.factory = factory;
		}
	}

	public static final String NS_RDF = "http://www.w3.org/1999/02/22-rdf-syntax-ns#"; //$NON-NLS-1$

	public static final String NS_PDFA_ID = "http://www.aiim.org/pdfa/ns/id/"; //$NON-NLS-1$

	public static final String NS_PDFA_EXTENSION = "http://www.aiim.org/pdfa/ns/extension/"; //$NON-NLS-1$

	public static final String NS_PDFA_SCHEMA = "http://www.aiim.org/pdfa/ns/schema#"; //$NON-NLS-1$

	public static final String NS_PDFA_PROPERTY = "http://www.aiim.org/pdfa/ns/property#"; //$NON-NLS-1$

	public static final String NS_PDFA_TYPE = "http://www.aiim.org/pdfa/ns/type#"; //$NON-NLS-1$

	private static final Map<Class<?>, SchemaFactory> SCHEMAS = new HashMap<>();

	static {
		registerSchema(XMPSchemaPDFAId.class, NS_PDFA_ID,
				metadata -> metadata.createSchema(NS_PDFA_ID, XMPSchemaPDFAId::new));
	}

	public static Builder from(Document document) {
		return new Builder(document);
	}

	/**
	 * Register how the typed schema view of a namespace is created from the metadata.
	 */
	public static synchronized <T> void registerSchema(Class<T> type, String namespace,
			Function<GenericXMPMetadata, ? extends T> factory) {
		SCHEMAS.put(type, new SchemaFactory(namespace, factory));
	}

	private final Document document;

	private final Set<String> namespaces;

	/** namespace -> (property name -> value) */
	private final Map<String, Map<String, String>> properties = new HashMap<>();

	protected GenericXMPMetadata(Document document, Set<String> namespaces) {
		super();
		this.document = document;
		this.namespaces = Collections.unmodifiableSet(new LinkedHashSet<>(namespaces));
		readProperties();
	}

	public Document getDocument() {
		return document;
	}

	public Set<String> getNamespaces() {
		return namespaces;
	}

	/**
	 * The simple property (as attribute or element of an rdf:Description), or <code>null</code>.
	 */
	public String getProperty(String namespace, String name) {
		Map<String, String> values = properties.get(namespace);
		return values == null ? null : values.get(name);
	}

	/**
	 * The typed view of a schema, or <code>null</code> if no factory is registered for the type,
	 * its namespace was not selected or the metadata holds no property of it.
	 */
	public <T> T getSchema(Class<T> type) {
		SchemaFactory schema;
		synchronized (GenericXMPMetadata.class) {
			schema = SCHEMAS.get(type);
		}
		if (schema == null || !namespaces.contains(schema.namespace) || !properties.containsKey(schema.namespace)) {
			return null;
		}
		return type.cast(schema.factory.apply(this));
	}

	/**
	 * The schema view (constructed from an rdf:Description element and the prefix it uses) of the
	 * first description holding a property of namespace, or <code>null</code>.
	 */
	protected <T> T createSchema(String namespace, BiFunction<Element, String, T> constructor) {
		NodeList descriptions = document.getElementsByTagNameNS(NS_RDF, "Description"); //$NON-NLS-1$
		for (int i = 0; i < descriptions.getLength(); i++) {
			Element description = (Element) descriptions.item(i);
			NamedNodeMap attributes = description.getAttributes();
			for (int j = 0; j < attributes.getLength(); j++) {
				if (namespace.equals(attributes.item(j).getNamespaceURI())) {
					return constructor.apply(description, attributes.item(j).getPrefix());
				}
			}
			for (Node child = description.getFirstChild(); child != null; child = child.getNextSibling()) {
				if (child.getNodeType() == Node.ELEMENT_NODE && namespace.equals(child.getNamespaceURI())) {
					return constructor.apply(description, child.getPrefix());
				}
			}
		}
		return null;
	}

	private void put(String namespace, String name, String value) {
		if (namespace == null || NS_RDF.equals(namespace) || "http://www.w3.org/2000/xmlns/".equals(namespace)) { //$NON-NLS-1$
			return;
		}
		properties.computeIfAbsent(namespace, k -> new HashMap<>()).putIfAbsent(name, value);
	}

	private void readProperties() {
		NodeList descriptions = document.getElementsByTagNameNS(NS_RDF, "Description"); //$NON-NLS-1$
		for (int i = 0; i < descriptions.getLength(); i++) {
			Element description = (Element) descriptions.item(i);
			NamedNodeMap attributes = description.getAttributes();
			for (int j = 0; j < attributes.getLength(); j++) {
				Attr attribute = (Attr) attributes.item(j);
				put(attribute.getNamespaceURI(), attribute.getLocalName(), attribute.getValue());
			}
			NodeList children = description.getChildNodes();
			for (int j = 0; j < children.getLength(); j++) {
				Node child = children.item(j);
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					put(child.getNamespaceURI(), child.getLocalName(), child.getTextContent().trim());
				}
			}
		}
	}
}
