package de.obvara.security.signature;

import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.attribute.IAttributeSupport;

/**
 * Common base for {@link ISignatureContainer} implementations.
 * 
 */
public abstract class AbstractSignatureContainer implements ISignatureContainer {

	/**
	 * Each container has its own attribute map. The accessors are final, so subclasses cannot
	 * route around it.
	 */
	private final IAttributeSupport attributeSupport = new AttributeMap();

	/**
	 * impl may be null, as in an UnknownSignatureContainer built from an exception.
	 */
	private final Object impl;

	protected AbstractSignatureContainer(Object impl) {
		super();
		this.impl = impl;
	}

	public final Object getAttribute(Object key) {
		return attributeSupport.getAttribute(key);
	}

	public String getContentType() {
		return "application/octet-stream";
	}

	/**
	 * @return The impl of the wrapper instance.
	 */
	public Object getImpl() {
		return impl;
	}

	/**
	 * Get the nunmber of {@link ISignatureEntry} the signature contains.
	 * 
	 * @return The nunmber of {@link ISignatureEntry} the signature contains.
	 */
	public int getSize() {
		// This counts whatever getSignatureEntries builds. Subclasses that build a new list on
		// each call pay that cost here.
		return getSignatureEntries().size();
	}

	/**
	 * Get a flag if the signature is stored extern (<code>true</code>) or
	 * <code>false</code> (intern). Not all formats support both variants.
	 * 
	 * @return True if the signature is to be stored extern.
	 */
	public boolean isDetached() {
		// The default is internal. Subclasses that store the signature separately override this,
		// and isInternal follows.
		return false;
	}

	/**
	 * Get a flag if the signature is stored intern (<code>true</code>) or
	 * <code>false</code> (extern). Not all formats support both variants.
	 * 
	 * @return True if the signature is to be stored intern.
	 */
	public boolean isInternal() {
		return !isDetached();
	}

	public final Object removeAttribute(Object key) {
		return attributeSupport.removeAttribute(key);
	}

	public final Object setAttribute(Object key, Object value) {
		return attributeSupport.setAttribute(key, value);
	}
}
