package de.obvara.security.method.xml.signature;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dsig.dom.DOMSignContext;

import org.w3c.dom.Element;

/**
 * A callback interface allowing modifications during the xml sign process.
 * 
 */
public interface IXMLSignatureContainerBuilderCallback {

	/**
	 * Counterpart of beforeSign. Receives the generated signature element along with the builder
	 * and context.
	 */
	void afterSign(XMLSignatureContainerBuilder builder, DOMSignContext signCtx,
			Element signatureElem) throws MarshalException;

	/**
	 * Called by the signer before the signature is created.
	 * 
	 * @param builder
	 *            the builder instance
	 * @param signCtx
	 *            the current DOM sign context
	 * @throws MarshalException
	 */
	void beforeSign(XMLSignatureContainerBuilder builder, DOMSignContext signCtx)
			throws MarshalException;

}
