/*
 * Supplies the shared run step for certificate importers: a run asks the subclass for its entries,
 * stores them as the processor result and then marks the run as successful.
 */
package de.obvara.security.virtualkeystore.importer;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.security.virtualkeystore.core.IVirtualKeyStoreEntry;
import de.obvara.tools.factory.IFactory;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CommonCertificateImporter extends CommonProcessor
		implements ICertificateImporter {

	private static final Logger Log = LoggerFactory
			.getLogger(CommonCertificateImporter.class);

	public CommonCertificateImporter(IFactory factory) {
		super(factory);
	}

	@Override
	protected void basicRun() throws Exception {
		// If importCertificates throws, neither setResult nor ok is reached and the exception
		// leaves basicRun unchanged.
		List<IVirtualKeyStoreEntry> entries = importCertificates();
		setResult(entries);
		ok();
	}

	protected abstract List<IVirtualKeyStoreEntry> importCertificates()
			throws Exception;

}
