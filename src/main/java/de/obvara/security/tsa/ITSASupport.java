package de.obvara.security.tsa;

/**
 * An object (e.g. a device) that is backed by an {@link ITSA}.
 */
public interface ITSASupport {

	public ITSA getTSA();
}
