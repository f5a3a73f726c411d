package de.obvara.report.base;

import de.obvara.document.model.IDocument;

/**
 * Renders a report of the model it was created for (see
 * {@link de.obvara.report.common.CommonReportRendererFactory}) into a document.
 */
public interface IReportRenderer {

	/**
	 * The report document.
	 */
	public IDocument<?> render() throws Exception;

}
