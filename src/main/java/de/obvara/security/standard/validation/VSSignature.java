package de.obvara.security.standard.validation;

import de.obvara.security.validation.IVSDigest;
import de.obvara.security.validation.IVSMathematicalSignature;
import de.obvara.security.validation.IVSSignature;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.digest.IDigest;

import java.util.ArrayList;
import java.util.List;

/**
 * The state of a signature (see {@link IVSSignature}); its target is the digest of the signed
 * data. The states of the mathematical signature and of the digests are merged into this state.
 */
public class VSSignature extends CommonValidationState implements IVSSignature {

	private IVSMathematicalSignature signatureState;

	private List<IVSDigest> digestStates;

	public VSSignature(IDigest digest) {
		super(new DefaultValidationTarget(digest));
		digestStates = new ArrayList<>();
	}

	public VSSignature(IDigest digest, int state) {
		super(new DefaultValidationTarget(digest), state);
		digestStates = new ArrayList<>();
	}

	/**
	 * A copy of the given state, with its own list of digest states.
	 */
	public VSSignature(IVSSignature state) {
		super(state);
	}

	public void addDigestState(IVSDigest digestState) {
		digestStates.add(digestState);
		increaseState(digestState);
	}

	@Override
	protected void copy(IValidationState toCopy) {
		super.copy(toCopy);
		if (toCopy instanceof IVSSignature) {
			IVSSignature other = (IVSSignature) toCopy;
			signatureState = other.getSignatureState();
			digestStates = new ArrayList<>(other.getDigestStates());
		}
	}

	@Override
	public List<IVSDigest> getDigestStates() {
		return new ArrayList<>(digestStates);
	}

	@Override
	public IVSMathematicalSignature getSignatureState() {
		return signatureState;
	}

	/**
	 * Drops the digest states; the state reached so far is kept.
	 */
	public void removeDigestStates() {
		digestStates.clear();
	}

	public void setSignatureState(IVSMathematicalSignature signatureState) {
		this.signatureState = signatureState;
		increaseState(signatureState);
	}

}
