/*
 * Creates a FolderBasedCertificateMonitor with a threshold defaulting to 14 days and a path filter
 * taken from the filter argument, accepting every path when that argument is absent.
 */
package de.obvara.security.certificate.library.monitor;

import de.obvara.processor.common.CommonProcessorFactory;
import de.obvara.tools.file.IPathFilter;
import de.obvara.tools.file.PathFilter;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;

import java.util.Arrays;

public class FolderBasedCertificateMonitorFactory extends
		CommonProcessorFactory<FolderBasedCertificateMonitor> {
	public static final String ID = FolderBasedCertificateMonitorFactory.class
			.getName();

	@Override
	protected FolderBasedCertificateMonitor basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		FolderBasedCertificateMonitor checker = new FolderBasedCertificateMonitor(
				this);
		checker.setThreshold(ArgTools.getInt(args,
				FolderBasedCertificateMonitor.ARG_THRESHOLD, 14));
		checker.setFilter(getArgFilter(args,
				FolderBasedCertificateMonitor.ARG_FILTER, path -> true));
		return checker;
	}

	/**
	 * Accepts a ready IPathFilter or an argument map whose includes and excludes strings hold
	 * semicolon-separated patterns; a null value gives the default and any other type throws
	 * IllegalArgumentException.
	 */
	protected IPathFilter getArgFilter(IArgs args, String name, IPathFilter defaultValue) {
		Object value = args.get(name);
		if (value == null) {
			return defaultValue;
		} else if (value instanceof IPathFilter) {
			return (IPathFilter) value;
		} else if (value instanceof IArgs) {
			IArgs definition = (IArgs)value;
			PathFilter filter = new PathFilter();
			String includes = ArgTools.getString(definition, "includes", null);
			if (! StringTools.isEmpty(includes)) {
				// String.split drops trailing empty pieces, so "*.crt;*.pem;" adds the two
				// patterns "*.crt" and "*.pem", while "a;;b" also adds an empty one.
				Arrays.stream(includes.split(";")).forEach(pattern -> filter.addInclude(pattern));
			}
			String excludes = ArgTools.getString(definition, "excludes", null);
			if (! StringTools.isEmpty(excludes)) {
				Arrays.stream(excludes.split(";")).forEach(pattern -> filter.addExclude(pattern));
			}
			return filter;
		}
		throw new IllegalArgumentException("Argument '" + name  + "' has invalid type.");
	}

	@Override
	public Class getResultType() {
		return FolderBasedCertificateMonitor.class;
	}
}
