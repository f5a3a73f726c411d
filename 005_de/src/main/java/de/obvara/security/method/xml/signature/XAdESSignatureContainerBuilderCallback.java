/*
 * Hooks into the signing builder to add XAdES qualifying properties, handing each property to a
 * registered encoder. Before signing it builds a QualifyingProperties element holding the signed
 * properties and wraps it in a ds:Object. It also adds a reference to those signed properties, so
 * they are covered by the signature. After signing it locates the QualifyingProperties below the
 * finished signature element and lets encoders add unsigned properties there. Encoders are sorted
 * into four groups by their signed and signature flags, one group per XAdES container, and within
 * a group they run in registration order.
 */
package de.obvara.security.method.xml.signature;

import de.obvara.security.method.xml.attribute.encoder.IQualifyingPropertyEncoder;
import de.obvara.security.method.xml.spec.XAdESBaseline;
import de.obvara.tools.collection.FilterIterator;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.dom.DOMTools;
import de.obvara.tools.string.StringTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dsig.XMLObject;
import javax.xml.crypto.dsig.dom.DOMSignContext;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XAdESSignatureContainerBuilderCallback implements
		IXMLSignatureContainerBuilderCallback {

	/**
	 * Suffix passed with the signature element id to DOMTools.createDerivedId to form the id of
	 * the SignedProperties element.
	 */
	private static final String SUFFIX_SIGNED_PROPERTIES = "signedProperties";

	/**
	 * Prefix that turns an element id into a same-document reference, for example sig1 becomes
	 * #sig1.
	 */
	private static final String HASHMARK = "#"; //$NON-NLS-1$

	/**
	 * Keeps registration order, which decides the order in which encoders of the same group write
	 * their properties; duplicates are allowed.
	 */
	private final List<IQualifyingPropertyEncoder> propertyProviders = new ArrayList<IQualifyingPropertyEncoder>();

	public XAdESSignatureContainerBuilderCallback() {
		super();
	}

	public void addPropertyProvider(IQualifyingPropertyEncoder provider) {
		propertyProviders.add(provider);
	}

	/**
	 * Runs once the signature element exists. XAdESBaseline supplies the QualifyingProperties
	 * element below it, and the unsigned encoders write beneath that element; nothing added here
	 * is covered by a reference.
	 */
	@Override
	public void afterSign(XMLSignatureContainerBuilder builder,
			DOMSignContext context, Element signatureElement)
			throws MarshalException {
		Supplier<Element> qualifyingPropertiesSupplier = XAdESBaseline
				.getQualifyingPropertiesSupplier(() -> {
					return signatureElement;
				});
		marshalUnsignedProperties(builder, context, qualifyingPropertiesSupplier);
	}

	/**
	 * Binds the XAdES namespace to the prefix already declared at the signing parent, or to
	 * xades132 if there is none. This happens before any properties are built, so the XAdES
	 * elements created afterwards pick up the same prefix from the context.
	 */
	@Override
	public void beforeSign(XMLSignatureContainerBuilder builder,
			DOMSignContext context) throws MarshalException {
		String dsPrefix = context.getParent().lookupPrefix("http://uri.etsi.org/01903/v1.3.2#");
		context.putNamespacePrefix("http://uri.etsi.org/01903/v1.3.2#",
				dsPrefix == null ? "xades132" : dsPrefix);
		marshallQualifyingProperties(builder, context, context.getParent()
				.getOwnerDocument());
	}

	/**
	 * Returns a copy, so callers and the filters below work on a snapshot that later add or remove
	 * calls do not change.
	 */
	public List<IQualifyingPropertyEncoder> getPropertyProviders() {
		return new ArrayList<IQualifyingPropertyEncoder>(propertyProviders);
	}

	/**
	 * Each of the four filters keeps one combination of the two flags. Signed without signature
	 * goes here, signed with signature goes to SignedSignatureProperties, neither flag goes to
	 * unsigned data object properties, and signature without signed goes to unsigned signature
	 * properties. Every encoder therefore lands in exactly one group.
	 */
	public List<IQualifyingPropertyEncoder> getSignedDataObjectPropertyProviders() {
		return ListTools
				.toList(new FilterIterator<IQualifyingPropertyEncoder>(
						getPropertyProviders().iterator()) {

					@Override
					protected boolean accept(IQualifyingPropertyEncoder element) {
						return element.isSignedProperty()
								&& !element.isSignatureProperty();
					}
				});
	}

	public List<IQualifyingPropertyEncoder> getSignedSignaturePropertyProviders() {
		return ListTools
				.toList(new FilterIterator<IQualifyingPropertyEncoder>(
						getPropertyProviders().iterator()) {

					@Override
					protected boolean accept(IQualifyingPropertyEncoder element) {
						return element.isSignedProperty()
								&& element.isSignatureProperty();
					}
				});
	}

	public List<IQualifyingPropertyEncoder> getUnsignedDataObjectPropertyProviders() {
		return ListTools
				.toList(new FilterIterator<IQualifyingPropertyEncoder>(
						getPropertyProviders().iterator()) {

					@Override
					protected boolean accept(IQualifyingPropertyEncoder element) {
						return !element.isSignedProperty()
								&& !element.isSignatureProperty();
					}
				});
	}

	public List<IQualifyingPropertyEncoder> getUnsignedSignaturePropertyProviders() {
		return ListTools
				.toList(new FilterIterator<IQualifyingPropertyEncoder>(
						getPropertyProviders().iterator()) {

					@Override
					protected boolean accept(IQualifyingPropertyEncoder element) {
						return !element.isSignedProperty()
								&& element.isSignatureProperty();
					}
				});
	}

	/**
	 * Builds the QualifyingProperties element and fills its signed part. It then places the
	 * element as the content of a new ds:Object on the builder. Finally it registers a reference
	 * to the SignedProperties id, typed as XAdES signed properties and canonicalised with
	 * exclusive C14N.
	 */
	protected Node marshallQualifyingProperties(
			XMLSignatureContainerBuilder builder, DOMSignContext context,
			Document document) throws MarshalException {
		Element qualifyingProperties = DOMTools.createElement(document,
				"http://uri.etsi.org/01903/v1.3.2#",
				context.getNamespacePrefix("http://uri.etsi.org/01903/v1.3.2#", "xades132"),
				"QualifyingProperties");
		// Target is set only when the signature has a non-empty id, for example id sig1 gives
		// Target="#sig1"; without an id the attribute is omitted.
		if (!StringTools.isEmpty(builder.getSignatureElementId())) {
			String targetId = HASHMARK + builder.getSignatureElementId();
			qualifyingProperties.setAttribute("Target", targetId);
		}
		// The derived id is used both for the SignedProperties element and for the reference URI
		// below, so the two must stay in step.
		String signedPropertiesId = DOMTools.createDerivedId(
				builder.getSignatureElementId(),
				SUFFIX_SIGNED_PROPERTIES);

		marshalSignedProperties(builder, context, () -> {
			return qualifyingProperties;
		}, signedPropertiesId);

		// wrap the qualifying properties as content of an XML object
		List<XMLStructure> content = Collections
				.singletonList((XMLStructure) new DOMStructure(
						qualifyingProperties));

		XMLObject xadesObject = builder.getSignatureFactory().newXMLObject(
				content, null, null, null);
		// add it to the signature
		builder.addXMLObject(xadesObject);
		// sign the properties
		XMLSignatureTarget target = new XMLSignatureTarget(HASHMARK
				+ signedPropertiesId);
		target.setType("http://uri.etsi.org/01903#SignedProperties");
		target.addTransformation(new ExclusiveCanonicalXMLTransformation());
		builder.addSignatureTarget(target);

		return qualifyingProperties;
	}

	/**
	 * Asks XAdESBaseline for a SignedProperties supplier carrying the given id. Every signed
	 * signature encoder then receives a supplier for SignedSignatureProperties, and after them
	 * every signed data object encoder receives one for SignedDataObjectProperties.
	 */
	protected void marshalSignedProperties(
			XMLSignatureContainerBuilder builder, DOMSignContext context,
			Supplier<Element> parentSupplier, String signedPropertiesId)
			throws MarshalException {
		Supplier<Element> signedPropertiesSupplier = XAdESBaseline
				.getSignedPropertiesSupplier(parentSupplier,
						signedPropertiesId);

		Supplier<Element> signedSignaturePropertiesSupplier = XAdESBaseline
				.getSignedSignaturePropertiesSupplier(signedPropertiesSupplier,
						null);
		for (IQualifyingPropertyEncoder provider : getSignedSignaturePropertyProviders()) {
			provider.marshal(builder.getSignatureFactory(), context,
					signedSignaturePropertiesSupplier);
		}

		Supplier<Element> signedDataObjectPropertiesSupplier = XAdESBaseline
				.getSignedDataObjectPropertiesSupplier(signedPropertiesSupplier,
						null);
		for (IQualifyingPropertyEncoder provider : getSignedDataObjectPropertyProviders()) {
			provider.marshal(builder.getSignatureFactory(), context,
					signedDataObjectPropertiesSupplier);
		}
	}

	/**
	 * Same pattern for the unsigned branch: UnsignedSignatureProperties encoders run first, then
	 * UnsignedDataObjectProperties encoders, and none of the containers is given an id.
	 */
	protected void marshalUnsignedProperties(
			XMLSignatureContainerBuilder builder, DOMSignContext context, Supplier<Element> parentSupplier)
			throws MarshalException {
		Supplier<Element> unsignedPropertiesSupplier = XAdESBaseline
				.getUnsignedPropertiesSupplier(parentSupplier,
						null);

		Supplier<Element> unsignedSignaturePropertiesSupplier = XAdESBaseline
				.getUnsignedSignaturePropertiesSupplier(unsignedPropertiesSupplier,
						null);
		for (IQualifyingPropertyEncoder provider : getUnsignedSignaturePropertyProviders()) {
			provider.marshal(builder.getSignatureFactory(), context,
					unsignedSignaturePropertiesSupplier);
		}

		Supplier<Element> unsignedDataObjectPropertiesSupplier = XAdESBaseline
				.getUnsignedDataObjectPropertiesSupplier(unsignedPropertiesSupplier,
						null);
		for (IQualifyingPropertyEncoder provider : getUnsignedDataObjectPropertyProviders()) {
			provider.marshal(builder.getSignatureFactory(), context,
					unsignedDataObjectPropertiesSupplier);
		}
	}

	/**
	 * Removes the first registered provider that equals the argument, so later signings no longer
	 * use it.
	 */
	public void removePropertyProvider(IQualifyingPropertyEncoder provider) {
		propertyProviders.remove(provider);
	}

}
