/*
 * Turns a descriptor into a StandardTemplate backed by a locator. String descriptors go through
 * the configurable locator factory, and other descriptors are converted to args and passed to
 * LocatorTools. A null locator, a locator that does not exist, and a FileNotFoundException all end
 * in the same "not found" ReportCreatorException. Other I/O errors are wrapped as the cause.
 */
package de.obvara.report.common;

import de.obvara.report.api.ITemplate;
import de.obvara.report.api.ITemplateFactory;
import de.obvara.report.api.ReportCreatorException;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.locator.FailLocatorFactory;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorFactory;
import de.obvara.tools.locator.LocatorTools;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A {@link ILocatorFactory} based implementation of {@link ITemplateFactory}.
 */
public class StandardTemplateFactory implements ITemplateFactory {

	/**
	 * String descriptors use this fail factory until setLocatorFactory replaces it.
	 */
	private ILocatorFactory locatorFactory = new FailLocatorFactory();

	@Override
	public ITemplate createTemplate(Object descriptor)
			throws ReportCreatorException {
		try {
			ILocator locator = null;
			if (descriptor instanceof String) {
				locator = getLocatorFactory().createLocator((String) descriptor);
			} else {
				locator = LocatorTools.createLocator(
						ArgTools.toArgsValue(descriptor), null, null);
			}
			// Checking existence here makes a missing template fail at creation rather than later,
			// when a creator reads it.
			if (locator == null || !locator.exists()) {
				throw new ReportCreatorException("template '"
						+ descriptor + "' not found");
			} else {
				return new StandardTemplate(locator);
			}
		} catch (FileNotFoundException e) {
			throw new ReportCreatorException("template '"
					+ descriptor + "' not found");
		} catch (IOException e) {
			throw new ReportCreatorException(e);
		}
	}

	public ILocatorFactory getLocatorFactory() {
		return locatorFactory;
	}

	public void setLocatorFactory(ILocatorFactory locatorFactory) {
		this.locatorFactory = locatorFactory;
	}

}
