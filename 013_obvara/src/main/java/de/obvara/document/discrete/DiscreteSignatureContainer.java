/*
 * The permission is copied from the document once, at construction, so later changes to the
 * document's MDP permission are not reflected in this container. Entries are added only by code in
 * the same package, and getEntries hands out a copy of the list. The document and its locator are
 * reached through getImpl, which casts the base class's stored object back to DiscreteDocument.
 */
package de.obvara.document.discrete;

import de.obvara.cloudsuite.gears.validator.service.validator.api.MDPPermission;
import de.obvara.security.app.validation.ISignatureContainerValidator;
import de.obvara.security.signature.AbstractSignatureContainer;
import de.obvara.tools.locator.ILocator;

import java.util.ArrayList;
import java.util.List;

/**
 * a signature container. Note, this is here mostly a stub that implements the
 * interface but cannot be used to modify signatures.
 */
public class DiscreteSignatureContainer extends AbstractSignatureContainer {

	private final List<DiscreteSignatureContainerEntry> entries = new ArrayList<>();
	private final MDPPermission mdpPermission;

	public DiscreteSignatureContainer(DiscreteDocument impl) {
		super(impl);
		this.mdpPermission = impl.getMdpPermission();
	}

	void addEntry(DiscreteSignatureContainerEntry entry) {
		entries.add(entry);
	}

	protected ISignatureContainerValidator createSignatureContainerValidator() {
		return new DiscreteSignatureContainerValidator();
	}

	@Override
	public List<DiscreteSignatureContainerEntry> getEntries() {
		return new ArrayList<>(entries);
	}

	@Override
	public DiscreteDocument getImpl() {
		// The cast holds because the only constructor accepts a DiscreteDocument.
		return (DiscreteDocument) super.getImpl();
	}

	public ILocator getLocator() {
		return getImpl().getLocator();
	}

	public MDPPermission getMdpPermission() {
		// A null permission on the document at construction time is reported as Undefined, so
		// callers never get null.
		if (mdpPermission != null) {
			return mdpPermission;
		}
		return MDPPermission.Undefined;
	}
}
