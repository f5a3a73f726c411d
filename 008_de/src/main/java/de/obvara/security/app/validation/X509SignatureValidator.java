/*
 * Checks the signatures on X.509 certificates, CRLs and OCSP responses with one shared procedure.
 * Each subclass only pulls four things from its object type: the signature algorithm OID, its
 * encoded parameters, the signature bytes and the signed bytes. validate first looks for a cached
 * result on the object. Otherwise basicValidate derives the padding and digest from the OID,
 * hashes the signed bytes and hands an EncodedSignature to a validator from
 * SignatureEntryValidatorFactory. Failures come back as a VSSignature carrying an error message,
 * not as exceptions.
 */
package de.obvara.security.app.validation;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.ocsp.common.OCSPResponse;
import de.obvara.security.oid.OIDTools;
import de.obvara.security.signature.EncodedSignature;
import de.obvara.security.standard.validation.CommonValidationMessages;
import de.obvara.security.standard.validation.VSSignature;
import de.obvara.security.validation.IVSSignature;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.functor.Args;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Extension;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.PSSParameterSpec;


public abstract class X509SignatureValidator {

	/**
	 * Attribute key under which a soft reference to the signer and the computed IVSSignature is
	 * stored on objects that support attributes.
	 */
	private static final Attribute ATTR_SIGNATURESTATE = new Attribute("signatureState");

	/**
	 * Reads the parts from an IX509Certificate; any other object makes the casts throw
	 * ClassCastException.
	 */
	protected static class CertificateSignatureValidator extends
			X509SignatureValidator {

		@Override
		protected String getSigAlgOID(X509Extension x509) {
			return ((IX509Certificate) x509).getSigAlgOID();
		}

		@Override
		protected byte[] getSigAlgParams(X509Extension x509) {
			return ((IX509Certificate) x509).getSigAlgParams();
		}

		@Override
		protected byte[] getSignature(X509Extension x509) {
			return ((IX509Certificate) x509).getSignature();
		}

		protected byte[] getTBS(X509Extension x509)
				throws GeneralSecurityException {
			return ((IX509Certificate) x509).getCertificateInfo();
		}

	}

	/**
	 * Does the same for an IX509CRL, taking the signed bytes from getCertInfoList.
	 */
	protected static class CRLSignatureValidator extends X509SignatureValidator {

		@Override
		protected String getSigAlgOID(X509Extension x509) {
			return ((IX509CRL) x509).getSigAlgOID();
		}

		@Override
		protected byte[] getSigAlgParams(X509Extension x509) {
			return ((IX509CRL) x509).getSigAlgParams();
		}

		@Override
		protected byte[] getSignature(X509Extension x509) {
			return ((IX509CRL) x509).getSignature();
		}

		protected byte[] getTBS(X509Extension x509)
				throws GeneralSecurityException {
			return ((IX509CRL) x509).getCertInfoList();
		}

	}

	/**
	 * Reads the parts from the response held by an OCSPResponse. No algorithm parameters are
	 * supplied, so a PSS-signed response reaches basicValidate with null PSS parameters and is
	 * reported as an unknown algorithm.
	 */
	protected static class OCSPSignatureValidator extends X509SignatureValidator {

		@Override
		protected String getSigAlgOID(X509Extension x509) {
			return ((OCSPResponse) x509).getResp().getSignatureAlgOID().getId();
		}

		@Override
		protected byte[] getSigAlgParams(X509Extension x509) {
			return null;
		}

		@Override
		protected byte[] getSignature(X509Extension x509) {
			return ((OCSPResponse) x509).getResp().getSignature();
		}

		protected byte[] getTBS(X509Extension x509)
				throws GeneralSecurityException {
			return ((OCSPResponse) x509).getResp().getTBSResponseData();
		}
	}

	public static X509SignatureValidator createCertificateInstance() {
		X509SignatureValidator signer = new CertificateSignatureValidator();
		return signer;
	}

	public static X509SignatureValidator createCRLInstance() {
		X509SignatureValidator signer = new CRLSignatureValidator();
		return signer;
	}

	public static X509SignatureValidator createOCSPInstance() {
		X509SignatureValidator signer = new OCSPSignatureValidator();
		return signer;
	}

	protected ISignatureEntryValidator createValidator(EncodedSignature data) {
		return SignatureEntryValidatorFactory.get().createValidator(data.getEntry(),
				Args.create());
	}

	/**
	 * Returns null when the object has no encoded parameters. Otherwise the bytes are decoded with
	 * the named AlgorithmParameters type, and a decoding IOException is wrapped so the caller
	 * reports it as a certificate error.
	 */
	protected <T extends AlgorithmParameterSpec> T getAlgorithmParameters(
			X509Extension x509, String algorithm, Class<T> clazz)
			throws GeneralSecurityException {
		byte[] algorithmParameter = getSigAlgParams(x509);
		if (algorithmParameter == null) {
			return null;
		}
		AlgorithmParameters parameters = AlgorithmParameters
				.getInstance(algorithm);
		try {
			parameters.init(algorithmParameter);
		} catch (IOException e) {
			throw new GeneralSecurityException(e);
		}
		return parameters.getParameterSpec(clazz);
	}

	protected IDigest getDigest(X509Extension x509, String digestName)
			throws NoSuchAlgorithmException, GeneralSecurityException {
		IDigest digest = DigestTools.createDigester(digestName).digest(
				getTBS(x509));
		return digest;
	}

	protected abstract String getSigAlgOID(X509Extension x509);

	protected abstract byte[] getSigAlgParams(X509Extension x509);

	protected abstract byte[] getSignature(X509Extension x509);

	protected abstract byte[] getTBS(X509Extension x509)
			throws GeneralSecurityException;

	/**
	 * The cache is kept on the x509 object together with its signer. A later call with a different
	 * signer recomputes the result.
	 */
	public IVSSignature validate(X509Extension x509,
			IX509PublicKeyCertificate signer) {
		IVSSignature signatureState = null;
		// can x509 support a cache?
		if (x509 instanceof IAttributeSupport) {
			// The cached value is a two-element array of signer and result held in a
			// SoftReference. The garbage collector may clear it, and the result is then
			// recomputed.
			SoftReference softRef = (SoftReference) ((IAttributeSupport) x509)
					.getAttribute(ATTR_SIGNATURESTATE);
			if (softRef != null) {
				Object[] cached = (Object[]) softRef.get();
				// The signer is compared by identity, so an equal but distinct certificate object
				// misses the cache.
				if (cached != null && cached[0] == signer) {
					return (IVSSignature) cached[1];
				}
			}
		}
		signatureState = basicValidate(x509, signer);
		// cache the signature state if x509 supports attributes
		if (x509 instanceof IAttributeSupport) {
			// This replaces any earlier entry, so each object keeps only the result for the last
			// signer.
			SoftReference sref = new SoftReference(new Object[] { signer, signatureState });
			((IAttributeSupport) x509).setAttribute(ATTR_SIGNATURESTATE, sref);
		}
		return signatureState;
	}

	protected IVSSignature basicValidate(X509Extension x509,
			IX509PublicKeyCertificate signer) {
		String sigAlgOid = getSigAlgOID(x509);
		// Without an OID the check stops at once with an unknown-algorithm message and no digest.
		if (sigAlgOid == null) {
			VSSignature vs = new VSSignature(null, 3);
			vs
					.addMessage(CommonValidationMessages
							.ERROR_ALGORITHM_UNKNOWN(null,
									"no algorithm provided"));
			return vs;
		}

		IDigest digest = null;
		try {
			String padding;
			String digestName;
			PSSParameterSpec algorithmParameterSpec = null;

			// do we have pss at hand?
			if ("1.2.840.113549.1.1.10".equals(sigAlgOid)) {
				// For PSS, the digest algorithm comes from the decoded parameters, not from the
				// OID. Any other OID is treated as PKCS#1 type 1, with the digest named by the OID
				// itself.
				PSSParameterSpec pss = getAlgorithmParameters(x509, "PSS",
						PSSParameterSpec.class);
				if (pss == null) {
					// data seems to be corrupted
					throw new NoSuchAlgorithmException(
							"RSASSA-PSS without algorithm parameters");
				}
				padding = "PSS";
				algorithmParameterSpec = pss;
				digestName = OIDTools.getDigestAlgorithmName(pss
						.getDigestAlgorithm());
			} else {
				padding = "PKCS1Type1";
				digestName = OIDTools.getDigestAlgorithmName(sigAlgOid);
			}
			// Either branch yields null when no name is mapped for the digest OID, and this is
			// reported as an unknown algorithm.
			if (digestName == null) {
				throw new NoSuchAlgorithmException("Digest algorithm for "
						+ sigAlgOid + " unknown");
			}
			digest = getDigest(x509, digestName);
			byte[] digestEncrypted = getSignature(x509);

			// we now have a fully prepared digest
			EncodedSignature es = EncodedSignature.create(digestEncrypted,
					sigAlgOid, getSigAlgParams(x509), signer, digest.getAlgorithmName());
			ISignatureEntryValidator sigVal = createValidator(es);
			// A fresh ValidationParameters is passed, so the entry validator sees only its
			// defaults, such as no trusted certificates and the current time.
			return sigVal.validate(es.getEntry(), digest, new ValidationParameters())
					.getSignatureState();
		} catch (NoSuchAlgorithmException e) {
			VSSignature vs = new VSSignature(digest, 3);
			vs.addMessage(CommonValidationMessages.ERROR_ALGORITHM_UNKNOWN(e,
					e.getMessage()));
			return vs;
		} catch (GeneralSecurityException e) {
			VSSignature vs = new VSSignature(digest, 3);
			vs.addMessage(CommonValidationMessages.ERROR_CERTIFICATE(e));
			return vs;
		}
	}
}
