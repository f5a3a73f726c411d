/*
 * Writes an XAdES 1.3.2 SignaturePolicyIdentifier element for one policy reference. The
 * reference's runtime type decides between an explicit SignaturePolicyId and an empty
 * SignaturePolicyImplied. For an explicit policy, the policy document is looked up from its id and
 * digested with the configurable algorithm, which is SHA-256 unless changed. The digest is checked
 * against one the caller supplied, if any, and written along with the OID and any qualifiers.
 * Lookup, digest and mismatch failures reach the caller of marshal as MarshalException.
 */
package de.obvara.security.method.xml.attribute.encoder;

import de.obvara.security.method.xml.common.XAdESMarshaller;
import de.obvara.security.method.xml.common.XMLDSigMarshaller;
import de.obvara.security.signature.policy.IImpliedPolicy;
import de.obvara.security.signature.policy.IPolicy;
import de.obvara.security.signature.policy.IPolicyId;
import de.obvara.security.signature.policy.IPolicyReference;
import de.obvara.security.signature.policy.IQualifier;
import de.obvara.security.signature.policy.PolicyTools;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.dom.DOMTools;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.function.Supplier;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.XMLSignatureFactory;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SignaturePolicyIdentifierEncoder extends SignedPropertyEncoder {
	/**
	 * This name is passed to DigestTools.createDigester. An unknown name only shows up when
	 * marshal runs, as an IOException that is turned into a MarshalException.
	 */
	private String digestAlgorithm = "SHA-256";
	private IPolicyReference policyReference;

	public SignaturePolicyIdentifierEncoder(IPolicyReference policyReference) {
		this.policyReference = policyReference;
	}

	/**
	 * Digests the bytes returned by policy.getEncoded() with the algorithm from
	 * getDigestAlgorithm. A missing algorithm is reported as IOException, which
	 * createSignaturePolicyIdElement converts to MarshalException.
	 */
	protected IDigest calculateDigest(IPolicy policy) throws IOException {
		byte[] digestInput = null;
		if ("xml".equals(policy.getEncoding())) {
			// cast to xml document
			// apply correct c14n
		}
		if (digestInput == null) {
			digestInput = policy.getEncoded();
		}
		IDigester digester;
		try {
			digester = DigestTools.createDigester(getDigestAlgorithm());
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
		IDigest digest = digester.digest(digestInput);
		return digest;
	}

	/**
	 * Children are appended as SigPolicyId, then SigPolicyHash, then SigPolicyQualifiers if any
	 * qualifiers exist, which is the order the XAdES schema expects. SigPolicyHash is attached
	 * before its digest is known and is filled last.
	 */
	protected Element createSignaturePolicyIdElement(XMLCryptoContext context, Node parent, IPolicyId policyId)
			throws DOMException, MarshalException {
		Element eSignaturePolicyId = DOMTools.createChild(parent,
				"http://uri.etsi.org/01903/v1.3.2#", context.getNamespacePrefix("http://uri.etsi.org/01903/v1.3.2#", "xades132"),
				"SignaturePolicyId");
		Element eSigPolicyId = DOMTools.createChild(eSignaturePolicyId,
				"http://uri.etsi.org/01903/v1.3.2#", context.getNamespacePrefix("http://uri.etsi.org/01903/v1.3.2#", "xades132"),
				"SigPolicyId");
		XAdESMarshaller.get().marshalObjectIdentifierType(context, eSigPolicyId, policyId.getOID());

		Element eSigPolicyHash = DOMTools.createChild(eSignaturePolicyId,
				"http://uri.etsi.org/01903/v1.3.2#", context.getNamespacePrefix("http://uri.etsi.org/01903/v1.3.2#", "xades132"),
				"SigPolicyHash");

		// If the lookup returns null, marshalling stops with a MarshalException. By then
		// SigPolicyId and an empty SigPolicyHash are already attached.
		IPolicy policy = PolicyTools.lookupPolicy(policyId);
		if (policy == null) {
			throw new MarshalException("Policy not avalable.");
		}

		IDigest digest;
		try {
			digest = calculateDigest(policy);
		} catch (IOException e) {
			throw new MarshalException(e);
		}
		// A caller-supplied digest is optional; when present it must equal the computed one. For
		// example, a reference carrying the digest of a different policy document fails here, and
		// the message shows both values.
		if (policyId.getDigest() != null && !policyId.getDigest().equals(digest)) {
			throw new MarshalException(
					"Calculated hash value does not match the externally passed hash value. Expected:"
							+ policyId.getDigest() + ", calculated: " + digest);
		}
		XMLDSigMarshaller.get().marshalDigestAlgAndValue(context, eSigPolicyHash, digest);
		// The SigPolicyQualifiers container is created only when there is at least one qualifier,
		// so no empty container is written.
		if (!policyId.getQualifiers().isEmpty()) {
			Element eSigPolicyQualifiers = DOMTools.createChild(eSignaturePolicyId,
					"http://uri.etsi.org/01903/v1.3.2#",
					context.getNamespacePrefix("http://uri.etsi.org/01903/v1.3.2#", "xades132"), "SigPolicyQualifiers");
			for (IQualifier qualifier : policyId.getQualifiers()) {
				Element eSigPolicyQualifier = DOMTools.createChild(eSigPolicyQualifiers,
						"http://uri.etsi.org/01903/v1.3.2#",
						context.getNamespacePrefix("http://uri.etsi.org/01903/v1.3.2#", "xades132"), "SigPolicyQualifier");
				XMLDSigMarshaller.get().marshalQualifier(context, eSigPolicyQualifier, qualifier);
			}
		}
		return eSignaturePolicyId;
	}

	protected Element createSignaturePolicyIdentifierElement(XMLCryptoContext context, Supplier<Element> parentFactory,
			IPolicyReference policyReference) throws DOMException, MarshalException {
		Element eSignaturePolicyIdentifier = DOMTools.createChild(parentFactory.get(),
				"http://uri.etsi.org/01903/v1.3.2#", context.getNamespacePrefix("http://uri.etsi.org/01903/v1.3.2#", "xades132"),
				"SignaturePolicyIdentifier");
		// A null reference fails both instanceof tests and ends in the unsupported-type
		// MarshalException, as does any other implementation. The SignaturePolicyIdentifier
		// element is already attached by then.
		if (policyReference instanceof IPolicyId) {
			createSignaturePolicyIdElement(context, eSignaturePolicyIdentifier, (IPolicyId) policyReference);
		} else if (policyReference instanceof IImpliedPolicy) {
			createSignaturePolicyImpliedElement(context, eSignaturePolicyIdentifier, (IImpliedPolicy) policyReference);
		} else {
			throw new MarshalException("Unsupported policy reference type");
		}
		return eSignaturePolicyIdentifier;
	}

	protected Element createSignaturePolicyImpliedElement(XMLCryptoContext context, Node parent, IImpliedPolicy impliedPolicy) throws DOMException {
		Element eSignaturePolicyImplied = DOMTools.createChild(parent, 
				"http://uri.etsi.org/01903/v1.3.2#", context.getNamespacePrefix("http://uri.etsi.org/01903/v1.3.2#", "xades132"),
				"SignaturePolicyImplied");
		// no further nodes
		return eSignaturePolicyImplied;
	}

	/**
	 * @return the digestAlgorithm
	 */
	public String getDigestAlgorithm() {
		return digestAlgorithm;
	}

	/**
	 * @return the policyReference
	 */
	public IPolicyReference getPolicyReference() {
		return policyReference;
	}

	@Override
	public boolean isSignatureProperty() {
		return true;
	}

	@Override
	public void marshal(XMLSignatureFactory xmlSignatureFactory, XMLCryptoContext context,
			Supplier<Element> parentFactory) throws MarshalException {
		createSignaturePolicyIdentifierElement(context, parentFactory, getPolicyReference());
	}

	/**
	 * @param digestAlgorithm the digestAlgorithm to set
	 */
	public void setDigestAlgorithm(String digestAlgorithm) {
		this.digestAlgorithm = digestAlgorithm;
	}



}
