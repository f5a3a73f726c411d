/*
 * Named choices of signature usage. Their ids match the signature names that
 * CertificateUsageFilter.createFromName accepts, and the with-non-repudiation choice is marked as
 * the default.
 */
package de.obvara.security.certificate.filter;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;

public class EnumSignatureCertificateUsageFilter extends EnumItem {

	public static final EnumMeta<EnumSignatureCertificateUsageFilter> META = getMeta(
			EnumSignatureCertificateUsageFilter.class);

	public static final EnumSignatureCertificateUsageFilter SIGNATURE = new EnumSignatureCertificateUsageFilter(
			"signature");

	public static final EnumSignatureCertificateUsageFilter SIGNATURE_WITHOUT_NONREPUDIATION = new EnumSignatureCertificateUsageFilter(
			"signature_without_nonrepudiation");

	public static final EnumSignatureCertificateUsageFilter SIGNATURE_WITH_NONREPUDIATION = new EnumSignatureCertificateUsageFilter(
			"signature_with_nonrepudiation");

	static {
		// This runs after all three constants exist, because static initialisers run in textual
		// order.
		SIGNATURE_WITH_NONREPUDIATION.setDefault();
	}

	protected EnumSignatureCertificateUsageFilter(String id) {
		super(id);
	}

}
