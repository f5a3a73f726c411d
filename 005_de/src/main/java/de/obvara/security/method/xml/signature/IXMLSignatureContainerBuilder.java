package de.obvara.security.method.xml.signature;

import de.obvara.security.method.common.signature.ISignatureContainerBuilder;
import de.obvara.tools.conversation.IConversation;

import java.security.NoSuchAlgorithmException;

import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.DigestMethod;

import org.w3c.dom.Document;

/**
 * Builder contract for XML signatures. The ARG_* constants are keys read from creation args.
 */
public interface IXMLSignatureContainerBuilder extends ISignatureContainerBuilder {

	/**
	 * Passed value should be a {@link java.util.Map} of strings. A valid
	 * namespace URI should be mapped to a corresponding prefix.
	 * <code>null</code> is a valid key for the default namespace (prefix is
	 * the empty string). An invalid namespace prefix should go undetected in
	 * the XML file.
	 * <p>
	 * Only needed if the XPath language is used for parent lookup.
	 */
	public static final String ARG_NAMESPACES = "namespaces";

	/**
	 * Args key for how a missing parent node is created, read via
	 * XMLSignerTools.getParentNodeCreate.
	 */
	public static final String ARG_PARENTNODECREATE = "parentNodeCreate";

	/**
	 * Args key for locating the parent node of the signature.
	 */
	public static final String ARG_PARENTNODELOOKUP = "parentNodeLookup";

	/**
	 * Args key for the id given to the generated signature element.
	 */
	public static final String ARG_SIGNATUREELEMENTID = "signatureElementId";

	/**
	 * Args key for the base URI applied to the builder.
	 */
	public static final String ARG_BASEURI = "baseUri";

	/**
	 * Create a ETSI_119_132 compliant signature.
	 */
	public static final String ARG_ETSI_119_132 = "etsi_119132";

	/**
	 * Add an further signature target to this XMLSigner.
	 * 
	 * @param target
	 */
	public void addSignatureTarget(ISignatureTarget target);

	/**
	 * @return The current {@link XMLCryptoContext}
	 */
	public XMLCryptoContext getCryptoContext();

	/**
	 * Maps a digest algorithm OID to a DigestMethod. Throws NoSuchAlgorithmException if it cannot.
	 */
	public DigestMethod getDigestMethod(String algorithmOID)
			throws NoSuchAlgorithmException;

	/**
	 * Overwrite the id of the generated <code>&lt;ds:Signature&gt;</code>
	 * element.
	 * 
	 * @param signatureElementId
	 */
	public void setSignatureElementId(String signatureElementId);

	/**
	 * Create a signature for <code>doc</code>
	 * 
	 * @param doc
	 *            The XML document to be signed. This document should be
	 *            already filled with all needed data.
	 * @return a {@link IConversation} to control the underlying signature
	 *         operation
	 */
	public IConversation<XMLSignatureContainer> sign(Document doc);

}
