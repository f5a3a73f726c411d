package de.obvara.security.standard.validation;

import de.obvara.security.app.validation.ISignatureContainerEntryDefaultStateFactory;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.timestamp.ITimestampContainer;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.attribute.Attribute;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Validation state of a signature container. It keeps one state per signature entry, and each
 * added entry state is fed into the container's own state.
 */
public class VSSignatureContainer extends ValidationState implements
		IVSSignatureContainer {

	private static final Attribute ATTR_SIGNATURE_CONTAINER_STATE = new Attribute(
			"signatureContainerState");

	/**
	 * Create a default state object for a
	 * signature container.
	 * 
	 * @param signatureContainer
	 *            The signature container
	 * @return The signature container state
	 */
	protected static IVSSignatureContainer createDefaultState(
			ISignatureContainer signatureContainer) {
		// This check must come first. Timestamp containers get a VSTimestampContainer, which takes
		// its entry states from its timestamp state.
		if (signatureContainer instanceof ITimestampContainer) {
			return VSTimestampContainer
					.createDefaultState((ITimestampContainer) signatureContainer);
		}
		VSSignatureContainer signatureContainerState = new VSSignatureContainer(
				signatureContainer);
		// A null entry list yields a container state with no entry states.
		List entries = signatureContainer.getEntries();
		if (entries != null) {
			for (Iterator it = entries.iterator(); it.hasNext();) {
				Object next = it.next();
				if (!(next instanceof ISignatureEntry)) {
					// other entries (timestamps, evidence records) get the default state they offer
					ISignatureContainerEntryDefaultStateFactory factory = AdapterTools.getAdapter(next,
							ISignatureContainerEntryDefaultStateFactory.class, null);
					if (factory != null) {
						signatureContainerState.addEntryState(factory
								.createDefaultState((ISignatureContainerEntry) next));
					}
					continue;
				}
				ISignatureEntry entry = (ISignatureEntry) next;
				signatureContainerState.addSignerState(new VSSignatureEntry(
						entry));
			}
		}
		return signatureContainerState;
	}

	/**
	 * Return the current state of the signature container.
	 * 
	 * If the state object is not found, a default state object is created and
	 * attached to the signature container.
	 * 
	 * @param signatureContainer
	 *            The signature container
	 * @return The signature container state
	 */
	public static IVSSignatureContainer getSignatureContainerState(
			ISignatureContainer signatureContainer) {
		// The state is created on first request and attached under ATTR_SIGNATURE_CONTAINER_STATE.
		// Later calls return that same object until setSignatureContainerState replaces it.
		IVSSignatureContainer signatureContainerState = (IVSSignatureContainer) signatureContainer
				.getAttribute(VSSignatureContainer.ATTR_SIGNATURE_CONTAINER_STATE);
		if (signatureContainerState == null) {
			signatureContainerState = createDefaultState(signatureContainer);
			setSignatureContainerState(signatureContainer,
					signatureContainerState);
		}
		return signatureContainerState;
	}

	/**
	 * Attach a signature container state to the signature container.
	 * 
	 * @param signatureContainer
	 *            The signature container
	 * @param signatureContainerState
	 *            The signature container state
	 */
	public static void setSignatureContainerState(
			ISignatureContainer signatureContainer,
			IVSSignatureContainer signatureContainerState) {
		signatureContainer.setAttribute(
				VSSignatureContainer.ATTR_SIGNATURE_CONTAINER_STATE,
				signatureContainerState);
	}

	private List signatureEntryStates;

	public VSSignatureContainer(ISignatureContainer signatureContainer) {
		super(new VTSignatureContainer(signatureContainer));
		this.signatureEntryStates = new ArrayList();
	}

	public VSSignatureContainer(ISignatureContainer signatureContainer,
			int verificationState) {
		super(new VTSignatureContainer(signatureContainer), verificationState);
		this.signatureEntryStates = new ArrayList();
	}

	/**
	 * Adds the state of an entry and feeds it into this state; null is ignored.
	 */
	public void addEntryState(IVSSignatureContainerEntry entryState) {
		if (entryState == null) {
			return;
		}
		signatureEntryStates.add(entryState);
		increaseState(entryState);
	}

	public void addSignerState(IVSSignatureEntry signerState) {
		signatureEntryStates.add(signerState);
		increaseState(signerState);
	}

	@Override
	public List<IVSSignatureContainerEntry> getEntryStates() {
		return signatureEntryStates;
	}

	@Override
	public ISignatureContainer getSignatureContainer() {
		return ((VTSignatureContainer) getValidationTarget())
				.getSignatureContainer();
	}

	@Override
	public IVSSignatureEntry getSignatureEntryState(ISignatureEntry entry) {
		for (Iterator it = getSignatureEntryStates().iterator(); it.hasNext();) {
			IVSSignatureEntry next = (IVSSignatureEntry) it.next();
			// Entries are matched by identity, not equals. A state for an equal but distinct entry
			// is not found.
			if (next.getSignatureEntry() == entry) {
				return next;
			}
		}
		return null;
	}

	/**
	 * The states of the signature entries only; other entry states are left out.
	 */
	@Override
	public List getSignatureEntryStates() {
		List result = new ArrayList();
		for (Object entryState : signatureEntryStates) {
			if (entryState instanceof IVSSignatureEntry) {
				result.add(entryState);
			}
		}
		return result;
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder(super.toString());
		for (Iterator it = getSignatureEntryStates().iterator(); it.hasNext();) {
			IVSSignatureEntry elem = (IVSSignatureEntry) it.next();
			buf.append("--- start Entry state ---\n");
			buf.append(elem);
			buf.append("--- end Entry state ---\n");
		}
		return buf.toString();
	}

	@Override
	public void updateSignatureEntryState(IVSSignatureEntry entryState) {
		// A state already in the list is only fed into this state again. A new state replaces the
		// one held for the same signature entry and moves to the end of the list. If no state is
		// held for that entry, or the entry is null, nothing changes.
		if (signatureEntryStates.contains(entryState)) {
			increaseState(entryState);
		} else {
			ISignatureEntry signatureEntry = entryState.getSignatureEntry();
			if (signatureEntry != null) {
				IVSSignatureEntry existingEntryState = getSignatureEntryState(signatureEntry);
				if (existingEntryState != null) {
					signatureEntryStates.remove(existingEntryState);
					addSignerState(entryState);
				}
			}
		}
	}

}
