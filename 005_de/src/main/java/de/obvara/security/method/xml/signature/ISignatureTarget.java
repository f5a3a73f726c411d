package de.obvara.security.method.xml.signature;

import java.security.GeneralSecurityException;

import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.dom.DOMSignContext;

/**
 * Create a {@link Reference} to something inside the XML document to be signed.
 * 
 */
public interface ISignatureTarget {

	/**
	 * Method is called internally to tell the signature target to register
	 * itself, if necessary, and respond with a reference that should be added
	 * to the SignatureReferences section.
	 * 
	 * @param xmlSigner
	 *            the signer creating the reference.
	 * @param signCtx
	 *            the current sign context
	 * @return Returns the generated reference.
	 */
	public Reference createReference(XMLSignatureContainerBuilder xmlSigner, DOMSignContext signCtx)
			throws GeneralSecurityException;

}
