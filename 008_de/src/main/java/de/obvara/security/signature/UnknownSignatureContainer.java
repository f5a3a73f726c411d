package de.obvara.security.signature;

import de.obvara.security.app.validation.BasicSignatureContainerValidator;
import de.obvara.security.app.validation.ISignatureContainerValidator;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;

import java.util.ArrayList;
import java.util.List;

/**
 * A signature container for an invalid signature.
 */
public class UnknownSignatureContainer extends AbstractSignatureContainer {

	private boolean external;

	private UnknownSignatureEntry entry;

	private Exception exception;

	public UnknownSignatureContainer(byte[] bytes, boolean external) {
		super(bytes);
		this.external = external;
		// The entry keeps a back-reference to this container and is created exactly once.
		this.entry = new UnknownSignatureEntry(this);
	}

	/**
	 * Create a container that has only an exception as content
	 * 
	 * @param e
	 */
	public UnknownSignatureContainer(Exception e, boolean external) {
		// With this constructor the bytes are null, so getBytes returns null and getLocator wraps
		// null. With the other constructor the exception stays null.
		super(null);
		this.exception = e;
		this.external = external;
		this.entry = new UnknownSignatureEntry(this);
	}

	@Override
	protected ISignatureContainerValidator createSignatureContainerValidator() {
		return new BasicSignatureContainerValidator();
	}

	public byte[] getBytes() {
		return (byte[]) getImpl();
	}

	/**
	 * The list of entries in this container.
	 * 
	 * @return A list containing the single unknown entry.
	 */
	@Override
	public List<? extends ISignatureContainerEntry> getEntries() {
		// A new mutable list is built on each call. Changing it does not affect the container.
		List<ISignatureContainerEntry> result = new ArrayList<ISignatureContainerEntry>();
		result.add(entry);
		return result;
	}

	public Exception getException() {
		return exception;
	}

	@Override
	public ILocator getLocator() {
		return new ByteArrayLocator(getBytes(), getTypedName(), "");
	}

	public String getTypedName() {
		return "unknown";
	}

	/**
	 * @return <code>true</code> if this container was created as external,
	 *         else <code>false</code>
	 */
	public boolean isDetached() {
		// This flag also decides isInternal, through the base class.
		return external;
	}

	public boolean validate(IDigest digest) {
		// This always returns false, whatever digest is passed.
		return false;
	}

}
