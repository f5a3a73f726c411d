/*
 * Tests RuleProcessor in a Spring context built from ConformityConfiguration and RuleProcessor.
 * setUp opens report.xml as an XML document for each test. check() puts an implementation string
 * into a DtoConformityCheckerRule and runs processRule on that report. tearDown releases the
 * report before closing the context and clearing the document types.
 */
package de.obvara.cloudsuite.gears.validator.processor;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.cloudsuite.gears.conformity.ConformityCheckerException;
import de.obvara.cloudsuite.gears.conformity.config.ConformityConfiguration;
import de.obvara.cloudsuite.gears.validator.service.conformitychecker.api.DtoConformityCheckerRule;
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
 * A rule check as the validator's conformity checker service runs it: the rule processor with
 * the Groovy checker of the conformity configuration checks an ETSI validation report with the
 * class path rule script "basic.groovy", by name and by policy id.
 */
class RuleProcessorTest {

	private AnnotationConfigApplicationContext context;

	private IDocument<?> report;

	@BeforeEach
	void setUp() throws Exception {
		// Registering the XML type before report.xml is opened below lets it be read as an
		// IDocument.
		DocumentOutlet.get().registerDocumentType(new XMLDocumentType());
		context = new AnnotationConfigApplicationContext(ConformityConfiguration.class, RuleProcessor.class);
		report = DocumentTools.createFromLocator(new ClassResourceLocator(getClass(), "report.xml"), null);
	}

	@AfterEach
	void tearDown() {
		// The report is released first, while the context and document types it was created with
		// still exist.
		report.release(null);
		context.close();
		DocumentOutlet.get().clear();
	}

	private static String read(ILocator locator) throws Exception {
		try (InputStream in = locator.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Only the implementation is set on the rule; processRule gets the report opened in setUp and
	 * empty args.
	 */
	private Object check(String implementation) throws ConformityCheckerException {
		DtoConformityCheckerRule rule = new DtoConformityCheckerRule();
		rule.setImplementation(implementation);
		return context.getBean(RuleProcessor.class).processRule(report, rule, Args.create());
	}

	@Test
	void basicRulePassesAReportWhoseSignaturesPassed() throws Exception {
		// Both a script file name and a policy id are tried; the loop shows that each selects the
		// same rule, since both outputs name the basic policy.
		for (String implementation : new String[] { "basic.groovy", "urn:obvara:policy:basic" }) {
			// processRule returns Object; for this rule it is an ILocator, whose content is read
			// as UTF-8.
			String result = read((ILocator) check(implementation));
			assertTrue(result.contains("urn:obvara:policy:basic"), result);
			// The output must carry the ETSI total-passed main indication taken over from
			// report.xml.
			assertTrue(result.contains("urn:etsi:019102:mainindication:total-passed"), result);
		}
	}

	@Test
	void unknownRuleIsReported() {
		// A script name that matches no rule makes processRule throw ConformityCheckerException.
		assertThrows(ConformityCheckerException.class, () -> check("no-such-rule.groovy"));
	}

}
