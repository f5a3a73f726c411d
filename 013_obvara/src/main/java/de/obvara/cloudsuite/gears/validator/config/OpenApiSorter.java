/*
 * After the scan, rebuilds the component schema map in ascending key order so the published
 * document lists schemas alphabetically; beforeScan does nothing.
 */
package de.obvara.cloudsuite.gears.validator.config;

import de.obvara.tools.component.IOrdered;

import io.swagger.v3.jaxrs2.ReaderListener;
import io.swagger.v3.oas.annotations.OpenAPIDefinition;
import io.swagger.v3.oas.integration.api.OpenApiReader;
import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.media.Schema;

import java.util.LinkedHashMap;

@OpenAPIDefinition
public class OpenApiSorter implements ReaderListener, IOrdered {
	@Override
	public void afterScan(OpenApiReader reader, OpenAPI openAPI) {
		// The LinkedHashMap keeps insertion order, and that is what preserves the sort once the
		// map is handed back.
		LinkedHashMap<String, Schema> result = new LinkedHashMap<>();
		// String.compareTo compares UTF-16 code units, so uppercase sorts before lowercase, e.g.
		// "Zeta" before "alpha".
		openAPI.getComponents().getSchemas().entrySet().stream()
				.sorted((e1, e2) -> e1.getKey().compareTo(e2.getKey()))
				.forEach(e -> result.put(e.getKey(), e.getValue()));
		openAPI.getComponents().schemas(result);
	}

	@Override
	public void beforeScan(OpenApiReader reader, OpenAPI openAPI) {
	}

	@Override
	public int getOrder() {
		return 1000;
	}

}
