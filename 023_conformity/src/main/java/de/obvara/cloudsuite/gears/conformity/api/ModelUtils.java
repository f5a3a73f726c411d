/*
 * Installs the model a script works on into the script's bindings. require picks, by type name,
 * either an analyzer model or an extended validation report model built over the base model's
 * root. It binds that model as "model" and a deferred result supplier as "_result". Because the
 * supplier computes only when called, whatever the script did to the model before then appears in
 * the result.
 */
package de.obvara.cloudsuite.gears.conformity.api;

import de.obvara.cloudsuite.gears.conformity.ISVAReportModel;
import de.obvara.evr.v1_2.ExtendedValidationReportType;
import de.obvara.security.report.etsi.ETSIReportTools;
import de.obvara.security.report.etsi.builder.ValidationReportBuilderContext;
import de.obvara.security.report.etsi.conformity.builder.ExtendedValidationReportBuilder;
import de.obvara.tools.function.Throwing;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.script.Bindings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelUtils {

	public static final String TYPE_ANALYZER = "Analyzer";
	public static final String TYPE_EXTENDED_VALIDATION_REPORT = "ExtendedValidationReport";

	/**
	 * Logger for messages.
	 */
	@SuppressWarnings("unused")
	private static final Logger Log = LoggerFactory
			.getLogger(ModelUtils.class);

	private Bindings bindings;

	private ISVAReportModel baseModel;

	public ModelUtils(ISVAReportModel baseModel, Bindings bindings) {
		this.baseModel = baseModel;
		this.bindings = bindings;
	}

    /**
     * Puts the analyzer's policy id, exact-match flag and candidates into a map under fixed keys.
     */
    protected Map<String, Object> computeAnalyzerModelResult(AnalyzerModel model) throws IOException {
        Map<String, Object> result = new HashMap<>();
        result.put("policyId", model.getPolicyId());
        result.put("exactMatch", model.isExactMatch());
        result.put("candidates", model.getCandidates());
        return result;
    }

    /**
     * Builds the report from the builder at call time and serializes it into an in-memory locator
     * named result.xml.
     */
    protected ILocator computeExtendedValidationModelResult(
            ExtendedValidationReportBuilder reportBuilder) throws IOException {
        ExtendedValidationReportType daReport = reportBuilder
                .build();
        ILocator locator = new ByteArrayLocator(null, "result.xml");
        ETSIReportTools.serializeReport(daReport, locator);
        return locator;
    }

	protected void installAnalyzerModel() {
		AnalyzerModel model = new AnalyzerModel(baseModel.getRoot());
		bindings.put("model", model);
        Throwing.Supplier<Map<String, Object>> result = () -> {
            return computeAnalyzerModelResult(model);
        };
        bindings.put("_result", result);
    }

    /**
     * The model and the supplier share one builder, so results set through the model reach the
     * serialized report.
     */
    protected void installExtendedValidationReportModel() {
        ExtendedValidationReportBuilder reportBuilder = new ExtendedValidationReportBuilder(
                new ValidationReportBuilderContext())
                        .withValidationReport(baseModel.getRoot());

		ExtendedValidationReportModel extendedModel = new ExtendedValidationReportModel(
                reportBuilder);
		bindings.put("model", extendedModel);
		Throwing.Supplier<ILocator> result = () -> {
            return computeExtendedValidationModelResult(
                    reportBuilder);
		};
        bindings.put("_result", result);
	}

	/**
	 * Each call replaces any earlier "model" and "_result" bindings. An unknown type throws
	 * IllegalArgumentException, and a null type throws NullPointerException from the string
	 * switch.
	 */
	public void require(String type) {
		switch (type) {
		case TYPE_EXTENDED_VALIDATION_REPORT:
			installExtendedValidationReportModel();
			break;
		case TYPE_ANALYZER:
			installAnalyzerModel();
			break;
		default:
			throw new IllegalArgumentException("Unsupported model type: "
					+ type);
		}
	}
}
