/*
 * Creates CertificateExporter instances. It only constructs the object, and the inherited factory
 * steps then set its locator, append and overwrite flags and certificate from the arguments. The
 * declared result type is ICertificateExporter.
 */
package de.obvara.security.certificate.export.certificate;

import de.obvara.security.certificate.export.common.ICertificateExporter;
import de.obvara.security.certificate.export.common.StreamCertificateExporter;
import de.obvara.security.certificate.export.common.StreamCertificateExporterFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;

public class CertificateExporterFactory extends StreamCertificateExporterFactory {

	public static final String ID = CertificateExporterFactory.class.getName();

	private static final IMessageBundle Msg = PACKAGE.Messages;

	@Override
	protected StreamCertificateExporter basicCreateStreamExporter(IArgs args)
			throws ObjectCreationException {
		// The factory passes itself as the exporter's owning factory.
		CertificateExporter creator = new CertificateExporter(this);
		return creator;
	}

	@Override
	public Class<?> getResultType() {
		return ICertificateExporter.class;
	}

}
