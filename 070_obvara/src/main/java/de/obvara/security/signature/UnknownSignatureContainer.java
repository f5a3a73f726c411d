package de.obvara.security.signature;

import de.obvara.tools.digest.IDigest;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;

import java.util.ArrayList;
import java.util.List;

/**
 * A signature container used to represent unknown encodings. It
 * contains an {@link UnknownSignatureEntry}.
 * 
 */
public class UnknownSignatureContainer extends AbstractSignatureContainer {

	private boolean external;

	private UnknownSignatureEntry entry;
	
	private Exception exception;

	/**
	 * The undecoded bytes are kept as impl, and no exception is recorded.
	 */
	public UnknownSignatureContainer(byte[] bytes, boolean external) {
		super(bytes);
		this.external = external;
		this.entry = new UnknownSignatureEntry();
	}

	/**
	 * Used when decoding failed. impl and getBytes are null, so getLocator receives a null byte
	 * array.
	 */
	public UnknownSignatureContainer(Exception exception, boolean external) {
		super(null);
		this.exception = exception;
		this.external = external;
		this.entry = new UnknownSignatureEntry();
	}
	
	public byte[] getBytes() {
		return (byte[]) getImpl();
	}
	
	public Exception getException() {
		return exception;
	}
	
	public ILocator getLocator() {
		return new ByteArrayLocator(getBytes(), getTypedName(), "");
	}
	
	/**
	 * A new list is built on each call holding the one placeholder entry, so getSize is always 1.
	 */
	public List getSignatureEntries() {
		List result = new ArrayList();
		result.add(entry);
		return result;
	}

	public String getTypedName() {
		return "unknown";
	}

	public boolean isDetached() {
		return external;
	}

	/**
	 * An unknown signature format can't be validated.
	 *
	 * @param signedDocumentDigest
	 *            A digest of the signed content.
	 * @return Always <code>false</code>.
	 */
	public boolean validate(IDigest signedDocumentDigest) {
		return false;
	}
}
