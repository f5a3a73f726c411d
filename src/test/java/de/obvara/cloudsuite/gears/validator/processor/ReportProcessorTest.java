/*
 * Tests ReportProcessor in a Spring context built from NoDatabaseTemplates, ReportConfig and
 * ReportProcessor. The template locator bean fails for every name, so the expected HTML can only
 * come from class path templates. Each test builds a transform with html(), renders either a model
 * document or a list of summary entries, reads the report's content as UTF-8 and looks for
 * expected text. XML document support is registered before each context and cleared after it.
 */
package de.obvara.cloudsuite.gears.validator.processor;

import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.cloudsuite.gears.report.config.ReportConfig;
import de.obvara.cloudsuite.gears.validator.service.reportcreator.api.DtoReportCreatorTransform;
import de.obvara.cloudsuite.gears.validator.service.reportcreator.api.DtoSummaryEntry;
import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.DocumentOutlet;
import de.obvara.document.model.IDocument;
import de.obvara.document.type.xml.XMLDocumentType;
import de.obvara.report.api.IReport;
import de.obvara.tools.locator.ClassResourceLocator;
import de.obvara.tools.locator.ILocatorFactory;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;

/**
 * A human-readable report as the validator's report creator service makes it: the report
 * processor with the report configuration renders an extended validation report (the rule check's output) and a summary through
 * the class path templates "report.html" and "summary.html".
 */
class ReportProcessorTest {

	/**
	 * Stands in for the database templates of the admin configuration: there are none.
	 */
	static class NoDatabaseTemplates {

		/**
		 * Registered under the ReportConfig template qualifier, so this factory is the one
		 * injected wherever that qualifier is requested.
		 */
		@Bean
		@Qualifier(ReportConfig.QUALIFIER_TEMPLATE_LOCATORS)
		public ILocatorFactory templateLocatorFactory() {
			// Every lookup throws FileNotFoundException with the requested name, whatever the name
			// is.
			return name -> {
				throw new FileNotFoundException(name);
			};
		}
	}

	private AnnotationConfigApplicationContext context;

	@BeforeEach
	void setUp() {
		// The XML document type is registered so extended.xml can be opened as an IDocument;
		// tearDown clears it again.
		DocumentOutlet.get().registerDocumentType(new XMLDocumentType());
		context = new AnnotationConfigApplicationContext(NoDatabaseTemplates.class, ReportConfig.class,
				ReportProcessor.class);
	}

	@AfterEach
	void tearDown() {
		context.close();
		// The registry is global, so it is cleared after each test and registered again in the
		// next setUp.
		DocumentOutlet.get().clear();
	}

	/**
	 * Reads the whole report through its locator and decodes it as UTF-8; try-with-resources
	 * closes the stream on success or failure.
	 */
	private static String read(IReport report) throws Exception {
		try (InputStream in = report.getLocator().getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * The implementation names the template resource, and the "type" argument asks for "text/html"
	 * output; both tests use this.
	 */
	private static DtoReportCreatorTransform html(String template) {
		DtoReportCreatorTransform transform = new DtoReportCreatorTransform();
		transform.setImplementation(template);
		transform.setArg("type", "text/html");
		return transform;
	}

	@Test
	void validationReportIsRenderedAsHtml() throws Exception {
		// The resource is resolved relative to this test class; null is passed as the creation
		// args.
		IDocument<?> model = DocumentTools.createFromLocator(new ClassResourceLocator(getClass(), "extended.xml"), null);
		try {
			// The model document and transform go in; the report's locator is read back as a
			// string.
			String html = read(context.getBean(ReportProcessor.class).renderModelReport(model, html("report.html")));
			assertTrue(html.contains("<h1>Validation report</h1>"), html);
			assertTrue(html.contains("Signature 1"), html);
		} finally {
			model.release(null);
		}
	}

	@Test
	void summaryListsTheEntries() throws Exception {
		DtoSummaryEntry entry = new DtoSummaryEntry();
		entry.setDocumentName("contract.pdf");
		entry.setDocumentResult("TOTAL_PASSED");
		// A single entry is enough to show that summary.html lists both the document name and its
		// result.
		String html = read(context.getBean(ReportProcessor.class).renderSummaryReport(List.of(entry),
				html("summary.html")));
		assertTrue(html.contains("contract.pdf"), html);
		assertTrue(html.contains("TOTAL_PASSED"), html);
	}

}
