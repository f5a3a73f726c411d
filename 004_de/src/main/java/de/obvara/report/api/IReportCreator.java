package de.obvara.report.api;

import de.obvara.tools.functor.IArgs;

/**
 * A factory to create a concrete report {@link IReport} instance for a given
 * {@link ITemplate} and {@link IReportModel}.
 */
public interface IReportCreator {

	/**
	 * Implementations read options such as "type", "locale" or "charset" from properties.
	 */
	IReport createReport(ITemplate template, IArgs properties, IReportModel reportModel) throws ReportCreatorException;

}
