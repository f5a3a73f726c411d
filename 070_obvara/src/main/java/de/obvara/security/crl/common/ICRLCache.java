/*
 * Contract for a CRL store that accepts single CRLs and returns all held CRLs or only those a
 * selector matches.
 */
package de.obvara.security.crl.common;

import de.obvara.security.crl.IX509CRL;
import de.obvara.security.crl.IX509CRLSelector;

import java.io.IOException;
import java.util.Collection;

public interface ICRLCache {
	public abstract void addCRL(IX509CRL crl) throws IOException;

	public abstract Collection getCRLs() throws IOException;

	public abstract Collection getCRLs(IX509CRLSelector firstSelector) throws IOException;
}
