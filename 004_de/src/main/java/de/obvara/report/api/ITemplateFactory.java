package de.obvara.report.api;

/**
 * A factory to create a concrete {@link ITemplate} instance.
 */
public interface ITemplateFactory {

	/**
	 * A factory method to create an {@link ITemplate} for a descriptor object.
	 * 
	 * @param descriptor
	 *            The object describing something sufficient to load the
	 *            template.
	 * @return A concrete {@link ITemplate} instance.
	 * @throws ReportCreatorException
	 */
	ITemplate createTemplate(Object descriptor) throws ReportCreatorException;

}
