/*
 * Builds the signature policy identifier attribute for a policy reference. An implied policy is
 * written as implied. A policy id is looked up, and its policy is hashed in calculateDigest. The
 * hash is checked against any hash defined inside the policy and any digest passed with the id,
 * then written out with its algorithm OID and the qualifiers. Hashing a DER policy overwrites the
 * instance's digest algorithm field, and later calls use the new value.
 */
package de.obvara.security.method.cms.attribute.encoder;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.SignerInfo;
import de.obvara.asn1.cms.attr.AttributeSignaturePolicyIdentifier;
import de.obvara.asn1.cms.attr.OtherHashAlgAndValue;
import de.obvara.asn1.cms.attr.SigPolicyQualifierInfo;
import de.obvara.asn1.cms.attr.SignaturePolicyId;
import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.asn1.policy.SignaturePolicy;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.method.cms.signature.ICMSSignatureContainerBuilder;
import de.obvara.security.signature.policy.IImpliedPolicy;
import de.obvara.security.signature.policy.IPolicy;
import de.obvara.security.signature.policy.IPolicyId;
import de.obvara.security.signature.policy.IPolicyReference;
import de.obvara.security.signature.policy.IQualifier;
import de.obvara.security.signature.policy.PolicyTools;
import de.obvara.security.signature.policy.asn1.ASN1SignaturePolicy;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.util.Arrays;

/**
 * Encode a {@link IPolicyReference} as an {@link Attribute}
 * 
 */
public class SignaturePolicyIdentifierEncoder implements IAttributeEncoder {
	private IPolicyReference policyReference;

	/**
	 * The digest algorithm to use in case the policy reference is required to be
	 * calculated.
	 */
	private String digestAlgorithm = "SHA-256";

	public SignaturePolicyIdentifierEncoder(IPolicyReference policyReference) {
		this.policyReference = policyReference;
	}

	/**
	 * Calculate the hash value for the given {@code policy}.
	 * 
	 * @throws IOException
	 */
	protected IDigest calculateDigest(IPolicy policy) throws IOException {
		/*
		 * Digest input is usually the encoded policy. If the encoding is
		 * 'der', the hash algorithm defined in the policy object is used and
		 * the calculated hash is checked against the internally defined hash
		 * value, if defined.
		 */
		byte[] digestInput = null;
		IDigest referenceDigest = null;

		// For DER policies the hash algorithm comes from the policy itself and replaces the
		// configured one; other encodings keep the configured algorithm and hash the whole
		// encoding.
		if ("der".equals(policy.getEncoding())) {
			SignaturePolicy asn1Policy = getASN1Policy(policy);
			String definedHashAlgId = asn1Policy.getSignPolicyHashAlg().getAlgorithm();
			this.digestAlgorithm = SignatureAlgorithm.getHashAlgorithmName(definedHashAlgId);
			byte[] definedHashValue = asn1Policy.getSignPolicyHash();
			if (definedHashValue != null) {
				// A hash stored inside the policy becomes the expected value, which is checked
				// after hashing.
				referenceDigest = DigestTools.createDigest(digestAlgorithm, definedHashValue);
			}

			/*
			 * The digest is calculated on the DER encoding of SignPolicyHashAlg
			 * followed by SignPolicyInfo.
			 */
			digestInput = Arrays.concatenate(asn1Policy.getSignPolicyHashAlg().getDEREncoded(),
					asn1Policy.getSignPolicyInfo().getDEREncoded());
		}

		// Only non-DER policies reach this fallback, because for DER policies the input is already
		// the concatenation; for example, a 15-byte algorithm encoding and a 200-byte info
		// encoding give a 215-byte input.
		if (digestInput == null) {
			digestInput = policy.getEncoded();
		}

		IDigester digester;
		try {
			digester = DigestTools.createDigester(getDigestAlgorithm());
		} catch (NoSuchAlgorithmException e) {
			// An unknown algorithm name, whether configured or mapped from the policy, surfaces as
			// an IOException.
			throw new IOException(e);
		}
		IDigest digest = digester.digest(digestInput);

		// check digest value
		if (referenceDigest != null) {
			if (!referenceDigest.equals(digest)) {
				throw new IOException("Calculated hash value does not match the policy-internally defined hash value. Expected:"
						+ referenceDigest + ", calculated: " + digest);
			}
		}
		return digest;
	}

	/**
	 * Create an ASN1 {@link SignaturePolicyId} (object identifier and value)
	 * from an {@link IPolicyId}.
	 * 
	 * @throws IOException
	 */
	protected SignaturePolicyId createSignaturePolicyId(IPolicyId policyId) throws IOException {
		SignaturePolicyId signaturePolicyId = SignaturePolicyId.FACTORY.createNew();
		signaturePolicyId.setSigPolicyId(policyId.getOID());
		// The policy must be resolvable from the id; when the lookup finds nothing, no attribute
		// is produced.
		IPolicy policy = PolicyTools.lookupPolicy(policyId);
		if (policy == null) {
			throw new IOException("Policy not available.");
		}
		IDigest digest = calculateDigest(policy);

		// check provided digest
		if (policyId.getDigest() != null) {
			// A digest passed with the id is optional, but when present it must equal the
			// calculated one, a second check after the check against the policy's own hash.
			if (!policyId.getDigest().equals(digest)) {
				throw new IOException("Calculated hash value does not match the externally passed hash value. Expected:"
						+ policyId.getDigest() + ", calculated: " + digest);
			}
		}

		OtherHashAlgAndValue policyHash = OtherHashAlgAndValue.FACTORY.createNew();
		// The algorithm OID is derived from the name stored in the computed digest, so it matches
		// the algorithm that was actually used.
		String algorithmOid = DigestAlgorithm.lookupOID(digest.getAlgorithmName());
		policyHash.setHashAlgorithm(AlgorithmIdentifier.create(algorithmOid));
		policyHash.setHashValue(digest.getBytes());
		signaturePolicyId.setSigPolicyHash(policyHash);
		for (IQualifier qualifier : policyId.getQualifiers()) {
			// Each qualifier must encode to a SigPolicyQualifierInfo; any other result fails the
			// cast with a ClassCastException.
			SigPolicyQualifierInfo sigPolicyQualifierInfo = (SigPolicyQualifierInfo) ASN1Tools.encodeObject(qualifier);
			signaturePolicyId.addSigPolicyQualifierInfo(sigPolicyQualifierInfo);
		}
		return signaturePolicyId;
	}

	/**
	 * Reuses the parsed form held by an ASN.1-backed policy; any other policy is parsed again from
	 * its encoding.
	 */
	protected SignaturePolicy getASN1Policy(IPolicy policy) throws IOException {
		if (policy instanceof ASN1SignaturePolicy) {
			return ((ASN1SignaturePolicy) policy).getImpl();
		}
		ASN1Primitive asn1PolicyObject = ASN1Tools.create(policy.getEncoded());
		SignaturePolicy asn1Policy = SignaturePolicy.FACTORY.create(asn1PolicyObject);
		return asn1Policy;
	}

	@Override
	public Attribute getAttribute(ICMSSignatureContainerBuilder builder, CMS cms,
			SignerInfo signerInfo) throws IOException {
		AttributeSignaturePolicyIdentifier signaturePolicyIdentifier = AttributeSignaturePolicyIdentifier.FACTORY.createNew();

		// The implied check comes first, so a reference of both kinds counts as implied; a null or
		// other reference yields an attribute with neither entry.
		if (getPolicyReference() instanceof IImpliedPolicy) {
			signaturePolicyIdentifier.addSignaturePolicyImplied();
		} else if (getPolicyReference() instanceof IPolicyId) {
			IPolicyId policyId = (IPolicyId) getPolicyReference();
			signaturePolicyIdentifier.addSignaturePolicyId(createSignaturePolicyId((policyId)));
		}
		return signaturePolicyIdentifier;
	}

	/**
	 * @return Returns the digestAlgorithm.
	 */
	public String getDigestAlgorithm() {
		return digestAlgorithm;
	}

	/**
	 * @return Returns the policyReference.
	 */
	public IPolicyReference getPolicyReference() {
		return policyReference;
	}

	@Override
	public boolean isToBeSigned() {
		return true;
	}

	/**
	 * The configured value only affects non-DER policies, and only until a DER policy is hashed
	 * and overwrites it.
	 */
	public void setDigestAlgorithm(String digestAlgorithm) {
		this.digestAlgorithm = digestAlgorithm;
	}
}
