/*
 * Produces proof-of-possession signatures by hashing the data with a digester and passing the hash
 * to an ISigner, and it reports the matching signature algorithm identifier. The digester defaults
 * to SHA1 on first use unless one was set, and both the identifier and the signature come from the
 * same digester and signer.
 */
package de.obvara.security.cmp;

import de.obvara.security.app.signature.ISigner;
import de.obvara.security.app.signature.ToBeSignedData;
import de.obvara.security.oid.OIDTools;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutionException;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public class DefaultPOPSigner implements IPOPSigner {

	private ISigner signer;

	private IDigester digester;

	public DefaultPOPSigner(ISigner signer) {
		super();
		this.signer = signer;
	}

	@Override
	public AlgorithmIdentifier getAlgorithmOid() {
		// The OID combines the signer's encryption algorithm with the digester's hash, so changing
		// either one through its setter also changes the identifier reported here.
		String oid = OIDTools.getSignatureAlgorithmOID(
				getSigner().getEncryptionAlgorithmName(), getDigester().getAlgorithmName());
		return new AlgorithmIdentifier(new ASN1ObjectIdentifier(oid));
	}

	public IDigester getDigester() {
		// Created lazily: a digester set through setDigester is kept, and a missing SHA1
		// implementation turns into an unchecked IllegalStateException.
		if (digester == null) {
			try {
				digester = DigestTools.createDigester("SHA1");
			} catch (NoSuchAlgorithmException e) {
				throw new IllegalStateException(e);
			}
		}
		return digester;
	}

	public ISigner getSigner() {
		return signer;
	}

	public void setDigester(IDigester digester) {
		this.digester = digester;
	}

	public void setSigner(ISigner signer) {
		this.signer = signer;
	}

	@Override
	public byte[] sign(byte[] data) throws GeneralSecurityException {
		IDigest digest = getDigester().digest(data);
		try {
			// get() blocks until the signer finishes; an ExecutionException is unwrapped to its
			// cause, while interruption and I/O errors are wrapped as they are.
			return getSigner().sign(ToBeSignedData.create(digest.getEncoded())).get()
					.getEncodedSignature();
		} catch (ExecutionException e) {
			throw new GeneralSecurityException(e.getCause());
		} catch (InterruptedException e) {
			throw new GeneralSecurityException(e);
		} catch (IOException e) {
			throw new GeneralSecurityException(e);
		}
	}
}
