/*
 * Wraps a raw signature byte array together with its signature and digest algorithm specs and its
 * certificates, and exposes it as a container with exactly one EncodedSignatureEntry. The create
 * factories derive the algorithm specs from an OID and its encoded parameters. The constructors
 * store those specs and build the single entry, which reads everything back from this container.
 * getAdapter supplies the validators used to check the signature.
 */
package de.obvara.security.signature;

import de.obvara.security.algorithm.common.AlgorithmSpec;
import de.obvara.security.algorithm.common.AlgorithmTools;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.app.validation.BasicSignatureContainerValidator;
import de.obvara.security.app.validation.ISignatureContainerEntryDefaultStateFactory;
import de.obvara.security.app.validation.ISignatureContainerValidator;
import de.obvara.security.app.validation.ISignatureEntryValidator;
import de.obvara.security.app.validation.common.TimestampEntryDefaultStateFactory;
import de.obvara.security.app.validation.pkcs1.EncodedSignatureEntryValidator;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.util.Collections;
import java.util.List;

/**
 * A handler for a simple binary signature.
 * <p>
 * In this case, the signature is a simple "traditional" PKCS#1 binary signature (i.e. not a CMS
 * binary signature). The PKCS#1 type 1 and RSASSA-PSS encodings are supported.
 * 
 */
public class EncodedSignature extends AbstractSignatureContainer<EncodedSignatureEntry> {

	public static EncodedSignature create(byte[] signatureBytes, String sigAlgOID, byte[] sigAlgParams,
			IX509PublicKeyCertificate certificate) throws GeneralSecurityException {
		return create(signatureBytes, sigAlgOID, sigAlgParams, certificate, null);
	}

	/**
	 * For the RSASSA-PSS OID, the digest comes from the decoded PSS parameters, which also become
	 * the signature parameter spec. For any other OID, the digest is looked up from the OID itself
	 * and the parameter spec stays null. If neither path yields a digest, defaultDigestAlgName is
	 * tried; only when that also fails is NoSuchAlgorithmException thrown, naming the OID.
	 */
	public static EncodedSignature create(byte[] signatureBytes, String sigAlgOID, byte[] sigAlgParams,
			IX509PublicKeyCertificate certificate, String defaultDigestAlgName) throws GeneralSecurityException {
		String encoding = null;
		AlgorithmParameterSpec signatureAlgorithmParameterSpec = null;
		AlgorithmSpec digestAlgorithmSpec = null;
		// RSASSA-PSS
		if ("1.2.840.113549.1.1.10".equals(sigAlgOID)) {
			PSSParameterSpec pssParams = AlgorithmTools.toAlgorithmParameterSpec(sigAlgParams, "PSS",
					PSSParameterSpec.class);
			// Without decoded PSS parameters there is no digest name to look up, so this case
			// fails at once instead of falling back to the default digest.
			if (pssParams == null) {
				throw new NoSuchAlgorithmException("RSASSA-PSS without algorithm parameters");
			}
			DigestAlgorithm digestAlgorithm = DigestAlgorithm.lookupAlgorithmCanonical(pssParams
					.getDigestAlgorithm());
			if (digestAlgorithm != null) {
				digestAlgorithmSpec = new AlgorithmSpec(digestAlgorithm);
			}
			encoding = "EMSA-PSS";
			signatureAlgorithmParameterSpec = pssParams;
		} else {
			DigestAlgorithm digestAlgorithm = SignatureAlgorithm.getHashAlgorithm(sigAlgOID);
			if (digestAlgorithm != null) {
				digestAlgorithmSpec = new AlgorithmSpec(digestAlgorithm);
			}
			String encryptionAlgorithmName = SignatureAlgorithm.getEncryptionAlgorithmName(sigAlgOID);
			if ("RSA".equals(encryptionAlgorithmName)) {
				encoding = "PKCS1Type1";
			}
		}
		if (digestAlgorithmSpec == null) {
			DigestAlgorithm digestAlgorithm = DigestAlgorithm.lookupAlgorithmCanonical(defaultDigestAlgName);
			if (digestAlgorithm != null) {
				digestAlgorithmSpec = new AlgorithmSpec(digestAlgorithm);
			}
		}
		if (digestAlgorithmSpec == null) {
			throw new NoSuchAlgorithmException("Digest algorithm for " + sigAlgOID + " unknown");
		}
		SignatureAlgorithm signatureAlgorithm = SignatureAlgorithm.lookupAlgorithmCanonical(sigAlgOID);
		AlgorithmSpec signatureAlgorithmSpec = new AlgorithmSpec(signatureAlgorithm, signatureAlgorithmParameterSpec);
		EncodedSignature signature = new EncodedSignature(signatureBytes, signatureAlgorithmSpec, digestAlgorithmSpec,
				certificate);
		return signature;
	}

	private final List<IX509PublicKeyCertificate> certificates;

	private final AlgorithmSpec hashAlgorithmSpec;

	private final AlgorithmSpec signatureAlgorithmSpec;

	private final EncodedSignatureEntry entry;

	/**
	 * The single certificate becomes an immutable one-element list, so it is both the signer and
	 * the only certificate.
	 */
	public EncodedSignature(byte[] signature, AlgorithmSpec signatureAlgorithmSpec, AlgorithmSpec digestAlgorithmSpec,
			IX509PublicKeyCertificate signerCertificate) {
		this(signature, signatureAlgorithmSpec, digestAlgorithmSpec, Collections.singletonList(signerCertificate));
	}

	public EncodedSignature(byte[] signature, AlgorithmSpec signatureAlgorithmSpec, AlgorithmSpec digestAlgorithmSpec,
			List<IX509PublicKeyCertificate> certificates) {
		// The signature bytes serve as the impl, which getBytes casts back to byte[].
		super(signature);
		// At least one certificate is required because index 0 is the signer; a null list fails
		// here with a NullPointerException.
		if (certificates.isEmpty()) {
			throw new IllegalArgumentException("No certificate available");
		}
		this.signatureAlgorithmSpec = signatureAlgorithmSpec;
		this.hashAlgorithmSpec = digestAlgorithmSpec;
		this.certificates = certificates;
		// There is one entry per container, created once and returned by every getEntry and
		// getEntries call.
		this.entry = new EncodedSignatureEntry(this);
	}

	@Override
	protected ISignatureContainerValidator createSignatureContainerValidator() {
		return new BasicSignatureContainerValidator();
	}

	@Override
	public <T> T getAdapter(Class<T> clazz) {
		// Each call returns a new validator. Other types fall back to the superclass, which yields
		// a BasicSignatureContainerValidator for ISignatureContainerValidator and null for the
		// validator factory.
		if (clazz == ISignatureEntryValidator.class) {
			return (T) new EncodedSignatureEntryValidator();
		}
		if (clazz == ISignatureContainerEntryDefaultStateFactory.class) {
			return (T) new TimestampEntryDefaultStateFactory();
		}
		return super.getAdapter(clazz);
	}

	public byte[] getBytes() {
		return (byte[]) getImpl();
	}

	public List<IX509PublicKeyCertificate> getCertificates() {
		return certificates;
	}

	@Override
	public List<EncodedSignatureEntry> getEntries() {
		// Builds a fresh one-element list on each call, so getSize is always 1.
		return Collections.singletonList(getEntry());
	}

	public EncodedSignatureEntry getEntry() {
		return entry;
	}

	public AlgorithmSpec getHashAlgorithmSpec() {
		return hashAlgorithmSpec;
	}

	public ILocator getLocator() {
		// Each call wraps the same byte array in a new locator named "signature.p1s".
		return new ByteArrayLocator(getBytes(), getTypedName());
	}

	public AlgorithmSpec<SignatureAlgorithm> getSignatureAlgorithmSpec() {
		return signatureAlgorithmSpec;
	}

	/**
	 * Returns null because this container does not hold the signed content.
	 */
	public ILocator getSignedDocument() {
		return null;
	}

	public IX509PublicKeyCertificate getSignerCertificate() {
		return certificates.get(0);
	}

	public String getTypedName() {
		return "signature.p1s";
	}

}
