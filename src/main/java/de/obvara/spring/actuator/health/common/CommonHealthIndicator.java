package de.obvara.spring.actuator.health.common;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.boot.actuate.health.AbstractHealthIndicator;

/**
 * Base of the health indicators: adds {@link #toMap(Object)} to turn a bean (a DTO, a health
 * object) into health details.
 */
public abstract class CommonHealthIndicator extends AbstractHealthIndicator {

	private static final ObjectMapper Mapper = new ObjectMapper().disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);

	protected CommonHealthIndicator() {
		super();
	}

	/**
	 * The properties of <code>object</code> as map (as Jackson would write them); null gives an
	 * empty map.
	 */
	@SuppressWarnings("unchecked")
	protected Map<String, Object> toMap(Object object) {
		if (object == null) {
			return new LinkedHashMap<>();
		}
		return Mapper.convertValue(object, Map.class);
	}
}
