package de.obvara.security.crl;

import java.util.Date;

/**
 * The outcome of a CRL update.
 */
public interface IUpdateResult {

	/**
	 * Why the update failed; null if it succeeded.
	 */
	public String getErrorMessage();

	/**
	 * When the update began.
	 */
	public Date getTime();

	public boolean isSuccessful();
}
