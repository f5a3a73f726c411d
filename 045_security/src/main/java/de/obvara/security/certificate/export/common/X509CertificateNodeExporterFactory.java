/*
 * Supplies X509CertificateNodeExporter instances, and the inherited basicCreateInstance then
 * attaches the node from the "node" argument.
 */
package de.obvara.security.certificate.export.common;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class X509CertificateNodeExporterFactory extends
		CommonCertificateNodeExporterFactory {

	public static final String ID = X509CertificateNodeExporterFactory.class
			.getName();

	@Override
	protected CommonCertificateNodeExporter basicCreateCertificateNodeExporter(
			IArgs args) throws ObjectCreationException {
		X509CertificateNodeExporter exporter = new X509CertificateNodeExporter(
				this);
		return exporter;
	}

}
