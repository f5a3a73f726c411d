/*
 * Models a PDF document that is only inspected and never modified: its locator is made read-only
 * both at construction and whenever it is replaced, and isChanged always reports false. Signature
 * entries accumulate through addEntry, and a copy of the list is handed out. The document also
 * carries a name, digest, MDP permission and a per-document security store that its entries'
 * signature views expose as extended validation data. Asking it for an ISignatureContainerFactory
 * adapter yields the service-located DiscreteSignatureContainerFactory, which is how signature
 * containers for it are obtained.
 */
package de.obvara.document.discrete;

import de.obvara.cloudsuite.gears.validator.service.validator.api.MDPPermission;
import de.obvara.document.common.CommonDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.security.processor.validation.ISignatureContainerFactory;
import de.obvara.tools.adapter.IAdapterSupport;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigestSupport;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.servicelocator.ServiceLocator;

import java.util.ArrayList;
import java.util.List;

public class DiscreteDocument extends CommonDocument<Object> implements
		IDigestSupport, IAdapterSupport {

	private final List<DiscreteDocumentEntry> entries = new ArrayList<>();

	/**
	 * One store per document, created eagerly and never replaced, so every entry of this document
	 * sees the same instance.
	 */
	private final DiscreteDocumentSecurityStore documentSecurityStore = new DiscreteDocumentSecurityStore();

	private String name;
	
	private IDigest digest;
	private MDPPermission mdpPermission;

	protected DiscreteDocument(IDocumentType type, ILocator locator) {
		// No implementation object is passed to the base class.
		super(type, locator, null);
		locator.setReadOnly();
	}

	public void addEntry(DiscreteDocumentEntry entry) {
		entries.add(entry);
	}

	public <T> T getAdapter(Class<T> clazz) {
		if (ISignatureContainerFactory.class == clazz) {
			// The factory comes from the global ServiceLocator rather than being created here, so
			// it must be registered there before the adapter is requested. Any other requested
			// class yields null.
			return (T) ServiceLocator.get().get(DiscreteSignatureContainerFactory.class);
		}
		return null;
	}

	public IDigest getDigest() {
		return digest;
	}

	public DiscreteDocumentSecurityStore getDocumentSecurityStore() {
		return documentSecurityStore;
	}

	public List<DiscreteDocumentEntry> getEntries() {
		// Returns a copy, so callers cannot add or remove entries except through addEntry.
		return new ArrayList<>(entries);
	}

	public MDPPermission getMdpPermission() {
		return mdpPermission;
	}

	public String getName() {
		return name;
	}

	public boolean isChanged() {
		return false;
	}
	
	public void setDigest(IDigest digest) {
		this.digest = digest;
	}
	
	@Override
	public void setLocator(ILocator locator) {
		super.setLocator(locator);
		// Keeps the read-only rule for locators set after construction as well.
		locator.setReadOnly();
	}
	
	public void setMdpPermission(MDPPermission mdpPermission) {
		this.mdpPermission = mdpPermission;
	}

	public void setName(String name) {
		this.name = name;
	}
}
