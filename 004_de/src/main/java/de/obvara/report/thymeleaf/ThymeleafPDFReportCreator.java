/*
 * Produces a PDF report in a fixed sequence. It renders the template to HTML, converts the HTML to
 * a PDF document and adds attachments. It then runs a PDF/A conversion and finally serializes the
 * document into an in-memory locator. Attachments must come before the PDF/A step, because
 * embedded files raise the compliance level that step chooses. The working document is opened with
 * try-with-resources, so it is closed whether createReport returns or fails. Attachments are read
 * from the "attachments" args, each with a "style" of page or attachment and a "locator".
 */
package de.obvara.report.thymeleaf;

import com.rentatix.instrument.attachments.AttachmentCreatorFactory;
import com.rentatix.pdf.processor.flattener.PDFFlattenerFactory;
import com.rentatix.pdf.processor.pageimporter.DocumentResolver;
import com.rentatix.pdf.processor.pageimporter.PageImporter;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.converter.html2pdf.XHTMLImporter;
import de.obvara.document.converter.html2pdf.XHTMLImporterFactory;
import de.obvara.document.model.IDocument;
import de.obvara.pdf.app.files.EmbeddedFiles;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.report.api.IReport;
import de.obvara.report.api.IReportCreator;
import de.obvara.report.api.IReportModel;
import de.obvara.report.api.ITemplate;
import de.obvara.report.api.ReportCreatorException;
import de.obvara.report.common.StandardReport;
import de.obvara.stage.pdfalive.processor.DocumentConverterFactory;
import de.obvara.stage.pdfalive.util.pdf.PDFAComplianceLevel;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.reflect.MethodException;
import de.obvara.tools.string.StringTools;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.thymeleaf.TemplateEngine;

/**
 * @see IReportCreator
 */
public class ThymeleafPDFReportCreator implements IReportCreator {

	/** PDF file type */
	public static final String PDF = "pdf";

	/** Token represent placeholder like: ${document.xyz} */
	private static final Pattern DOC_TOKEN = Pattern.compile("\\$\\{document\\.([a-zA-Z0-9_.\\-]+)}");

	private static final Logger logger = LoggerFactory.getLogger(ThymeleafPDFReportCreator.class);

	private final TemplateEngine templateEngine;

	private final XHTMLImporterFactory importerFactory = new XHTMLImporterFactory();

	/**
	 * When true, the HTML importer is asked to embed fonts, unless the args already set
	 * "embedFonts".
	 */
	private boolean pdfaCompliant = true;

	public ThymeleafPDFReportCreator(TemplateEngine templateEngine) {
		this.templateEngine = templateEngine;
	}

	/**
	 * Replaces each ${document.key} token in the attachment's header argument with the value
	 * resolved from the attachment document, so the header describes the attachment rather than
	 * the report. For example, "Copy of ${document.title}" becomes "Copy of Offer" if title
	 * resolves to "Offer".
	 */
	private static void preEvaluateHeader(IArgs attachmentArgs, IDocument<?> attachmentDocument) {
		String headerArg = ArgTools.getString(attachmentArgs, PageImporter.ARG_HEADER, null);
		// An absent or empty header leaves the args untouched.
		if (StringTools.isEmpty(headerArg)) {
			return;
		}
		DocumentResolver docResolver = new DocumentResolver(attachmentDocument);

		Matcher m = DOC_TOKEN.matcher(headerArg);
		StringBuilder sb = new StringBuilder();
		while (m.find()) {
			String key = m.group(1);
			Object value;
			try {
				value = docResolver.evaluate(key, Args.create());
			} catch (Exception ex) {
				// A failed lookup is logged and replaced by empty text, so the remaining tokens
				// are still processed.
				logger.warn("Failed to resolve document.{}", key, ex);
				value = null;
			}
			// quoteReplacement stops "$" or "\" in a value from being read as group references by
			// appendReplacement.
			String replacement = (value == null) ? "" : Matcher.quoteReplacement(String.valueOf(value));
			m.appendReplacement(sb, replacement);
		}
		// appendTail adds the text after the last token; a header with no tokens is written back
		// unchanged.
		m.appendTail(sb);
		attachmentArgs.put(PageImporter.ARG_HEADER, sb.toString());
	}

	protected IDocument<?> convertToPDF(IReport report, IArgs args) throws ReportCreatorException {
		IDocument<?> pdfReport = null;
		try {
			// The importer works on a copy, so adding embedFonts does not change the caller's
			// args.
			IArgs importerArgs = args.copy();
			ArgTools.putPathIfAbsent(importerArgs, "embedFonts", isPdfaCompliant());
			XHTMLImporter importer = importerFactory.createInstance(importerArgs);
			pdfReport = importer.convert(report.getLocator());
		} catch (Exception e) {
			throw ExceptionTools.unwrapTyped(e, ReportCreatorException.class);
		}
		return pdfReport;
	}

	protected void convertToPDFA(IDocument<?> pdfReportDoc) throws ReportCreatorException {
		// The level is PDF/A-2b by default and PDF/A-3b when the document carries embedded files,
		// since PDF/A-3 permits arbitrary embedded files.
		PDFAComplianceLevel level = PDFAComplianceLevel.PDFA_2B;
		EmbeddedFiles embeddedFiles = EmbeddedFiles.get((PDDocument) pdfReportDoc.getImpl());
		if (!embeddedFiles.getFiles().isEmpty()) {
			level = PDFAComplianceLevel.PDFA_3B;
		}

		try {
			// The document is saved into an in-memory locator named after it before the converter
			// runs.
			ILocator locator = new ByteArrayLocator(null, pdfReportDoc.getShortName(), PDF);
			saveAs(pdfReportDoc, locator);
			IArgs conversionArgs = DocumentConverterFactory.createArgs(pdfReportDoc, level);
			// The converter is invoked by its string ID, with args that DocumentConverterFactory
			// builds for this document and level.
			FunctorTools.perform("de.obvara.stage.pdfalive.converter", conversionArgs);
		} catch (Exception e) {
			throw ExceptionTools.unwrapTyped(e, ReportCreatorException.class);
		}
	}

	@Override
	public IReport createReport(ITemplate template, IArgs args, IReportModel model) throws ReportCreatorException {
		ThymeleafHTMLReportCreator htmlReportRenderer = new ThymeleafHTMLReportCreator(getTemplateEngine());
		// The HTML step receives the same args, so locale and charset apply to the PDF too.
		IReport htmlReport = htmlReportRenderer.createReport(template, args, model);
		try (IDocument<?> pdfReportDoc = convertToPDF(htmlReport, args);) {
			// This is the same "type" value that dispatched here, and it decides whether
			// page-style attachments are imported.
			String mimeType = ArgTools.getString(args, "type", null);
			IArgs attachments = ArgTools.getArgs(args, "attachments", null);
			processAttachments(pdfReportDoc, mimeType, attachments);
			convertToPDFA(pdfReportDoc);
			// The report takes its name from the HTML result, which carries the template's name.
			String baseName = FileTools.getBaseName(htmlReport.getLocator().getName());
			ILocator pdfReport = serializePDFReport(pdfReportDoc, baseName);
			return new StandardReport(pdfReport);
		} catch (Exception e) {
			throw ExceptionTools.unwrapTyped(e, ReportCreatorException.class);
		}
	}

	public TemplateEngine getTemplateEngine() {
		return templateEngine;
	}

	public boolean isPdfaCompliant() {
		return pdfaCompliant;
	}

	protected void processAttachmentAddPage(IDocument<?> pdfReportDoc, String mimeType, IArgs attachmentArgs,
			ILocator attachmentLocator) throws ReportCreatorException {
		// Pages are imported only when the type is empty or PDF; otherwise page-style attachments
		// are skipped without error.
		if (StringTools.isEmpty(mimeType) || mimeType.equalsIgnoreCase("application/pdf")) {
			try (IDocument<?> attachmentDocument = DocumentTools.createFromLocator(attachmentLocator, Args.create())) {
				// Header tokens are resolved against the attachment before it is flattened and its
				// pages are imported.
				preEvaluateHeader(attachmentArgs, attachmentDocument);
				IArgs argsFlatten = ArgTools.createArgs();
				argsFlatten.put("document", attachmentDocument);
				FunctorTools.perform(PDFFlattenerFactory.ID, argsFlatten);
				// In this attachment's copied args, "document" now names the report as the target,
				// and "sourceDocument" is the attachment whose pages are imported.
				attachmentArgs.put("document", pdfReportDoc);
				attachmentArgs.put("sourceDocument", attachmentDocument);
				FunctorTools.perform("com.rentatix.pdf.processor.pageimporter.PageImporterFactory", attachmentArgs);
			} catch (Exception e) {
				throw ExceptionTools.unwrapTyped(e, ReportCreatorException.class);
			}
		}
	}

	protected void processAttachmentEmbedDoc(IDocument<?> pdfReportDoc, IArgs attachmentArgs,
			ILocator attachmentLocator) throws ReportCreatorException {
		try {
			// document, associate, relationship and locator are always overwritten, while
			// description only defaults to the attachment locator's name.
			ArgTools.putPath(attachmentArgs, "document", pdfReportDoc);
			ArgTools.putPathIfAbsent(attachmentArgs, "description", attachmentLocator.getName());
			ArgTools.putPath(attachmentArgs, "associate", "document");
			ArgTools.putPath(attachmentArgs, "relationship", "Data");
			ArgTools.putPath(attachmentArgs, "locator", attachmentLocator);
			FunctorTools.perform(AttachmentCreatorFactory.ID, attachmentArgs);
		} catch (Exception e) {
			throw ExceptionTools.unwrapTyped(e, ReportCreatorException.class);
		}
	}

	protected void processAttachments(IDocument<?> pdfReportDoc, String mimeType, IArgs attachments)
			throws ReportCreatorException {
		if (attachments != null) {
			for (IArgs.IBinding binding : attachments) {
				// Each entry is copied, so writing document references and the resolved header
				// into it leaves the caller's attachment args unchanged.
				IArgs attachmentArgs = ArgTools.toArgs(binding.getValue()).copy();
				String style = ArgTools.getString(attachmentArgs, "style", null);
				// Entries without a locator, or with a style other than page or attachment, are
				// ignored; style matching ignores case.
				ILocator attachmentLocator = ArgTools.getLocator(attachmentArgs, "locator", null, null);
				if (attachmentLocator != null) {
					if ("page".equalsIgnoreCase(style)) {
						processAttachmentAddPage(pdfReportDoc, mimeType, attachmentArgs, attachmentLocator);
					} else if ((style != null) && style.equalsIgnoreCase("attachment")) {
						processAttachmentEmbedDoc(pdfReportDoc, attachmentArgs, attachmentLocator);
					}
				}
			}
		}
	}

	/**
	 * Delegates to the document's generic "save" operation, passing the destination as "locator".
	 */
	protected void saveAs(IDocument<?> document, ILocator destination) throws MethodException {
		Args args = Args.create();
		args.put("locator", destination);
		document.invoke("save", args);
	}

	protected ILocator serializePDFReport(IDocument<?> pdfReport, String baseName) throws IOException {
		PDDocument pdDoc = (PDDocument) pdfReport.getImpl();
		// The bytes are kept in memory under the base name, with type "pdf".
		ILocator locator = new ByteArrayLocator(null, baseName, PDF);
		pdDoc.save(locator);
		// The locator is made read-only once the bytes have been written.
		locator.setReadOnly();
		pdDoc.cosGetDoc().stGetDoc().setDirty(true); // mark the document as modified
		return locator;
	}

	public void setPdfaCompliant(boolean pdfaCompliant) {
		this.pdfaCompliant = pdfaCompliant;
	}

}
