/*
 * Builds a GenericCertificateExporter and resolves its device exporter from the "device" argument
 * straight away. When no device can be obtained, getDevice throws ObjectCreationException, so
 * creation fails instead of returning an exporter whose run would start nothing.
 */
package de.obvara.security.certificate.export.common;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.common.CommonProcessorFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * A {@link CommonProcessorFactory} for {@link GenericCertificateExporter}
 * instantiation.
 * 
 */
public class GenericCertificateExporterFactory extends CommonProcessorFactory {

	public static final String ID = GenericCertificateExporterFactory.class
			.getName();

	@Override
	protected CommonProcessor basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		GenericCertificateExporter creator = new GenericCertificateExporter(
				this);
		creator.setDevice(GenericCertificateExporter.getDevice(args));
		return creator;
	}

}
