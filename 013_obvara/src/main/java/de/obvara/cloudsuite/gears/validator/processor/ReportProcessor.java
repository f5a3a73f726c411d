package de.obvara.cloudsuite.gears.validator.processor;

import de.obvara.cloudsuite.gears.report.model.impl.ValidationReportImpl;
import de.obvara.cloudsuite.gears.report.model.mapper.ValidationReportMapper;
import de.obvara.cloudsuite.gears.validator.service.reportcreator.api.DtoReportCreatorTransform;
import de.obvara.cloudsuite.gears.validator.service.reportcreator.api.DtoSummaryEntry;
import de.obvara.document.model.IDocument;
import de.obvara.report.api.IReport;
import de.obvara.report.api.IReportCreator;
import de.obvara.report.api.IReportModel;
import de.obvara.report.api.ITemplate;
import de.obvara.report.api.ITemplateFactory;
import de.obvara.report.api.ReportCreatorException;
import de.obvara.report.common.ArgsMessageResolver;
import de.obvara.report.common.StandardReportModel;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;

import java.io.IOException;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Builds report models and renders them through the template named by the transform.
 */
@Service
public class ReportProcessor {

	@Autowired
	private IReportCreator reportCreator;
	@Autowired
	private ITemplateFactory templateFactory;

	/**
	 * Renders single validation result document into report which is then transformed using the given {@link DtoReportCreatorTransform}
	 * 
	 * @param modelDocument
	 *            The result document for which report will be created
	 * @param transform
	 *            The report creator which will transform xml report into another
	 *            representation
	 * @return transformed report
	 * @throws ReportCreatorException
	 * @throws IOException
	 */
	public IReport renderModelReport(IDocument<?> modelDocument, DtoReportCreatorTransform transform) throws ReportCreatorException, IOException {
		// The mapper reads the result document through its locator, and the model exposes the
		// result to the template as "validationReport".
		ValidationReportImpl validationReport = ValidationReportMapper.createValidationReport(modelDocument.getLocator());
		StandardReportModel reportModel = new StandardReportModel();
		reportModel.putVariable("validationReport", validationReport);
		return renderReport(reportModel, transform);
	}

	/**
	 * Shared by both render methods. Messages are set on the model before the report is created so
	 * the template can resolve its texts. A transform without a "texts" entry gets an empty
	 * message set. The same transform args also go to the report creator.
	 */
	private IReport renderReport(IReportModel model, DtoReportCreatorTransform transform) throws ReportCreatorException {
		// set texts of report transform into model
		ArgsMessageResolver.setMessages(model, ArgTools.getArgs(transform.getArgs(), "texts", Args.create()));
		ITemplate template = templateFactory.createTemplate(transform.getImplementation());
		return reportCreator.createReport(template, transform.getArgs(), model);
	}

	/**
	 * Renders multiple validation result documents into report which is then transformed using the given {@link DtoReportCreatorTransform}
	 * 
	 * @param summaryEntries
	 *            The summary entries to be rendered
	 * @param transform
	 *            The report creator which will transform xml report into another
	 *            representation
	 * @return transformed report
	 * @throws ReportCreatorException
	 */
	public IReport renderSummaryReport(List<DtoSummaryEntry> summaryEntries, DtoReportCreatorTransform transform) throws ReportCreatorException {
		StandardReportModel reportModel = new StandardReportModel();
		// Summary templates see the list under "summaryEntries". An empty list is passed on
		// unchanged.
		reportModel.putVariable("summaryEntries", summaryEntries);
		return renderReport(reportModel, transform);
	}

}
