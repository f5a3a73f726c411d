/*
 * Describes one certificate's entry in an OCSP response: its status as one of three int constants,
 * revocation details, update times, archive cutoff and a positive-statement check.
 */
package de.obvara.security.ocsp;

import de.obvara.security.certificate.IX509Certificate;

import java.security.cert.X509Extension;
import java.util.Date;

public interface IOCSPSingleResult extends X509Extension {
	static public final int STATUS_UNKNOWN = 0;

	static public final int STATUS_GOOD = 1;

	static public final int STATUS_REVOKED = 2;

	public Date getArchiveCutoff();

	public IX509Certificate getCertificate();

	public Date getNextUpdate();

	public int getRevocationReason();

	public Date getRevocationTime();

	public int getStatus();

	public Date getThisUpdate();

	public boolean hasPositiveStatement();
}
