/*
 * Common contract of resolvers: a path and the owning key store entry.
 */
package de.obvara.security.virtualkeystore;

public interface IResolver {

	public IVirtualKeyStoreEntry getParent();

	public void setParent(IVirtualKeyStoreEntry parent);

	public String getPath();
}
