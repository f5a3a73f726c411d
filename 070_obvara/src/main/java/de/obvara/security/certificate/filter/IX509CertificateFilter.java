/*
 * A certificate predicate that also reports its non-repudiation setting.
 */
package de.obvara.security.certificate.filter;

import de.obvara.security.certificate.IX509Certificate;

public interface IX509CertificateFilter {

	public boolean accept(IX509Certificate certificate);

	public boolean isX509NonRepudiation();
}
