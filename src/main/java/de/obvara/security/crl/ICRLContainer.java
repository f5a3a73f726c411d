/*
 * Declares the operations on a folder of CRLs: creating, looking up by name, listing and removing
 * CRLs, and saving or updating the folder.
 */
package de.obvara.security.crl;

import de.obvara.tools.locator.ILocator;

import java.io.IOException;
import java.util.List;

/**
 * A folder of CRLs with its configuration (container.xml).
 */
public interface ICRLContainer {

	public boolean containsCRL(ICRL crl);

	public ICRL createCRL(String name);

	public ICRL getCRL(String name);

	public List getCRLs();

	public ILocator getLocator();

	public void removeCRL(ICRL crl);

	public void save() throws IOException;

	public void update() throws IOException;
}
