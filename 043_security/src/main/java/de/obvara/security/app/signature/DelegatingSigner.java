/*
 * Forwards the signer calls declared here to a wrapped signer, so subclasses override only the
 * calls they change. The device and the wrapped signer go to DelegatingSecurityApplication, and
 * getWrapped returns that signer. Only sign adds behaviour of its own: it checks disposal before
 * delegating. Setters change the wrapped signer's state directly, so every wrapper around the same
 * signer sees the change.
 */
package de.obvara.security.app.signature;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.common.DelegatingSecurityApplication;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.method.common.signature.SignatureOptions;
import de.obvara.security.signature.etsi.api.SignatureFormat;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;

import java.security.spec.AlgorithmParameterSpec;
import java.util.Collection;

/**
 * A {@link ISigner} that delegates to another signer. This may also be used to
 * decorate {@link ISigner}s by specialized behaviour.
 * 
 * 
 */
abstract public class DelegatingSigner<T extends ISigner> extends
		DelegatingSecurityApplication<T> implements ISigner {

	/**
	 * The device is passed in separately rather than taken from the wrapped signer, so callers
	 * choose it.
	 */
	protected DelegatingSigner(CommonDevice device, T wrapped) {
		super(device, wrapped);
	}

	@Override
	public void buildCertificatePath() {
		getWrapped().buildCertificatePath();
	}

	@Override
	public AlgorithmParameterSpec getAlgorithmParameterSpec() {
		return getWrapped().getAlgorithmParameterSpec();
	}

	@Override
	public int getApproximatedContainerSize() {
		return getWrapped().getApproximatedContainerSize();
	}

	@Override
	public IX509PublicKeyCertificate[] getCertificatePath() {
		return getWrapped().getCertificatePath();
	}

	@Override
	public String getEncryptionAlgorithmName() {
		return getWrapped().getEncryptionAlgorithmName();
	}

	@Override
	public String getHashAlgorithmName() {
		return getWrapped().getHashAlgorithmName();
	}

	@Override
	public String getPreferredHashAlgorithmName() {
		return getWrapped().getPreferredHashAlgorithmName();
	}

	@Override
	public IPrincipal getPrincipal() {
		return getWrapped().getPrincipal();
	}

	@Override
	public SignatureFormat getSignatureFormat() {
		return getWrapped().getSignatureFormat();
	}

	@Override
	public Collection<String> getSupportedHashAlgorithmNames() {
		return getWrapped().getSupportedHashAlgorithmNames();
	}

	@Override
	public boolean isBasic() {
		return getWrapped().isBasic();
	}

	@Override
	public boolean isBatchSupport() {
		return getWrapped().isBatchSupport();
	}

	@Override
	public void setHashAlgorithmName(String algorithmName)
			throws SecurityApplicationException {
		// A rejection of the algorithm name by the wrapped signer propagates unchanged.
		getWrapped().setHashAlgorithmName(algorithmName);
	}

	@Override
	public void setSignatureFormat(SignatureFormat signatureFamily) {
		getWrapped().setSignatureFormat(signatureFamily);
	}

	@Override
	public void setSignatureOptions(SignatureOptions options) {
		getWrapped().setSignatureOptions(options);
	}

	@Override
	public IConversation<ISignatureData> sign(IToBeSignedData data) {
		try {
			// A failed disposal check becomes a failed conversation instead of a thrown exception,
			// keeping the conversation-returning contract. The wrapped signer is then never asked
			// to sign.
			checkDispose();
		} catch (SecurityApplicationException e) {
			return Conversation.failed(e);
		}
		return getWrapped().sign(data);
	}

	@Override
	public IConversation<Void> signAbort() {
		// The signBegin, signPrepare, signCommit and signAbort calls pass straight through without
		// the disposal check that sign performs.
		return getWrapped().signAbort();
	}

	@Override
	public IConversation<Void> signBegin() {
		return getWrapped().signBegin();
	}

	@Override
	public IConversation<ISignatureDataList> signCommit() {
		return getWrapped().signCommit();
	}

	@Override
	public IConversation<Void> signPrepare() {
		return getWrapped().signPrepare();
	}

}
