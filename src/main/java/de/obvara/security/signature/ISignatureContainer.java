package de.obvara.security.signature;

import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.locator.ILocatorSupport;

import java.util.List;

/**
 * A container of one or more signatures (signature and timestamp entries), such as a CMS structure
 * or the signatures of a PDF document. {@link #getLocator()} tells where the container is stored.
 */
public interface ISignatureContainer<T extends ISignatureContainerEntry> extends IAttributeSupport, ILocatorSupport {

	/**
	 * The entries of this container, in the order they appear.
	 */
	public List<T> getEntries();

	/**
	 * The object this container is based on (e.g. the parsed CMS structure).
	 */
	public Object getImpl();

	public int getSize();

	/**
	 * <code>true</code> if the signed content is not embedded in the container.
	 */
	public boolean isDetached();
}
