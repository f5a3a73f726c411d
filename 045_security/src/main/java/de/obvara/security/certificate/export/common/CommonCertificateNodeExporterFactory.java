/*
 * Base factory for node exporters. The subclass hook constructs the instance, and
 * basicCreateInstance then attaches the node taken from the "node" argument. The exporter's run
 * and its subclasses read the node through getNode, so it must be set here, before the exporter
 * runs.
 */
package de.obvara.security.certificate.export.common;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.common.CommonProcessorFactory;
import de.obvara.security.certificate.library.node.ICertificateLibraryNode;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * A type specific initialization aid for {@link ICertificateNodeExporter}.
 * 
 */
public abstract class CommonCertificateNodeExporterFactory extends
		CommonProcessorFactory {

	public static final String ID = CommonCertificateNodeExporterFactory.class
			.getName();

	@Override
	protected CommonProcessor basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		CommonCertificateNodeExporter exporter = basicCreateCertificateNodeExporter(args);
		// The cast means a "node" value that is not an ICertificateLibraryNode fails with
		// ClassCastException during creation.
		exporter.setNode((ICertificateLibraryNode) args
				.get(ICertificateNodeExporter.ARG_NODE));
		return exporter;
	}

	/**
	 * A hook for subclasses to create the processor instance.
	 * 
	 * @param args
	 * 
	 * @return
	 * @throws ObjectCreationException
	 */
	protected abstract CommonCertificateNodeExporter basicCreateCertificateNodeExporter(
			IArgs args) throws ObjectCreationException;

	@SuppressWarnings("rawtypes")
	@Override
	public Class getResultType() {
		// Results are typed as ICertificateNodeExporter.
		return ICertificateNodeExporter.class;
	}

}
