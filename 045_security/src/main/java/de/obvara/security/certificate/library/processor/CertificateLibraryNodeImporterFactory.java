/*
 * Builds certificate import processors, resolving the importing device from the creation arguments
 * and handing it to each new processor before it runs.
 */
package de.obvara.security.certificate.library.processor;

import de.obvara.processor.common.CommonProcessorFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * A processor factory that creates certificate import processors.
 * 
 * 
 */
public class CertificateLibraryNodeImporterFactory extends CommonProcessorFactory {

	public static final String ID = CertificateLibraryNodeImporterFactory.class
			.getName();

	@Override
	protected Object basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		CertificateLibraryNodeImporter ci = new CertificateLibraryNodeImporter(
				this);
		// Throws ObjectCreationException if the 'device' argument resolves to nothing, so creation
		// fails here rather than at run time.
		ci.setDevice(CertificateLibraryNodeImporter.getDevice(args));
		return ci;
	}

	public Class getResultType() {
		return Object.class;
	}

}
