/*
 * Presents a DiscreteDocumentEntry as a signature container entry with extended validation data
 * support. The byte range, creation date, signed revision length and extended validation data are
 * read through the wrapped entry each time they are requested, so they follow later changes to it.
 * The attributes and the crucial and visual change flags, however, are held in this object and are
 * separate from the wrapped entry's own flags and attributes. Subclasses supply the hash
 * algorithm.
 */
package de.obvara.document.discrete;

import de.obvara.security.algorithm.common.AlgorithmSpec;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.validation.IExtendedValidationData;
import de.obvara.security.validation.IExtendedValidationDataSupport;
import de.obvara.tools.attribute.AttributeMap;

import java.util.Date;
import java.util.List;

public abstract class DiscreteSignatureContainerEntry
		implements ISignatureContainerEntry, IExtendedValidationDataSupport {

	private final AttributeMap attributes = new AttributeMap();

	private final DiscreteDocumentEntry impl;

	/**
	 * These flags are not synchronized with the wrapped entry's flags of the same name.
	 */
	private boolean containsCrucialChanges;
	private boolean containsVisualChanges;

	protected DiscreteSignatureContainerEntry(DiscreteDocumentEntry impl) {
		this.impl = impl;
	}
	
	public boolean containsCrucialChanges() {
		return containsCrucialChanges;
	}

	public boolean containsVisualChanges() {
		return containsVisualChanges;
	}

	public Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	public List<Integer> getByteRange() {
		return impl.getByteRange();
	}

	public Date getCreationDate() {
		// The creation date is the wrapped entry's signing time.
		return getImpl().getSigningTime();
	}

	public IExtendedValidationData getExtendedValidationData() {
		// All entries of the same document return the same security store.
		return getImpl().getDoc().getDocumentSecurityStore();
	}

	public abstract AlgorithmSpec<DigestAlgorithm> getHashAlgorithmSpec();

	public DiscreteDocumentEntry getImpl() {
		return impl;
	}

	public ISignatureContainer getSignatureContainer() {
		return null;
	}

	public long getSignedRevisionLength() {
		// The int value is widened to long, so an unset length comes back as -1.
		return getImpl().getSignedRevisionLength();
	}

	public Object removeAttribute(Object key) {
		return attributes.removeAttribute(key);
	}

	public Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}
	
	public void setContainsCrucialChanges(boolean containsCrucialChanges) {
		this.containsCrucialChanges = containsCrucialChanges;
	}
	
	public void setContainsVisualChanges(boolean containsVisualChanges) {
		this.containsVisualChanges = containsVisualChanges;
	}
}
