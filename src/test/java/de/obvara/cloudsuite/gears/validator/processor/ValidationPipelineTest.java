/*
 * Tests RuleProcessor and ReportProcessor together in one Spring context, reusing
 * ReportProcessorTest.NoDatabaseTemplates so templates come from the class path. The single test
 * checks report.xml with basic.groovy and turns the result into a locator with asLocator. It opens
 * that locator again as a document and renders it with report.html. Each document is released in a
 * finally block right after its step.
 */
package de.obvara.cloudsuite.gears.validator.processor;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.cloudsuite.gears.conformity.config.ConformityConfiguration;
import de.obvara.cloudsuite.gears.report.config.ReportConfig;
import de.obvara.cloudsuite.gears.validator.service.conformitychecker.api.DtoConformityCheckerRule;
import de.obvara.cloudsuite.gears.validator.service.reportcreator.api.DtoReportCreatorTransform;
import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.DocumentOutlet;
import de.obvara.document.model.IDocument;
import de.obvara.document.type.xml.XMLDocumentType;
import de.obvara.tools.functor.Args;
import de.obvara.tools.locator.ClassResourceLocator;
import de.obvara.tools.locator.ILocator;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The validation pipeline after its validation step (which the licence stops here, see
 * ValidationProcessorTest), in the order the pipeline service runs it: the ETSI report is checked
 * with the rule "basic.groovy", the conformity report it gives is opened again as an XML document
 * and rendered as HTML with "report.html".
 */
class ValidationPipelineTest {

	private AnnotationConfigApplicationContext context;

	@BeforeEach
	void setUp() {
		DocumentOutlet.get().registerDocumentType(new XMLDocumentType());
		// The context joins the beans of RuleProcessorTest and ReportProcessorTest, so both
		// processors run against the same registries.
		context = new AnnotationConfigApplicationContext(ReportProcessorTest.NoDatabaseTemplates.class,
				ReportConfig.class, ConformityConfiguration.class, RuleProcessor.class, ReportProcessor.class);
	}

	@AfterEach
	void tearDown() {
		context.close();
		DocumentOutlet.get().clear();
	}

	@Test
	void reportIsCheckedByTheRuleAndRendered() throws Exception {
		IDocument<?> svaReport = DocumentTools.createFromLocator(new ClassResourceLocator(getClass(), "report.xml"),
				Args.create());
		DtoConformityCheckerRule rule = new DtoConformityCheckerRule();
		rule.setImplementation("basic.groovy");
		ILocator conformityReport;
		try {
			RuleProcessor rules = context.getBean(RuleProcessor.class);
			// Unlike the cast in RuleProcessorTest, asLocator turns whatever processRule returns
			// into an ILocator.
			conformityReport = rules.asLocator(rules.processRule(svaReport, rule, Args.create()));
		} finally {
			// The source report is released before its result is used; the locator stays readable
			// after that release.
			svaReport.release(null);
		}
		assertNotNull(conformityReport);

		// The conformity report is XML, so the XML type registered in setUp lets it be opened as
		// the model document.
		IDocument<?> model = DocumentTools.createFromLocator(conformityReport, Args.create());
		DtoReportCreatorTransform transform = new DtoReportCreatorTransform();
		transform.setImplementation("report.html");
		transform.setArg("type", "text/html");
		String html;
		// The stream is closed by the try, and the model is released in the same try's finally
		// even if rendering fails.
		try (InputStream in = context.getBean(ReportProcessor.class).renderModelReport(model, transform).getLocator()
				.getInputStream()) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			model.release(null);
		}
		// The same markers as in ReportProcessorTest, now reached through the rule check's output
		// instead of extended.xml.
		assertTrue(html.contains("<h1>Validation report</h1>"), html);
		assertTrue(html.contains("Signature 1"), html);
	}

}
