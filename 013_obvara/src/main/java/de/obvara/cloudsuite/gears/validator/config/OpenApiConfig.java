/*
 * Adjusts the generated OpenAPI model around the JAX-RS scan. Before the scan it adds schemas for
 * a fixed set of result, error and DTO types, and after the scan it removes three interface
 * schemas by name. Both callbacks get the same OpenAPI object, so the schemas added in beforeScan
 * are still there when afterScan runs. getOrder returns -10, lower than the 1000 returned by
 * OpenApiSorter.
 */
package de.obvara.cloudsuite.gears.validator.config;

import de.obvara.cloudsuite.gears.core.service.common.api.DtoConfiguration;
import de.obvara.cloudsuite.gears.core.service.common.api.DtoWidgetDefinition;
import de.obvara.cloudsuite.gears.validator.service.augmentor.api.ResultAugmentor;
import de.obvara.cloudsuite.gears.validator.service.conformitychecker.api.ResultConformityChecker;
import de.obvara.cloudsuite.gears.validator.service.reportcreator.api.ResultReportCreator;
import de.obvara.cloudsuite.gears.validator.service.validationpipeline.api.ResultValidationPipeline;
import de.obvara.cloudsuite.gears.validator.service.validator.api.ResultValidator;
import de.obvara.tools.component.IOrdered;
import de.obvara.tools.jackson.DtoTypedObject;
import de.obvara.tools.jaxrs.exception.ResponseError;

import io.swagger.v3.core.converter.ModelConverters;
import io.swagger.v3.jaxrs2.ReaderListener;
import io.swagger.v3.oas.annotations.OpenAPIDefinition;
import io.swagger.v3.oas.integration.api.OpenApiReader;
import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.media.Schema;

import java.lang.reflect.Type;
import java.util.Map;

@OpenAPIDefinition
public class OpenApiConfig implements ReaderListener, IOrdered {
	@Override
	public void afterScan(OpenApiReader reader, OpenAPI openAPI) {
		// Map.remove on an absent key has no effect, so each removal is harmless whether or not
		// the scan produced that schema.
		openAPI.getComponents().getSchemas().remove("IArgs");
		openAPI.getComponents().getSchemas().remove("ILocator");
		openAPI.getComponents().getSchemas().remove("IRandomAccess");
	}

	@Override
	public void beforeScan(OpenApiReader reader, OpenAPI openAPI) {
		registerType(openAPI, ResultValidator.class);
		registerType(openAPI, ResultConformityChecker.class);
		registerType(openAPI, ResultReportCreator.class);
		registerType(openAPI, ResponseError.class);

		registerType(openAPI, ResultAugmentor.class);
		registerType(openAPI, ResultValidationPipeline.class);

		registerType(openAPI, DtoConfiguration.class);
		registerType(openAPI, DtoWidgetDefinition.class);
		registerType(openAPI, DtoTypedObject.class);
	}

	@Override
	public int getOrder() {
		return -10;
	}

	protected void registerType(OpenAPI openAPI, Type type) {
		// readAll resolves the type together with the models it references, so one call can yield
		// several schemas, keyed by schema name.
		Map<String, Schema> models = ModelConverters.getInstance().readAll(type);
		for (Map.Entry<String, Schema> entry : models.entrySet()) {
			// openAPI.schema stores by name, so an entry with the same name from an earlier
			// registerType call is replaced.
			openAPI.schema(entry.getKey(), entry.getValue());
		}
	}
}
