/*
 * Signs a DOM element by wrapping it in a ds:Object inside the signature and referencing that
 * object as "#" plus a new id. The object carries the given MIME type and no encoding. The digest
 * method comes from the inherited digest OID.
 */
package de.obvara.security.method.xml.signature;

import java.security.GeneralSecurityException;
import java.util.Collections;

import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLObject;
import javax.xml.crypto.dsig.dom.DOMSignContext;

import org.w3c.dom.Element;

public class EnvelopingSignatureTarget extends AbstractSignatureTarget {

	private Element element;

	private String mimeType;

	/**
	 * Create a new {@link EnvelopingSignatureTarget} embedding a
	 * {@link Element}.
	 * 
	 * @param element
	 *            the embedded element
	 * @param mimeType
	 *            the mimeType of the embedded element (for ComplexType or
	 *            SimpleType)
	 */
	public EnvelopingSignatureTarget(Element element, String mimeType) {
		super();
		this.element = element;
		this.mimeType = mimeType;
	}

	@Override
	public Reference createReference(XMLSignatureContainerBuilder xmlSigner, DOMSignContext signCtx)
			throws GeneralSecurityException {
		XMLStructure content = new DOMStructure(element);
		// The id comes from the builder so the "#id" fragment resolves within the document; the
		// object is added to the builder before the reference that points at it is returned.
		String id = xmlSigner.getNextUniqueId();
		XMLObject obj = xmlSigner.getSignatureFactory().newXMLObject(Collections.singletonList(content), id,
				mimeType, null);
		xmlSigner.addXMLObject(obj);
		DigestMethod dm = getDigestMethod(xmlSigner);
		Reference ref = xmlSigner.getSignatureFactory().newReference("#" + id, dm);
		return ref;
	}

}
