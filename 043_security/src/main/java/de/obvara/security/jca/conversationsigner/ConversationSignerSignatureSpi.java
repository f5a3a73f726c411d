/*
 * Lets the JCA signing API drive an ISigner: bytes passed to update are fed into a digester, and
 * engineSign finishes the digest, wraps its encoding as to-be-signed data and hands it to the
 * provider's handleSign. The calling thread then blocks on the returned conversation until the
 * signature is available or it fails. Init for signing only checks the key's type, and parameters
 * are ignored. Verification is not supported: init for verify accepts any key and verify returns
 * false.
 */
package de.obvara.security.jca.conversationsigner;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.ISignatureData;
import de.obvara.security.app.signature.IToBeSignedData;
import de.obvara.security.app.signature.ToBeSignedData;
import de.obvara.tools.conversation.IConversation;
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

/**
 * A Signature SPI that serves as a delegating facade for ISigner signing
 * requests in a JCA security environment.
 * <p>
 * When the signature is computed, this SPI hands the digest to the provider
 * and waits for the resulting signature.
 */
public class ConversationSignerSignatureSpi extends SignatureSpi {

	/**
	 * Input accumulates here across update calls and is finalized once per engineSign.
	 */
	private IDigester digester;

	private final ConversationSignerProvider provider;

	public ConversationSignerSignatureSpi(ConversationSignerProvider provider,
			IDigester digester) {
		this.provider = provider;
		this.digester = digester;
	}

	@Override
	protected Object engineGetParameter(String param)
			throws InvalidParameterException {
		return null;
	}

	@Override
	protected void engineInitSign(PrivateKey privateKey) {
		// Only the keystore's own key class is accepted; the key itself is not kept, because which
		// key signs is decided by the provider's signer.
		if (!(privateKey instanceof ConversationSignerKeystoreSpi.PrivateKey)) {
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
		// noop
	}

	@Override
	protected byte[] engineSign() throws SignatureException {
		try {
			// The signer receives the digest of the input, not the raw bytes; for example, data
			// passed to update in two chunks is hashed as one stream before signing.
			IDigest digest = digester.digestFinal();
			IToBeSignedData data = ToBeSignedData.create(digest
					.getEncoded());
			try {
				IConversation<ISignatureData> conversation = provider
						.handleSign(data);
				// get() blocks until the signer conversation completes, however many intermediate
				// steps it goes through.
				ISignatureData signature = conversation.get();
				return signature.getEncodedSignature();
			} catch (ExecutionException e) {
				// The cause chain is searched for a SecurityApplicationException, or one is made
				// around the cause; the thrown exception is then caught by the outer handler and
				// turned into a SignatureException.
				throw (SecurityApplicationException) ExceptionTools.getCause(e,
						SecurityApplicationException.class,
						c -> new SecurityApplicationException(c));
			}
		} catch (Exception e) {
			// Every failure, including the unwrapped one above, leaves as a SignatureException
			// carrying the original as its cause, the only checked exception this method declares.
			throw new SignatureException(e.getLocalizedMessage(), e);
		}
	}

	@Override
	protected void engineUpdate(byte b) {
		try {
			// A single byte is wrapped in a one-element stream so both update paths go through the
			// same digester call.
			digester.digestUpdate(new ByteArrayInputStream(new byte[] { b }));
		} catch (IOException e) {
			throw new IllegalStateException("byte array input stream failed");
		}
	}

	@Override
	protected void engineUpdate(byte[] b, int off, int len) {
		try {
			// Only the slice from off to off + len is streamed into the digester.
			digester.digestUpdate(new ByteArrayInputStream(b, off, len));
		} catch (IOException e) {
			// An IOException is rethrown unchecked because this override declares no checked
			// exceptions.
			throw new IllegalStateException("byte array input stream failed");
		}
	}

	@Override
	protected boolean engineVerify(byte[] sigBytes) {
		// Always false, whatever the signature bytes.
		return false;
	}

}
