/*
 * Holds the per-signature data of a discrete document: signing time, hash of the signed data, byte
 * range, signature locator, signed revision length, entry type, change level and the change flags
 * that validation reads. Values are set from outside through setters and then read through the
 * getters, and the signature container entry wraps an instance of this class to expose them.
 * Free-form data can be kept in the attribute map or in the lazily created additional-info map.
 */
package de.obvara.document.discrete;

import de.obvara.security.app.validation.ISignatureEntryValidator;
import de.obvara.security.report.etsi.ChangeLevel;
import de.obvara.tools.adapter.IAdapterSupport;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.locator.ILocator;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiscreteDocumentEntry implements
		IAttributeSupport, IAdapterSupport {

	private final AttributeMap attributes = new AttributeMap();
	
	/**
	 * The owning document, fixed at construction. Signature container entries reach the shared
	 * security store through it.
	 */
	private final DiscreteDocument doc;
	
	private Date signingTime;
	private byte[] dataHash;
	/**
	 * A value of -1 means no signed revision length has been set.
	 */
	private int signedRevisionLength = -1;
	private ILocator signature;
	/**
	 * Starts as an empty list rather than null, so getByteRange returns a usable list even if
	 * setByteRange is never called.
	 */
	private List<Integer> byteRange = new ArrayList<>();
	private EntryType type;
	private ChangeLevel changeLevel;
	private Map<String, String> additionalInfos;
	
	private boolean containsCrucialChanges;
	private boolean containsVisualChanges;
	
	public DiscreteDocumentEntry(DiscreteDocument doc) {
		this.doc = doc;
	}
	
	public boolean containsCrucialChanges() {
		return containsCrucialChanges;
	}
	
	public boolean containsVisualChanges() {
		return containsVisualChanges;
	}
	
	public <T> T getAdapter(Class<T> clazz) {
		if (clazz == ISignatureEntryValidator.class) {
			// A new validator instance is created on every call. Any other requested class yields
			// null.
			return (T) new DiscreteSignatureEntryValidator();
		}
		return null;
	}
	
	/**
	 * Creates the map on first access under the instance lock, so concurrent first calls through
	 * this getter get the same map. The returned map is the stored one, so changes to it are kept.
	 */
	public synchronized Map<String, String> getAdditionalInfos() {
		if (additionalInfos == null) {
			additionalInfos = new HashMap<>();
		}
		return additionalInfos;
	}
	
	public Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	/**
	 * The byte range for this signature.
	 * 
	 * @return The byte range for this signature.
	 */
	public List<Integer> getByteRange() {
		// The stored list itself is returned, not a copy, so changes by the caller are visible to
		// this entry.
		return byteRange;
	}

	/**
	 * @return the change level, {@link ChangeLevel#UNDEFINED} if none is set
	 */
	public ChangeLevel getChangeLevel() {
		if (changeLevel != null) {
			return changeLevel;
		} else {
			return ChangeLevel.UNDEFINED;
		}
	}
	
	/**
	 * The hash of the data being signed.
	 * 
	 * @return The hash of the data being signed.
	 */
	public byte[] getDataHash() {
		return dataHash;
	}

	public DiscreteDocument getDoc() {
		return doc;
	}

	/**
	 * The signature object.
	 * 
	 * @return The signature object.
	 */
	public ILocator getSignature() {
		return signature;
	}

	public int getSignedRevisionLength() {
		return signedRevisionLength;
	}

	/**
	 * returns the SigningTime of this entry
	 * 
	 * @return SigningTime
	 */
	public Date getSigningTime() {
		return signingTime;
	}

	/**
	 * @return the type
	 */
	public EntryType getType() {
		return type;
	}

	public Object removeAttribute(Object key) {
		return attributes.removeAttribute(key);
	}
	
	public void setAdditionalInfos(Map<String, String> additionalInfos) {
		this.additionalInfos = additionalInfos;
	}
	
	public Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}

	public void setByteRange(List<Integer> byteRange) {
		this.byteRange = byteRange;
	}

	/**
	 * @param changeLevel
	 *            the changeLevel to set
	 */
	public void setChangeLevel(ChangeLevel changeLevel) {
		this.changeLevel = changeLevel;
	}

	public void setContainsCrucialChanges(boolean containsCrucialChanges) {
		this.containsCrucialChanges = containsCrucialChanges;
	}

	public void setContainsVisualChanges(boolean containsVisualChanges) {
		this.containsVisualChanges = containsVisualChanges;
	}

	public void setDataHash(byte[] dataHash) {
		this.dataHash = dataHash;
	}

	public void setSignature(ILocator signature) {
		this.signature = signature;
	}

	public void setSignedRevisionLength(int signedRevisionLength) {
		this.signedRevisionLength = signedRevisionLength;
	}

	public void setSigningTime(final Date signingTime) {
		this.signingTime = signingTime;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(EntryType type) {
		this.type = type;
	}
}
