/*
 * Records a digest comparison: the algorithm name, the calculated digest and the reference digest.
 * An optional modification state supplies the change level, the later changes and fallback
 * attributes. Copying goes through the overridden copy, which also takes over the digest fields
 * and the modification state.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.algorithm.common.AlgorithmSpec;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.validation.IDocumentChange;
import de.obvara.security.validation.IVSDigest;
import de.obvara.security.validation.IValidationMessage;
import de.obvara.security.validation.IValidationState;
import de.obvara.security.validation.IValidationTarget;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * The state of a digest comparison (see {@link IVSDigest}). The modification state, if set,
 * supplies change level, changes and attributes.
 */
public class VSDigest extends CommonValidationState implements IVSDigest {

	/**
	 * The new state starts undefined; invalidate records the message and raises the state to
	 * invalid.
	 */
	static public VSDigest createInvalid(IValidationMessage message) {
		VSDigest result = new VSDigest();
		result.invalidate(message);
		return result;
	}

	private String algorithmName;

	private byte[] calculatedDigest;

	private byte[] referenceDigest;

	private VSModification modificationState;

	public VSDigest() {
		super((IValidationTarget) null);
	}

	public VSDigest(int state) {
		super((IValidationTarget) null, state);
	}

	public VSDigest(IVSDigest state) {
		// The superclass constructor calls the overriding copy, which fills the digest fields
		// before this body runs. An initializer on those fields would overwrite the copied values.
		super(state);
	}

	@Override
	protected void copy(IValidationState toCopy) {
		super.copy(toCopy);
		// The digest fields come from any IVSDigest, but the modification state only from another
		// VSDigest; the arrays are kept as the getters return them.
		if (toCopy instanceof IVSDigest) {
			IVSDigest other = (IVSDigest) toCopy;
			algorithmName = other.getAlgorithmName();
			calculatedDigest = other.getCalculatedDigest();
			referenceDigest = other.getReferenceDigest();
		}
		if (toCopy instanceof VSDigest) {
			modificationState = ((VSDigest) toCopy).getModificationState();
		}
	}

	@Override
	public String getAlgorithmName() {
		return algorithmName;
	}

	@Override
	public AlgorithmSpec<DigestAlgorithm> getAlgorithmSpec() {
		if (algorithmName == null) {
			return null;
		}
		// The algorithm is looked up by name on every call; without a name the result is null.
		return new AlgorithmSpec<>(DigestAlgorithm.lookupAlgorithm(algorithmName));
	}

	/**
	 * An attribute of this state, else of the modification state.
	 */
	@Override
	public Object getAttribute(Object key) {
		Object value = super.getAttribute(key);
		// Attributes of this state take precedence. Setting null here removes the key rather than
		// hiding the modification state's value.
		if (value == null && modificationState != null) {
			value = modificationState.getAttribute(key);
		}
		return value;
	}

	@Override
	public byte[] getCalculatedDigest() {
		return calculatedDigest;
	}

	@Override
	public int getChangeLevel() {
		if (modificationState == null) {
			// Without a modification state the change level is undefined.
			return VSModification.CHANGELEVEL_UNDEFINED;
		}
		return modificationState.getChangeLevel();
	}

	public VSModification getModificationState() {
		return modificationState;
	}

	@Override
	public byte[] getReferenceDigest() {
		return referenceDigest;
	}

	@Override
	public List<IDocumentChange> getSubsequentChanges() {
		if (modificationState == null || modificationState.getChangeProvider() == null) {
			return Collections.emptyList();
		}
		try {
			return modificationState.getChangeProvider().getSubsequentChanges();
		} catch (IOException e) {
			// A read failure gives null, while a missing provider gives an empty list, so callers
			// can tell the two cases apart.
			return null;
		}
	}

	public void setAlgorithmName(String algorithmName) {
		this.algorithmName = algorithmName;
	}

	public void setCalculatedDigest(byte[] calculatedDigest) {
		this.calculatedDigest = calculatedDigest;
	}

	/**
	 * The modification check of the signed document; it supplies change level, changes and
	 * attributes. Its state is not merged here (it is usually completed later), the entry state
	 * takes it over.
	 */
	public void setModificationState(VSModification modificationState) {
		this.modificationState = modificationState;
	}

	public void setReferenceDigest(byte[] referenceDigest) {
		this.referenceDigest = referenceDigest;
	}

}
