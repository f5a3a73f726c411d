package de.obvara.security.signature;

import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.locator.ILocatorSupport;
import de.obvara.tools.mime.IMimeTypeSupport;

import java.util.List;

/**
 * A signature container covering multiple {@link ISignatureEntry}s.
 * 
 */
public interface ISignatureContainer extends IMimeTypeSupport, IAttributeSupport,
		ILocatorSupport {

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
	public List<? extends ISignatureEntry> getSignatureEntries();

	/**
	 * @return The number of {@link ISignatureEntry} objects in the signature.
	 */
	public int getSize();

	/**
	 * @return True if the signature is detached.
	 */
	public boolean isDetached();

}
