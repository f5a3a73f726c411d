package de.obvara.security.certificate.creation;

import de.obvara.security.certificate.IX509PublicKeyCertificate;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;

import javax.crypto.Cipher;

import org.bouncycastle.asn1.x509.DigestInfo;

/**
 * Signs with a private key in memory. RSA keys sign the DigestInfo with PKCS#1 v1.5 padding, EC
 * keys sign the hash in it with ECDSA.
 */
public class DefaultCertificateSigner implements ICertificateSigner {

	private final IX509PublicKeyCertificate[] certificatePath;

	private final PrivateKey privateKey;

	/**
	 * @param certificatePath
	 *            the issuer's path, the issuer first; null when the key signs its own certificate
	 */
	public DefaultCertificateSigner(IX509PublicKeyCertificate[] certificatePath, PrivateKey privateKey) {
		super();
		this.certificatePath = certificatePath;
		this.privateKey = privateKey;
	}

	@Override
	public IX509PublicKeyCertificate[] getCertificatePath() {
		return certificatePath;
	}

	@Override
	public String getEncryptionAlgorithmName() {
		return privateKey.getAlgorithm();
	}

	@Override
	public byte[] sign(byte[] data) throws CertificateSignerException {
		try {
			if ("RSA".equals(privateKey.getAlgorithm())) {
				Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				cipher.init(Cipher.ENCRYPT_MODE, privateKey);
				return cipher.doFinal(data);
			}
			if ("EC".equals(privateKey.getAlgorithm()) || "ECDSA".equals(privateKey.getAlgorithm())) {
				Signature signature = Signature.getInstance("NONEwithECDSA");
				signature.initSign(privateKey);
				signature.update(DigestInfo.getInstance(data).getDigest());
				return signature.sign();
			}
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			throw new CertificateSignerException("signing failed: " + e.getMessage(), e);
		}
		throw new CertificateSignerException("key algorithm " + privateKey.getAlgorithm() + " not supported");
	}
}
