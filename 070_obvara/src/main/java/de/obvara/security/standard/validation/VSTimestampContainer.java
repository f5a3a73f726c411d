/*
 * State for a timestamp container, a signature container that carries one timestamp token. The
 * default state wraps that token in a VSTimestamp. The entry lookups are passed on to the
 * signature container state of that timestamp instead of using this object's own entry list.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.timestamp.ITimestampContainer;
import de.obvara.security.timestamp.ITimestampToken;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.security.validation.IVSTimestampContainer;

import java.util.List;

public class VSTimestampContainer extends VSSignatureContainer implements
		IVSTimestampContainer {

	/**
	 * Create a default state object for a
	 * timestamp container.
	 * 
	 * @param timestampContainer
	 *            The timestamp container.
	 * @return The timestamp container state.
	 */
	protected static IVSTimestampContainer createDefaultState(
			ITimestampContainer timestampContainer) {
		VSTimestampContainer timestampContainerState = new VSTimestampContainer(
				timestampContainer);
		// The timestamp state is set through the setter so it goes through increaseState, and its
		// signature state is left to be created lazily.
		timestampContainerState.setTimestampState(new VSTimestamp(
				(ITimestampToken) timestampContainer.getTimestamp()));
		return timestampContainerState;
	}

	private IVSTimestamp timestampState;

	public VSTimestampContainer(ISignatureContainer signatureContainer) {
		super(signatureContainer);
	}

	public VSTimestampContainer(ISignatureContainer signatureContainer,
			int verificationState) {
		super(signatureContainer, verificationState);
	}

	@Override
	public ITimestampContainer getSignatureContainer() {
		return (ITimestampContainer) super.getSignatureContainer();
	}

	@Override
	public IVSSignatureEntry getSignatureEntryState(ISignatureEntry entry) {
		// These lookups need a timestamp state whose signature state is not null, and a container
		// built with the public constructors but no setTimestampState call has none.
		return getTimestampState().getSignatureState().getSignatureEntryState(
				entry);
	}

	@Override
	public List<IVSSignatureContainerEntry> getEntryStates() {
		return getTimestampState().getSignatureState().getEntryStates();
	}

	@Override
	public List getSignatureEntryStates() {
		return getTimestampState().getSignatureState()
				.getSignatureEntryStates();
	}

	@Override
	public IVSTimestamp getTimestampState() {
		return timestampState;
	}

	public void setTimestampState(IVSTimestamp timestampState) {
		this.timestampState = timestampState;
		increaseState(this.timestampState);
	}

}
