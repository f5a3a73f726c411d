/*
 * Builds signature containers for PDF signatures using the adbe.x509.rsa_sha1 encoding, where the
 * Contents value is an ASN.1 OCTET STRING that wraps a raw PKCS#1 signature and the certificates
 * sit in the Cert entry. The result is an EncodedSignature with fixed RSA and SHA-1 algorithm
 * specs plus the parsed certificates.
 */
package de.obvara.security.method.pdf.signature;

import de.obvara.asn1.model.ASN1Tools;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDSignature;
import de.obvara.security.algorithm.common.AlgorithmSpec;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.algorithm.common.EncryptionAlgorithm;
import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.certificate.IX509CertificateFactory;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.signature.EncodedSignature;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.function.OnError;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class SignatureFactoryX509RsaSha1 implements ISignatureContainerFactory {
	public final static String RSA = "RSA";

	public final static COSName CN_ADOBE_X509_RSA_SHA1 = COSName
			.constant("adbe.x509.rsa_sha1");

	public ISignatureContainer createSignatureContainer(PDSignature pdSignature)
			throws IOException, GeneralSecurityException {
		byte[] contentBytes = pdSignature.getContentBytes();
		// Empty contents give no container at all rather than an error.
		if (contentBytes.length == 0) {
			return null;
		}
		// Unwraps the OCTET STRING so only the PKCS#1 signature bytes are kept.
		byte[] pkcs1Bytes = ASN1Tools.getASN1OctetStringOctets(contentBytes);
		List<IX509PublicKeyCertificate> certs = getCertificates(pdSignature);
		AlgorithmSpec digestAlgorithmSpec = new AlgorithmSpec(DigestAlgorithm.ALG_SHA1);
		// The signature algorithm is found by building an OID from RSA, SHA-1 and the PKCS1Type1
		// padding name and looking it up canonically.
		String oid = SignatureAlgorithm.createOID(EncryptionAlgorithm.ALG_RSA,
				DigestAlgorithm.ALG_SHA1, "PKCS1Type1"); //$NON-NLS-1$
		SignatureAlgorithm signatureAlgorithm = SignatureAlgorithm.lookupAlgorithmCanonical(oid);
		AlgorithmSpec signatureAlgorithmSpec = new AlgorithmSpec(signatureAlgorithm);
		return new EncodedSignature(pkcs1Bytes, signatureAlgorithmSpec, digestAlgorithmSpec, certs);
	}

	/**
	 * Parses each certificate byte array in list order; a missing or empty Cert list gives an
	 * empty list. OnError.rethrow wraps the parsing lambda so it can be used inside the stream.
	 */
	protected List<IX509PublicKeyCertificate> getCertificates(PDSignature pdSignature)
			throws CertificateException {
		List<byte[]> certList = pdSignature.getCert();
		if (certList == null || certList.isEmpty()) {
			return Collections.emptyList();
		}
		IX509CertificateFactory cf = X509CertificateFactory.get();
		return certList.stream()
				.map(OnError.rethrow(certBytes -> {
					ByteArrayInputStream is = new ByteArrayInputStream((byte[]) certBytes);
					return cf.createPublicKeyCertificate(is);
				}))
				.collect(Collectors.toList());
	}

	/**
	 * Returns the encoding name this factory handles, the constant declared above.
	 */
	public COSName getEncoding() {
		return CN_ADOBE_X509_RSA_SHA1;
	}

	public COSName getName() {
		return null;
	}

}
