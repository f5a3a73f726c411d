/*
 * Signs a binary document read from an ILocator, either embedded as base64 text in a ds:Object or
 * referenced externally by a URI built from the locator's name. createReference picks the path
 * from the embed flag and records the chosen URI in uriString. The class can also serve as a
 * URIDereferencer: when that external URI is resolved, dereference streams the locator's content,
 * and any other URI gets null so another dereferencer can handle it. dereference can match only
 * after createReference has run, because uriString is set there.
 */
package de.obvara.security.method.xml.signature;

import de.obvara.tools.encoding.Base64;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;
import de.obvara.tools.string.StringTools;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.GeneralSecurityException;
import java.util.Collections;

import javax.xml.crypto.Data;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.URIReference;
import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLObject;
import javax.xml.crypto.dsig.dom.DOMSignContext;

import org.apache.jcp.xml.dsig.internal.dom.ApacheOctetStreamData;
import org.apache.jcp.xml.dsig.internal.dom.StupidCopyOfUtils;
import org.apache.xml.security.signature.XMLSignatureInput;
import org.w3c.dom.Node;

/**
 * Use a {@link ILocator} to dereference additional document data.
 * <p>
 * A document is either referenced (using URI and fragment) or enveloped
 * (base64-encoded) in the XML signature.
 */
public class BinaryDocumentTarget extends AbstractSignatureTarget implements URIDereferencer {

	private ILocator locator;

	/**
	 * False after construction; when true createReference embeds the data, otherwise it refers to
	 * it externally.
	 */
	private boolean embed;

	private String mimeType;

	/**
	 * Set by createReference: "#" plus the new object id when embedded, or the encoded locator
	 * name otherwise; null before then.
	 */
	private String uriString;

	public BinaryDocumentTarget(ILocator locator) {
		super();
		this.locator = locator;
		embed = false;
	}

	protected Reference createEmbeddedReference(XMLSignatureContainerBuilder xmlSigner)
			throws GeneralSecurityException {
		String embededData = null;
		try {
			// Reads the whole document into memory before encoding it; an IOException is rethrown
			// as GeneralSecurityException.
			byte[] bytes = StreamTools.getBytes(getLocator().getInputStream());
			embededData = new String(Base64.encode(bytes));
		} catch (IOException e) {
			throw new GeneralSecurityException(e.getLocalizedMessage(), e);
		}
		Node text = xmlSigner.getDocument().createTextNode(embededData);
		XMLStructure content = new DOMStructure(text);
		String id = xmlSigner.getNextUniqueId();
		XMLObject obj = xmlSigner.getSignatureFactory().newXMLObject(Collections.singletonList(content),
				id, mimeType, "http://www.w3.org/2000/09/xmldsig#base64");
		xmlSigner.addXMLObject(obj);
		// The "#id" reference points at the ds:Object just added, uses the Object type URI as its
		// type and gives no transforms.
		uriString = "#" + id;

		return xmlSigner.getSignatureFactory().newReference(uriString, getDigestMethod(xmlSigner),
				null, "http://www.w3.org/2000/09/xmldsig#Object", null);
	}

	protected Reference createExternalReference(XMLSignatureContainerBuilder xmlSigner)
			throws GeneralSecurityException {
		try {
			// The locator name becomes a relative URI reference, for example "my file.pdf" becomes
			// "my%20file.pdf". dereference compares incoming URIs against this encoded form.
			uriString = getLocator().getName();
			uriString = new URI(null, null, uriString, null).toString();
			Reference ref = xmlSigner.getSignatureFactory().newReference(uriString,
					getDigestMethod(xmlSigner));
			return ref;
		} catch (URISyntaxException e) {
			throw new GeneralSecurityException(e.getLocalizedMessage(), e);
		}
	}

	@Override
	public Reference createReference(XMLSignatureContainerBuilder xmlSigner, DOMSignContext signCtx)
			throws GeneralSecurityException {
		if (isEmbed()) {
			return createEmbeddedReference(xmlSigner);
		} else {
			return createExternalReference(xmlSigner);
		}
	}

	@Override
	public Data dereference(URIReference uriReference, XMLCryptoContext context)
			throws URIReferenceException {
		// Matches only in external mode, only once uriString is non-empty and only when it equals
		// the requested URI exactly.
		if ((!isEmbed()) && (!StringTools.isEmpty(getUriString())
				&& getUriString().equals(uriReference.getURI()))) {
			try {
				XMLSignatureInput input = new XMLSignatureInput(
						getLocator().getInputStream());
				// The input takes the secure-validation setting from the context and the requested
				// URI as its source.
				input.setSecureValidation(StupidCopyOfUtils.secureValidation(context));
				input.setSourceURI(uriReference.getURI());
				ApacheOctetStreamData data = new ApacheOctetStreamData(input);
				return data;
			} catch (Exception e) {
				throw new URIReferenceException(e);
			}
		}
		// we only take care of external references; let the system do its work
		// (inefficient!)
		return null;
	}

	public ILocator getLocator() {
		return locator;
	}

	public String getMimeType() {
		return mimeType;
	}

	public String getUriString() {
		return uriString;
	}

	public boolean isEmbed() {
		return embed;
	}

	/**
	 * Embed our signature target in the XML signature rather then generating a
	 * URI for it.
	 * 
	 * @param embed
	 */
	public void setEmbed(boolean embed) {
		this.embed = embed;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

}
