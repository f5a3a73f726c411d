package de.obvara.security.certificate.filter.standard;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.tools.factory.IFactory;

/**
 * Accepts a certificate that one of the two operands accepts. A null operand accepts nothing, so
 * a filter without operands rejects every certificate.
 */
public class X509CertificateFilterOr extends X509CertificateFilterPredicate {

	public X509CertificateFilterOr(IFactory factory) {
		super(factory);
	}

	public X509CertificateFilterOr(IX509CertificateFilter op1, IX509CertificateFilter op2) {
		super(op1, op2);
	}

	public boolean accept(IX509Certificate certificate) {
		return (getOp1() != null && getOp1().accept(certificate))
				|| (getOp2() != null && getOp2().accept(certificate));
	}
}
