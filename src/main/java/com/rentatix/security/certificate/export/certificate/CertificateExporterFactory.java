package com.rentatix.security.certificate.export.certificate;

/**
 * The desktop's certificate exporter: the base library's
 * {@link de.obvara.security.certificate.export.certificate.CertificateExporterFactory} under the id
 * the stage screens use.
 */
public class CertificateExporterFactory extends de.obvara.security.certificate.export.certificate.CertificateExporterFactory {

	public static final String ID = CertificateExporterFactory.class.getName();
}
