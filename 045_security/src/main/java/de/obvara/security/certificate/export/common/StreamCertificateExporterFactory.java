package de.obvara.security.certificate.export.common;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * A type specific initialization aid for {@link StreamCertificateExporter}.
 * 
 */
public abstract class StreamCertificateExporterFactory extends
		CommonCertificateExporterFactory {

	public static final String ID = StreamCertificateExporterFactory.class
			.getName();

	private static final IMessageBundle Msg = PACKAGE.Messages;

	@Override
	protected CommonCertificateExporter basicCreateExporter(IArgs args)
			throws ObjectCreationException {
		StreamCertificateExporter exporter = basicCreateStreamExporter(args);
		// Locator, append and overwrite are set after the subclass hook, so that hook cannot rely
		// on them.
		exporter.setLocator(StreamCertificateExporter.getLocator(args));
		exporter.setAppend(ArgTools.getBool(args,
				StreamCertificateExporter.ARG_APPEND,
				StreamCertificateExporter.DEFAULT_APPEND));
		exporter.setOverwrite(ArgTools.getBool(args,
				StreamCertificateExporter.ARG_OVERWRITE,
				StreamCertificateExporter.DEFAULT_OVERWRITE));
		return exporter;
	}

	protected abstract StreamCertificateExporter basicCreateStreamExporter(
			IArgs args) throws ObjectCreationException;

}
