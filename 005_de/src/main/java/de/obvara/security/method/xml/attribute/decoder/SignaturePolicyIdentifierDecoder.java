/*
 * Decodes a SignaturePolicyIdentifier element into a policy reference: either the shared
 * implied-policy marker or an explicit policy id. For an explicit policy, decodeSignaturePolicyId
 * reads the policy OID, the digest from SigPolicyHash and any qualifiers. It passes each of these
 * pieces to the shared XMLDSigMarshaller.
 */
package de.obvara.security.method.xml.attribute.decoder;

import de.obvara.security.method.xml.common.XMLDSigMarshaller;
import de.obvara.security.signature.attribute.ISignaturePolicyIdentifierAttribute;
import de.obvara.security.signature.attribute.impl.SignaturePolicyIdentifierAttribute;
import de.obvara.security.signature.policy.IPolicyId;
import de.obvara.security.signature.policy.IPolicyReference;
import de.obvara.security.signature.policy.IQualifier;
import de.obvara.security.signature.policy.ImpliedPolicy;
import de.obvara.security.signature.policy.PolicyId;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.dom.DOMTools;

import java.io.IOException;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Decoder for {@link ISignaturePolicyIdentifierAttribute} elements / attributes.
 * 
 */
public class SignaturePolicyIdentifierDecoder extends SingleValueXMLAttributeDecoder {

	private static final String NODE_PATH = "SignedProperties/SignedSignatureProperties/SignaturePolicyIdentifier";

	@Override
	protected ISignaturePolicyIdentifierAttribute decodeAttribute(Element eSignaturePolicyIdentifier)
			throws IOException {
		IPolicyReference policyRef = null;

		Element eSignaturePolicyImplied = DOMTools.getElementFirst(eSignaturePolicyIdentifier,
				"SignaturePolicyImplied");
		// SignaturePolicyImplied takes precedence. When it is present, any SignaturePolicyId
		// sibling is not read. When it is absent, a SignaturePolicyId child is expected.
		if (eSignaturePolicyImplied == null) {
			Element eSignaturePolicyId = DOMTools.getElementFirst(eSignaturePolicyIdentifier, "SignaturePolicyId");
			policyRef = decodeSignaturePolicyId(eSignaturePolicyId);
		} else {
			// The single ImpliedPolicy.INSTANCE stands for every implied policy, and nothing else
			// is read from the element.
			policyRef = ImpliedPolicy.INSTANCE;
		}
		return new SignaturePolicyIdentifierAttribute(policyRef);
	}

	/**
	 * Builds the PolicyId in a fixed order. It takes the OID from SigPolicyId, then the digest
	 * algorithm and value from SigPolicyHash, then the qualifiers if any are present.
	 */
	protected IPolicyId decodeSignaturePolicyId(Element eSignaturePolicyId) throws IOException {
		Element eSigPolicyId = DOMTools.getElementFirst(eSignaturePolicyId, "SigPolicyId");
		String policyOid = XMLDSigMarshaller.get().decodeObjectIdentifier(eSigPolicyId);
		PolicyId policyId = new PolicyId(policyOid);

		Element eSigPolicyHash = DOMTools.getElementFirst(eSignaturePolicyId, "SigPolicyHash");
		IDigest digest = XMLDSigMarshaller.get().decodeDigestAlgAndValue(eSigPolicyHash);
		policyId.setDigest(digest);

		Element eSigPolicyQualifiers = DOMTools.getElementFirst(eSignaturePolicyId, "SigPolicyQualifiers");
		// SigPolicyQualifiers is optional, and without it the PolicyId has no qualifiers. When it
		// is present, each SigPolicyQualifier is decoded and added in document order.
		if (eSigPolicyQualifiers != null) {
			List<Element> eSigPolicyQualifierList = DOMTools.getElements(eSigPolicyQualifiers, "SigPolicyQualifier");
			for (Element eSigPolicyQualifier : eSigPolicyQualifierList) {
				IQualifier qualifier = XMLDSigMarshaller.get().decodeQualifier(eSigPolicyQualifier);
				policyId.addQualifier(qualifier);
			}
		}
		return policyId;
	}

	@Override
	public String getNodePath() {
		return NODE_PATH;
	}

	@Override
	public String getOID() {
		return "1.2.840.113549.1.9.16.2.15";
	}

}
