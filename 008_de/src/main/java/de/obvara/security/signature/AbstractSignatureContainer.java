package de.obvara.security.signature;

import de.obvara.security.app.validation.ISignatureContainerValidator;
import de.obvara.security.app.validation.ISignatureContainerValidatorFactory;
import de.obvara.tools.adapter.IAdapterSupport;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.attribute.IAttributeSupport;

/**
 * Holds the wrapped implementation object and a private attribute map. Validator and validator
 * factory are reachable only through getAdapter, which calls the create hooks below.
 */
public abstract class AbstractSignatureContainer implements
		ISignatureContainer, IAdapterSupport {

	private final IAttributeSupport attributeSupport = new AttributeMap();

	private final Object impl;

	protected AbstractSignatureContainer(Object impl) {
		this.impl = impl;
	}

	/**
	 * Creates a default validator for this instance. Subclasses may override
	 * this to provide a validator.
	 * 
	 * @return A valid validator or null if no validator can be created
	 * 
	 */
	protected ISignatureContainerValidator createSignatureContainerValidator() {
		return null;
	}

	/**
	 * Creates a default validator factory for this instance. Subclasses may
	 * override this to provide a validator factory.
	 * 
	 * @return A valid validator factory or null if none can be created
	 * 
	 */
	protected ISignatureContainerValidatorFactory createSignatureContainerValidatorFactory() {
		return null;
	}

	@SuppressWarnings("unchecked")
	public <T> T getAdapter(Class<T> adapter) {
		// Class identity is compared, so a subtype or supertype of these interfaces gets null.
		// Each call builds a new object through the hook.
		if (adapter == ISignatureContainerValidatorFactory.class) {
			return (T) createSignatureContainerValidatorFactory();
		}
		if (adapter == ISignatureContainerValidator.class) {
			return (T) createSignatureContainerValidator();
		}
		return null;
	}

	public final Object getAttribute(Object key) {
		return attributeSupport.getAttribute(key);
	}

	/**
	 * The type of the content, not the type of the "surrounding document
	 * entry".
	 * 
	 * @return "application/octet-stream"
	 */
	public String getContentType() {
		return "application/octet-stream";
	}

	public Object getImpl() {
		return impl;
	}

	/**
	 * The count comes from getEntries(), so a subclass sets the size by what it lists there.
	 */
	public int getSize() {
		return getEntries().size();
	}

	/**
	 * By default a signature container is not detached.
	 * 
	 * @return <code>false</code>
	 */
	public boolean isDetached() {
		return false;
	}

	/**
	 * This is always the negation of isDetached, so a subclass overrides only isDetached.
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
