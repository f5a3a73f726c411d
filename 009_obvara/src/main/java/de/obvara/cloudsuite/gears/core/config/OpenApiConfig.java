/*
 * Hooks into the Swagger JAX-RS reader to shape the generated OpenAPI document. Before the
 * endpoints are scanned, it converts a fixed set of result, error and DTO types into schemas and
 * adds them, so they appear in the components even when no scanned operation refers to them. After
 * the scan, it deletes the schemas named IArgs, ILocator and IRandomAccess from the components.
 * The two lists are fixed constants, so every scan applies the same changes.
 */
package de.obvara.cloudsuite.gears.core.config;

import de.obvara.cloudsuite.gears.core.service.common.api.DtoBlackening;
import de.obvara.cloudsuite.gears.core.service.common.api.DtoConfiguration;
import de.obvara.cloudsuite.gears.core.service.common.api.DtoResultDocument;
import de.obvara.cloudsuite.gears.core.service.common.api.DtoValidationData;
import de.obvara.cloudsuite.gears.core.service.common.api.DtoWidgetDefinition;
import de.obvara.cloudsuite.gears.core.service.explorer.api.ResultExplorer;
import de.obvara.cloudsuite.gears.core.service.signer.api.ResultSigner;
import de.obvara.cloudsuite.gears.core.service.timestamper.api.ResultTimestamper;
import de.obvara.cloudsuite.gears.core.service.viewer.api.ResultViewer;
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
import java.util.List;
import java.util.Map;

@OpenAPIDefinition
public class OpenApiConfig implements ReaderListener, IOrdered {

    /**
     * Matched against schema names exactly; a name that is absent is simply ignored by removeAll.
     */
    private static final List<String> HIDDEN_TYPES = List.of("IArgs", "ILocator", "IRandomAccess");

    private static final List<Type> EXTRA_TYPES = List.of(
            ResponseError.class,
            ResultExplorer.class,
            ResultSigner.class,
            ResultTimestamper.class,
            ResultViewer.class,
            DtoBlackening.class,
            DtoConfiguration.class,
            DtoResultDocument.class,
            DtoTypedObject.class,
            DtoValidationData.class,
            DtoWidgetDefinition.class);

    @Override
    public void afterScan(OpenApiReader reader, OpenAPI openAPI) {
        // Removing keys through keySet() removes the matching entries from the schemas map itself.
        openAPI.getComponents().getSchemas().keySet().removeAll(HIDDEN_TYPES);
    }

    @Override
    public void beforeScan(OpenApiReader reader, OpenAPI openAPI) {
        EXTRA_TYPES.forEach(type -> registerType(openAPI, type));
    }

    @Override
    public int getOrder() {
        return -10;
    }

    /**
     * readAll returns the schema of the type together with the schemas of models it refers to,
     * keyed by name. Each one is put into the document, and a later entry replaces an earlier one
     * with the same name.
     */
    protected void registerType(OpenAPI openAPI, Type type) {
        Map<String, Schema> models = ModelConverters.getInstance().readAll(type);
        for (Map.Entry<String, Schema> entry : models.entrySet()) {
            openAPI.schema(entry.getKey(), entry.getValue());
        }
    }
}
