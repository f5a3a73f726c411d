package de.obvara.security.signature;

import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.locator.ILocatorSupport;
import de.obvara.tools.mime.IMimeTypeSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * A signature container covering multiple {@link ISignatureEntry}s.
 * 
 */
public interface ISignatureContainer<T extends ISignatureContainerEntry> extends IMimeTypeSupport,
		IAttributeSupport, ILocatorSupport {

	/**
	 * The entries (signatures and timestamps) of this container, in the order they appear.
	 */
	public List<T> getEntries();

	/**
	 * Get the (backing) implementation of this signature container.
	 * 
	 * @return The (backing) implementation
	 */
	public Object getImpl();

	/**
	 * A list of all {@link ISignatureEntry} objects in the signature
	 * 
	 * @return A list of {@link ISignatureEntry}
	 */
	public default List<? extends ISignatureEntry> getSignatureEntries() {
		List<ISignatureEntry> result = new ArrayList<>();
		for (T entry : getEntries()) {
			if (entry instanceof ISignatureEntry) {
				result.add((ISignatureEntry) entry);
			}
		}
		return result;
	}

	/**
	 * @return The number of {@link ISignatureEntry} objects in the signature.
	 */
	public int getSize();

	/**
	 * @return True if the signature is detached.
	 */
	public boolean isDetached();

}
