package de.obvara.security.certificate.export.common;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.common.CommonProcessorFactory;
import de.obvara.security.certificate.library.node.ICertificateLibraryNode;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.objectmodel.ObjectModelTools;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * A {@link CommonProcessorFactory} for lazy {@link CommonProcessor}
 * instantiation on certificate hierarchy node objects
 * 
 */
public class CertificateNodeExporterFactory extends CommonProcessorFactory {

	public static final String ID = CertificateNodeExporterFactory.class
			.getName();

	public static final String METHOD_EXPORTER = "Exporter";

	/**
	 * A hook for subclasses to create the processor instance.
	 * 
	 * @param node
	 *            The object responding to exporter method calls.
	 * @param args
	 *            The parameter definitions to be used in the factory method.
	 * 
	 * @return The exporter
	 * 
	 * @throws ObjectCreationException
	 */
	protected CommonProcessor basicCreateExporter(ICertificateLibraryNode node,
			IArgs args) throws ObjectCreationException {
		try {
			// The node itself builds the exporter by answering the "Exporter" call with these
			// args.
			return (CommonProcessor) ObjectModelTools.invoke(node,
					METHOD_EXPORTER, args);
		} catch (Exception e) {
			// The caught exception is passed to unwrapTyped for an ObjectCreationException, which
			// is then rethrown.
			throw (ObjectCreationException) ExceptionTools.unwrapTyped(e,
					ObjectCreationException.class);
		}
	}

	@Override
	protected CommonProcessor basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		// The node comes from ARG_NODE. A value of another type fails the cast here.
		ICertificateLibraryNode node = (ICertificateLibraryNode) args
				.get(ICertificateNodeExporter.ARG_NODE);
		return basicCreateExporter(node, args);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Class getResultType() {
		// Object, because the node decides which processor type is returned.
		return Object.class;
	}

}
