/*
 * Base factory for certificate exporters. A subclass builds the instance in basicCreateExporter,
 * then basicCreateInstance resolves the certificate from the same arguments and attaches it.
 * Because that resolution runs for every instance, subclasses do not set the certificate
 * themselves.
 */
package de.obvara.security.certificate.export.common;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.common.CommonProcessorFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * A type specific initialization aid for {@link ICertificateExporter}.
 * 
 */
public abstract class CommonCertificateExporterFactory extends
		CommonProcessorFactory implements ICertificateExporterFactory {

	public static final String ID = CommonCertificateExporterFactory.class
			.getName();

	private static final IMessageBundle Msg = PACKAGE.Messages;

	protected abstract CommonCertificateExporter basicCreateExporter(IArgs args)
			throws ObjectCreationException;

	@Override
	protected CommonProcessor basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		CommonCertificateExporter exporter = basicCreateExporter(args);
		// The lookup uses certificateIdentifier when it is defined and falls back to the
		// certificate argument; the certificateStore argument, or the default provider, supplies
		// the store.
		exporter.setCertificate(CommonCertificateExporter.getCertificate(args));
		return exporter;
	}

}
