/*
 * Gives a read-only view of one XML signature element held by an XMLSignatureContainer. On first
 * use it parses the DOM element into a javax.xml.crypto XMLSignature using a secure-validation
 * context, and it caches the result. Most getters build on that parsed object. The certificate
 * chain comes from KeyInfo: its first entry is the signer and the rest are additional
 * certificates. Qualifying properties are found through a SignedInfo reference that points at a
 * SignedProperties element, and they supply the signed and unsigned attribute maps. The signing
 * time comes from those attributes, or else from a surrounding WS-Security timestamp.
 */
package de.obvara.security.method.xml.signature;

import de.obvara.security.algorithm.common.AlgorithmSpec;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.app.validation.ISignatureContainerEntryDefaultStateFactory;
import de.obvara.security.app.validation.ISignatureContainerEntryExtender;
import de.obvara.security.app.validation.ISignatureEntryValidator;
import de.obvara.security.app.validation.common.SignatureEntryDefaultStateFactory;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.method.xml.common.XMLDSigTools;
import de.obvara.security.method.xml.validation.XMLSignatureEntryValidator;
import de.obvara.security.method.xml.validation.XMLValidationDataExtender;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.signature.attribute.EmptyAttributeMap;
import de.obvara.security.signature.attribute.IAttributeMap;
import de.obvara.security.signature.attribute.ISigningTimeAttribute;
import de.obvara.tools.adapter.IAdapterSupport;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.string.StringTools;

import jakarta.xml.bind.DatatypeConverter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;

import org.apache.jcp.xml.dsig.internal.dom.Utils;
import org.apache.xml.security.c14n.CanonicalizationException;
import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.utils.IdResolver;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLSignatureEntry implements ISignatureEntry, IAdapterSupport {
	/**
	 * Reference Type values that mark a reference as pointing at SignedProperties; either one lets
	 * getSignedPropertiesElement accept the target element without checking its name.
	 */
	public static final String REFERENCE_TYPE_SIGNED_PROPERTIES_132 = "http://uri.etsi.org/01903/v1.3.2#SignedProperties";

	public static final String REFERENCE_TYPE_SIGNED_PROPERTIES = "http://uri.etsi.org/01903#SignedProperties";

	private static final Logger Log = LoggerFactory.getLogger(XMLSignatureEntry.class);

	/**
	 * Per-entry attribute store behind getAttribute, setAttribute and removeAttribute; it is
	 * separate from the signature's own signed and unsigned attributes.
	 */
	private final IAttributeSupport attributeSupport = new AttributeMap();

	private final XMLSignatureContainer signatureContainer;

	private final Element signatureElement;

	/**
	 * Null means not looked up yet; Optional.empty() means looked up and none were found, so the
	 * search runs only once.
	 */
	private Optional<QualifyingProperties> qualifyingProperties;

	/**
	 * Null until getCertificates first runs; after that it holds the result, even an empty list.
	 */
	private List<IX509PublicKeyCertificate> certificates;

	/**
	 * Stays null while unparsed or after a failed parse, so each later getXmlSignature call tries
	 * the unmarshal again.
	 */
	private XMLSignature xmlSignature;

	protected XMLSignatureEntry(XMLSignatureContainer container, Element signatureElement) {
		super();
		signatureContainer = container;
		this.signatureElement = signatureElement;
	}

	private Element basicGetSignedPropertiesElement(final Reference reference) {
		String uri = reference.getURI();
		// Only same-document URIs of the form "#id" can lead to SignedProperties; external URIs
		// and the empty whole-document URI give null.
		if (!Utils.sameDocumentURI(uri)) {
			return null;
		}
		String id = Utils.parseIdFromSameDocumentURI(uri);
		if (id == null) {
			return null;
		}
		// Looks the Id up in the document that owns the signature, so the SignedProperties element
		// may sit anywhere in that document.
		Element signedProperties = IdResolver.getElementById(signatureElement.getOwnerDocument(), id);
		if (signedProperties == null) {
			return null;
		}
		return signedProperties;
	}

	private boolean checkQualifyingPropertiesTarget(Element qualifyingProperties) {
		// Target must be "#" followed by this signature's Id. For example, a signature with Id
		// "sig1" needs Target="#sig1".
		String targetUri = qualifyingProperties.getAttribute("Target");
		// getAttribute returns an empty string for a missing attribute
		if (targetUri == null || targetUri.isEmpty()) {
			if (Log.isDebugEnabled()) {
				Log.debug("'Target' attribute is missing on <QualifyingProperties> element."); //$NON-NLS-1$
			}
			return false;
		}
		if (!Utils.sameDocumentURI(targetUri)) {
			if (Log.isDebugEnabled()) {
				Log.debug("'Target' attribute on <QualifyingProperties> element does not point to the same document."); //$NON-NLS-1$
			}
			return false;
		}
		String targetId = Utils.parseIdFromSameDocumentURI(targetUri);
		// When the signature has no Id, getSignatureId returns null, so equals fails and the
		// target is rejected.
		if (!targetId.equals(getSignatureId())) {
			if (Log.isDebugEnabled()) {
				Log.debug("'Target' attribute value on <QualifyingProperties> element refers to a different signature ID.");
			}
			return false;
		}
		return true;
	}

	public boolean containsManifests() {
		if (getXmlSignature() != null) {
			for (Reference reference : getXmlSignature().getSignedInfo().getReferences()) {
				// Returns true at the first SignedInfo reference whose Type is the XMLDSig
				// Manifest type; an unparsable signature counts as having none.
				if ("http://www.w3.org/2000/09/xmldsig#Manifest".equals(reference.getType())) {
					return true;
				}
			}
		}
		return false;
	}

	private DOMValidateContext createValidateContext() {
		// The key selector reads the X509Data in KeyInfo during validation, and the property turns
		// on the secure validation mode of the XML signature implementation.
		DOMValidateContext context = new DOMValidateContext(new X509DataKeySelector(), signatureElement);
		context.setProperty("org.jcp.xml.dsig.secureValidation", Boolean.TRUE);
		return context;
	}

	@Override
	public <T> T getAdapter(Class<T> type) {
		// Each call creates a new helper; any other requested type gives null.
		if (type == ISignatureEntryValidator.class) {
			return type.cast(new XMLSignatureEntryValidator());
		}
		if (type == ISignatureContainerEntryDefaultStateFactory.class) {
			return type.cast(new SignatureEntryDefaultStateFactory());
		}
		if (type == ISignatureContainerEntryExtender.class) {
			return type.cast(new XMLValidationDataExtender());
		}
		return null;
	}

	@Override
	public List<IX509PublicKeyCertificate> getAdditionalCertificates() {
		// Drops the signer at index 0 and copies the rest. For example, a chain of signer,
		// intermediate and root returns a new two-element list of intermediate and root.
		if (getCertificates().size() > 1) {
			return new ArrayList<IX509PublicKeyCertificate>(getCertificates().subList(1, getCertificates().size()));
		} else {
			return Collections.emptyList();
		}
	}

	/**
	 * See {@link IAttributeSupport#getAttribute(Object)}.
	 *
	 * @param key
	 * @return See {@link IAttributeSupport#getAttribute(Object)}.
	 */
	public final Object getAttribute(final Object key) {
		return attributeSupport.getAttribute(key);
	}

	public List<IX509PublicKeyCertificate> getCertificates() {
		if (certificates == null) {
			certificates = initCertificates();
		}
		return certificates;
	}

	@Override
	public String getContentType() {
		return null;
	}

	@Override
	public Date getCreationDate() {
		return getSigningTime();
	}

	@Override
	public AlgorithmSpec<DigestAlgorithm> getHashAlgorithmSpec() {
		// Derives the digest from the SignatureMethod algorithm; returns null when the name is
		// missing, the algorithm is unknown or it has no digest.
		String sigAlgo = getSignatureAlgorithmName();
		SignatureAlgorithm signatureAlgorithm;
		if (!StringTools.isEmpty(sigAlgo)) {
			signatureAlgorithm = XMLDSigTools.lookupSignatureAlgorithmByXMLName(sigAlgo);
			if (signatureAlgorithm != null) {
				DigestAlgorithm digestAlgorithm = signatureAlgorithm.getDigestAlgorithm();
				if (digestAlgorithm != null) {
					return new AlgorithmSpec<DigestAlgorithm>(digestAlgorithm);
				}
			}
		}
		return null;
	}

	public Object getImpl() {
		return getXmlSignature();
	}

	public String getLocation() {
		return null;
	}

	public Optional<QualifyingProperties> getQualifyingProperties() {
		if (qualifyingProperties == null) {
			qualifyingProperties = initQualifyingProperties();
		}
		return qualifyingProperties;
	}

	private Element getQualifyingPropertiesElement(final Reference reference) {
		final Element signedPropertiesElement = getSignedPropertiesElement(reference);
		if (signedPropertiesElement == null) {
			return null;
		}
		// SignedProperties is a child of the QualifyingProperties element
		return (Element) signedPropertiesElement.getParentNode();
	}

	public String getReason() {
		return null;
	}

	public String getSignatureAlgorithmName() {
		// Reads the raw DOM rather than the parsed signature, so this works even when
		// unmarshalling failed; the first SignatureMethod in document order is used.
		NodeList nodeList = getSignatureElement().getElementsByTagNameNS(XMLSignature.XMLNS, "SignatureMethod");
		if (nodeList.getLength() == 0) {
			return null;
		}
		Element signatureMethodElement = (Element) nodeList.item(0);
		String algorithm = signatureMethodElement.getAttribute("Algorithm");
		// getAttribute gives "" for a missing attribute, which is mapped to null here.
		return algorithm.isEmpty() ? null : algorithm;
	}

	@Override
	public AlgorithmSpec<SignatureAlgorithm> getSignatureAlgorithmSpec() {
		String algorithmName = getSignatureAlgorithmName();
		SignatureAlgorithm algorithm = XMLDSigTools.lookupSignatureAlgorithmByXMLName(algorithmName);
		return algorithm == null ? null : new AlgorithmSpec<SignatureAlgorithm>(algorithm);
	}

	@Override
	public XMLSignatureContainer getSignatureContainer() {
		return signatureContainer;
	}

	public Element getSignatureElement() {
		return signatureElement;
	}

	public byte[] getSignatureEncoded() {
		Element signatureValue = getSignatureValueElement();
		String text = signatureValue.getTextContent();
		// The MIME decoder skips line breaks and other characters outside the Base64 alphabet,
		// which often wrap a SignatureValue's text.
		return Base64.getMimeDecoder().decode(text);
	}

	public String getSignatureId() {
		if (getXmlSignature() != null) {
			return getXmlSignature().getId();
		}
		return null;
	}

	private Element getSignatureValueElement() {
		NodeList nodeList = signatureElement.getElementsByTagNameNS(XMLSignature.XMLNS, "SignatureValue");
		return (Element) nodeList.item(0);
	}

	@Override
	public IAttributeMap getSignedAttributes() {
		// Never returns null: without qualifying properties the shared empty map stands in.
		return getQualifyingProperties().<IAttributeMap>map(AttributesFilter.SignedProperties::new).orElse(EmptyAttributeMap.INSTANCE);
	}

	public IDigest getSignedContentDigest() {
		return null;
	}

	public ILocator getSignedDocument() {
		return null;
	}

	private Element getSignedPropertiesElement(final Reference reference) {
		Element element = basicGetSignedPropertiesElement(reference);
		if (element == null) {
			return null;
		}

		// Without a SignedProperties reference type, accept only a XAdES
		// 1.3.2 SignedProperties element
		if (!isReferenceTypeSignedProperties(reference.getType())) {
			// Only the XAdES 1.3.2 namespace is accepted here, so an element found through an
			// untyped reference must be a 1.3.2 SignedProperties element.
			if ("http://uri.etsi.org/01903/v1.3.2#".equals(element.getNamespaceURI()) && "SignedProperties".equals(element.getLocalName())) {
				return element;
			} else {
				// the reference does not point to the signed properties
				// element
				return null;
			}
		}
		return element;
	}

	@Override
	public IX509PublicKeyCertificate getSignerCertificate() {
		// The signer is taken to be the first certificate that the key selector returned.
		if (!getCertificates().isEmpty()) {
			return getCertificates().get(0);
		} else {
			return null;
		}
	}

	@Override
	public Date getSigningTime() {
		try {
			// The key is the identifier under which the signed attribute map keeps the signing
			// time; the value is cast to ISigningTimeAttribute.
			ISigningTimeAttribute signingTime = (ISigningTimeAttribute) getSignedAttributes().get("1.2.840.113549.1.9.5");
			if (signingTime != null) {
				return signingTime.getTime();
			}
		} catch (IOException e) {
			Log.error("failed parsing attribute 'SigningTime': {}", e.getLocalizedMessage(), e);
		}
		// Reached both when no signing time attribute exists and when reading it threw
		// IOException.
		return getWsuTimestamp();
	}

	/**
	 * Returns the input to the signature value timestamp, the canonicalized
	 * <tt>SignatureValue</tt> element.
	 *
	 * @return The input to the signature value timestamp, or null on failure.
	 */
	@Override
	public byte[] getTimestampInput() {
		try {
			Element signatureValue = getSignatureValueElement();
			XMLSignatureInput result = new XMLSignatureInput(signatureValue);
			// Only the SignatureValue element is turned into bytes, and comments are left out of
			// that output.
			result.setExcludeComments(true);
			return result.getBytes();
		} catch (IOException | CanonicalizationException e) {
			Log.error("failed parsing element 'SignatureValue': {}", e.getLocalizedMessage(), e);
			return null;
		}
	}

	@Override
	public IAttributeMap getUnsignedAttributes() {

		return getQualifyingProperties().<IAttributeMap>map(AttributesFilter.UnsignedProperties::new).orElse(EmptyAttributeMap.INSTANCE);
	}

	protected Date getWsuTimestamp() {
		// A signature whose parent is the Document itself cannot be inside a wsse:Security header,
		// so it has no timestamp.
		if (!(signatureElement.getParentNode() instanceof Element)) {
			return null;
		}
		// <wsse:Security xmlns:wsse=...>
		// <wsu:Timestamp wsu:Id=... xmlns:wsu=...>
		// <wsu:Created>...</wsu:Created>
		// <wsu:Expires>...</wsu:Expires>
		// </wsu:Timestamp>
		// <ds:Signature xmlns:ds=...> ...
		// </ds:Signature>
		// </wsse:Security>
		Element securityElement = (Element) signatureElement.getParentNode();
		// Searches all descendants of the parent, not just direct children, and uses the first
		// Timestamp and its first Created element.
		NodeList timestampElements = securityElement.getElementsByTagNameNS(
			"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd", "Timestamp");
		if (timestampElements.getLength() == 0) {
			return null;
		}
		Element timestampElement = (Element) timestampElements.item(0);
		NodeList createdElements = timestampElement.getElementsByTagNameNS(
			"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd", "Created");
		if (createdElements.getLength() == 0) {
			return null;
		}
		Element createdElement = (Element) createdElements.item(0);
		// The Created text is read as an XML Schema dateTime and converted to a Date.
		return DatatypeConverter.parseDateTime(createdElement.getTextContent()).getTime();
	}

	protected XMLSignature getXmlSignature() {
		if (xmlSignature == null) {
			DOMValidateContext validateContext = createValidateContext();
			try {
				// Uses the container's shared factory; the validate context supplies the signature
				// element and key selector that the parse needs.
				xmlSignature = XMLSignatureContainer.getXmlSignatureFactory().unmarshalXMLSignature(validateContext);
			} catch (MarshalException e) {
				Log.warn("Couldn't parse signature element: {}", e.getLocalizedMessage(), e);
			}
		}
		return xmlSignature;
	}

	public String getXPathToSignatureNode() {
		// Builds an absolute path from node names, prefixes included. For example, a Signature
		// with no Id inside Envelope/Header after one earlier Signature sibling gives
		// "/Envelope/Header/ds:Signature[2]".
		StringBuilder path = new StringBuilder("/"); //$NON-NLS-1$
		path.append(signatureElement.getNodeName());
		Node node = signatureElement;
		// walk all the way up to the document root node
		while ((node = node.getParentNode()) != signatureElement.getOwnerDocument()) {
			path.insert(0, node.getNodeName());
			path.insert(0, "/"); //$NON-NLS-1$
		}

		if (getSignatureId() != null) {
			// we have a signature Id
			path.append("[@Id=\"").append(getSignatureId()).append("\"]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} else {
			// we need to count the preceding Signature siblings
			int nodeIndex = 1;
			node = signatureElement;
			while ((node = node.getPreviousSibling()) != null) {
				// Text and other nodes without a local name do not match, so only earlier
				// signature elements raise the position, and the comparison ignores case.
				if ("signature".equalsIgnoreCase(node.getLocalName())) { //$NON-NLS-1$
					nodeIndex++;
				}
			}
			path.append("[").append(nodeIndex).append("]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return path.toString();
	}

	private List<IX509PublicKeyCertificate> initCertificates() {
		if (getXmlSignature() != null) {
			KeyInfo keyInfo = getXmlSignature().getKeyInfo();
			try {
				// A fresh selector reads the certificates out of KeyInfo; the result is cast to
				// the selector's chain result type to get the full list.
				KeySelectorResult keySelectorResult = new X509DataKeySelector().select(keyInfo, null, null, null);
				if (keySelectorResult != null) {
					return ((X509DataKeySelector.CertificateChainResult) keySelectorResult).getCertificates();
				}
			} catch (KeySelectorException e) {
				return Collections.emptyList();
			}
		}
		return Collections.emptyList();
	}

	private Optional<QualifyingProperties> initQualifyingProperties() {
		if (getXmlSignature() != null) {
			// find the reference to the SignedProperties
			List<?> references = getXmlSignature().getSignedInfo().getReferences();
			// The first reference that leads to a SignedProperties element decides the outcome: a
			// bad Target returns empty without trying later references.
			for (Object o : references) {
				Reference reference = (Reference) o;
				Element qualifyingProperties = getQualifyingPropertiesElement(reference);
				if (qualifyingProperties == null) {
					continue;
				}
				if (!checkQualifyingPropertiesTarget(qualifyingProperties)) {
					return Optional.empty();
				}
				// found the QualifyingProperties
				return Optional.of(new QualifyingProperties(qualifyingProperties));
			}
		}

		return Optional.empty();
	}

	private boolean isReferenceTypeSignedProperties(String type) {
		return REFERENCE_TYPE_SIGNED_PROPERTIES.equals(type) || REFERENCE_TYPE_SIGNED_PROPERTIES_132.equals(type);
	}

	/**
	 * See {@link IAttributeSupport#removeAttribute(Object)}.
	 *
	 * @param key
	 * @return See {@link IAttributeSupport#removeAttribute(Object)}.
	 */
	public final Object removeAttribute(final Object key) {
		return attributeSupport.removeAttribute(key);
	}

	/**
	 * See {@link IAttributeSupport#setAttribute(Object, Object)}.
	 *
	 * @param key
	 * @param o
	 * @return See {@link IAttributeSupport#setAttribute(Object, Object)}.
	 */
	public final Object setAttribute(final Object key, final Object o) {
		return attributeSupport.setAttribute(key, o);
	}
}
