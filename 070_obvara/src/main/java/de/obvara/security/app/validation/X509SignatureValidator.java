/*
 * Checks the signature on a certificate, CRL or OCSP basic response against a signer's public key
 * certificate. Each nested subclass casts the X509Extension to its own type and supplies the
 * signature algorithm OID, the raw signature bytes and the to-be-signed bytes. getDigest maps the
 * OID to a digest name and hashes the to-be-signed bytes. validate then wraps signature, digest
 * name and key certificate in an EncodedSignature tagged "PKCS1Type1" and hands it to the
 * validator from createValidator. Checked exceptions come back as a VSSignature with an error
 * message instead of being thrown.
 */
package de.obvara.security.app.validation;

import de.obvara.security.app.validation.pkcs1.EncodedSignatureValidator;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.oid.OIDTools;
import de.obvara.security.signature.EncodedSignature;
import de.obvara.security.standard.validation.CommonValidationMessages;
import de.obvara.security.standard.validation.VSSignature;
import de.obvara.security.validation.IVSSignature;
import de.obvara.tools.digest.DigestEnvironment;
import de.obvara.tools.digest.IDigest;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Extension;

import org.bouncycastle.ocsp.BasicOCSPResp;
import org.bouncycastle.ocsp.OCSPException;

public abstract class X509SignatureValidator {

	/**
	 * Reads from a BouncyCastle BasicOCSPResp; an OCSPException while extracting the response data
	 * is rethrown as GeneralSecurityException, so validate reports it as a certificate error.
	 */
	protected static class OCSPSignatureValidator extends
			X509SignatureValidator {

		@Override
		protected String getSigAlgOID(X509Extension extension) {
			BasicOCSPResp basicOCSPResp = (BasicOCSPResp) extension;
			return basicOCSPResp.getSignatureAlgOID();
		}

		@Override
		protected byte[] getSignature(X509Extension extension) {
			return ((BasicOCSPResp) extension).getSignature();
		}

		@Override
		protected byte[] getTBS(X509Extension extension)
				throws GeneralSecurityException {
			BasicOCSPResp basicOCSPResp = (BasicOCSPResp) extension;
			try {
				return basicOCSPResp.getTBSResponseData();
			} catch (OCSPException e) {
				throw new GeneralSecurityException(e);
			}
		}
	}

	/**
	 * Reads from IX509CRL; its to-be-signed bytes come from getCertInfoList.
	 */
	protected static class CRLSignatureValidator extends X509SignatureValidator {

		@Override
		protected String getSigAlgOID(X509Extension extension) {
			return ((IX509CRL) extension).getSigAlgOID();
		}

		@Override
		protected byte[] getSignature(X509Extension extension) {
			return ((IX509CRL) extension).getSignature();
		}

		@Override
		protected byte[] getTBS(X509Extension extension)
				throws GeneralSecurityException {
			return ((IX509CRL) extension).getCertInfoList();
		}

	}

	/**
	 * Reads from IX509Certificate; its to-be-signed bytes come from getCertificateInfo.
	 */
	protected static class CertificateSignatureValidator extends
			X509SignatureValidator {
		@Override
		protected String getSigAlgOID(X509Extension extension) {
			return ((IX509Certificate) extension).getSigAlgOID();
		}

		@Override
		protected byte[] getSignature(X509Extension extension) {
			return ((IX509Certificate) extension).getSignature();
		}

		@Override
		protected byte[] getTBS(X509Extension extension)
				throws GeneralSecurityException {
			return ((IX509Certificate) extension).getCertificateInfo();
		}
	}

	/**
	 * Each factory fixes the cast done later, so the object passed to validate must be of the
	 * matching type or a ClassCastException follows.
	 */
	public static X509SignatureValidator createCertificateInstance() {
		return new CertificateSignatureValidator();
	}

	public static X509SignatureValidator createCRLInstance() {
		return new CRLSignatureValidator();
	}

	public static X509SignatureValidator createOCSPInstance() {
		return new OCSPSignatureValidator();
	}

	/**
	 * Hook for subclasses; the default ignores the signature and returns a new
	 * EncodedSignatureValidator on each call.
	 */
	protected ISignatureEntryValidator createValidator(EncodedSignature sig) {
		return new EncodedSignatureValidator();
	}

	/**
	 * A null OID stops here with NoSuchAlgorithmException; otherwise the digest is taken over the
	 * bytes from getTBS, and validate passes it to the validator together with the signature.
	 */
	protected IDigest getDigest(X509Extension xExtension)
			throws NoSuchAlgorithmException, GeneralSecurityException {
		String sigAlgOID = getSigAlgOID(xExtension);
		if (sigAlgOID == null) {
			throw new NoSuchAlgorithmException("no algorithm provided");
		}
		String digestAlg = OIDTools.getDigestAlgorithmName(sigAlgOID);
		return DigestEnvironment.get().createDigester(digestAlg)
				.digest(getTBS(xExtension));
	}

	protected abstract String getSigAlgOID(X509Extension extension);

	protected abstract byte[] getSignature(X509Extension extension);

	protected abstract byte[] getTBS(X509Extension extension)
			throws GeneralSecurityException;

	public IVSSignature validate(X509Extension extension,
			IX509PublicKeyCertificate publicKeyCertificate) {
		// Stays null when getDigest throws, so the error states built in the catch blocks then
		// carry a null digest.
		IDigest digest = null;
		try {
			digest = getDigest(extension);
			byte[] signatureData = getSignature(extension);
			if (getSigAlgOID(extension) == null) {
				VSSignature vs = new VSSignature(digest, 3);
				vs.addMessage(CommonValidationMessages.ERROR_ALGORITHM_UNKNOWN(
						null, "no algorithm provided"));
				return vs;
			}
			// The digest algorithm name comes from the digest just computed, so the name given to
			// the signature matches the hash of the to-be-signed bytes.
			EncodedSignature signature = new EncodedSignature(signatureData,
					"PKCS1Type1", digest
							.getAlgorithmName(), publicKeyCertificate);
			ISignatureEntryValidator validator = createValidator(signature);
			return validator.validate(signature, digest).getSignatureState();
		} catch (NoSuchAlgorithmException e) {
			// A missing OID arrives here from getDigest; this catch must come before the
			// GeneralSecurityException one, because Java rejects a subclass caught after its
			// superclass.
			VSSignature vs = new VSSignature(digest, 3);
			vs.addMessage(CommonValidationMessages.ERROR_ALGORITHM_UNKNOWN(e,
					e.getMessage()));
			return vs;
		} catch (IOException e) {
			// IOException and any other GeneralSecurityException, such as a wrapped OCSPException,
			// are both reported with ERROR_CERTIFICATE.
			VSSignature vs = new VSSignature(digest, 3);
			vs.addMessage(CommonValidationMessages.ERROR_CERTIFICATE(e));
			return vs;
		} catch (GeneralSecurityException e) {
			VSSignature vs = new VSSignature(digest, 3);
			vs.addMessage(CommonValidationMessages.ERROR_CERTIFICATE(e));
			return vs;
		}
	}

}
