/*
 * Signs by hashing all updated bytes locally with the given digester and handing the finished
 * digest to the wrapped signer, which returns the encoded signature. Signing must be initialised
 * with the placeholder key of the wrapped key store. Verification is not offered: engineVerify
 * always returns false.
 */
package de.obvara.security.jca.wrappedsigner;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.ISignatureData;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.app.signature.IToBeSignedData;
import de.obvara.security.app.signature.ToBeSignedData;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.exception.ExceptionTools;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.util.concurrent.ExecutionException;

public class WrappedSignerSignatureSpi extends SignatureSpi {

	private ISigner signer;

	private IDigester digester;

	public WrappedSignerSignatureSpi(ISigner signer, IDigester digester) {
		super();
		this.signer = signer;
		this.digester = digester;
	}

	@Override
	protected Object engineGetParameter(String param)
			throws InvalidParameterException {
		return null;
	}

	@Override
	protected void engineInitSign(PrivateKey privateKey) {
		// Any other key, including a real private key, is rejected with IllegalArgumentException;
		// the accepted key itself is never used.
		if (!(privateKey instanceof WrappedSignerKeystoreSpi.PrivateKey)) {
			throw new IllegalArgumentException();
		}
	}

	@Override
	protected void engineInitVerify(PublicKey publicKey) {
		// verification is not supported
	}

	@Override
	protected void engineSetParameter(String param, Object value)
			throws InvalidParameterException {
	}

	@Override
	protected byte[] engineSign() throws SignatureException {
		try {
			IDigest digest = digester.digestFinal();
			// The signer receives the encoding of the finished digest, not the original data.
			IToBeSignedData data = ToBeSignedData.create(digest.getEncoded());
			try {
				// Blocks on get() until the signer's result is ready.
				return ((ISignatureData) signer.sign(data).get()).getEncodedSignature();
			} catch (ExecutionException e) {
				// A failure inside the signer becomes a SecurityApplicationException obtained
				// through the cause chain, which the outer catch then wraps.
				throw (SecurityApplicationException) ExceptionTools.getCause(e,
						SecurityApplicationException.class,
						SecurityApplicationException::new);
			}
		} catch (Exception ex) {
			// Every failure reaches the caller as SignatureException, with the original exception
			// kept as its cause.
			throw new SignatureException(ex.getLocalizedMessage(), ex);
		}
	}

	@Override
	protected void engineUpdate(byte b) {
		try {
			// The single byte is fed to the digester as a one-byte stream.
			digester.digestUpdate(new ByteArrayInputStream(new byte[] { b }));
		} catch (IOException iex) {
			// The IOException becomes an unchecked exception because this override declares no
			// checked exceptions.
			throw new IllegalStateException("byte array input stream failed");
		}
	}

	@Override
	protected void engineUpdate(byte[] b, int off, int len) {
		try {
			// Only the range from off for len bytes is read; for off 2 and len 3 the digester sees
			// b[2], b[3] and b[4].
			digester.digestUpdate(new ByteArrayInputStream(b, off, len));
		} catch (IOException iex) {
			throw new IllegalStateException("byte array input stream failed");
		}
	}

	@Override
	protected boolean engineVerify(byte[] sigBytes) {
		return false;
	}

}
