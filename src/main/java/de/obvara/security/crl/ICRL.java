package de.obvara.security.crl;

import de.obvara.tools.locator.ILocator;

import java.io.IOException;
import java.security.cert.CRLException;
import java.util.List;

import javax.security.auth.x500.X500Principal;

/**
 * A certificate revocation list kept in a folder, with where to download its updates from.
 */
public interface ICRL {

	/**
	 * Where updates are downloaded from, tried in order.
	 */
	public List<IRemoteAccessInfo> getAccessInfos();

	/**
	 * The issuers of the certificates the CRL covers.
	 */
	public X500Principal[] getIssuers();

	public ILocator getLocator();

	public String getName();

	/**
	 * The current CRL; null if none is stored yet.
	 */
	public IX509CRL getX509CRL() throws IOException, CRLException;

	/**
	 * Write the configuration (name, remote access).
	 */
	public void save() throws IOException;

	public void setAccessInfos(List<IRemoteAccessInfo> accessInfos);

	public void setName(String name);

	/**
	 * Store newX509Crl as the current CRL.
	 */
	public void setX509CRL(IX509CRL newX509Crl) throws IOException, CRLException;

	/**
	 * Download the CRL from the first working remote access; never throws, the result tells.
	 */
	public IUpdateResult update();
}
