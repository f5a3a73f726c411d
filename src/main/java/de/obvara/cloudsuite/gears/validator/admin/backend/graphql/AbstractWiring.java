package de.obvara.cloudsuite.gears.validator.admin.backend.graphql;

import de.obvara.cloudsuite.gears.validator.admin.backend.util.BeanPatch;

import graphql.schema.DataFetchingEnvironment;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.Validator;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * The base of the wirings of the entity types: reading ids and inputs from the arguments,
 * patching entities with an input and validating them.
 */
public abstract class AbstractWiring implements WiringContributor {

	public static final String ARG_ID = "id";

	public static final String ARG_INPUT = "input";

	@Autowired(required = false)
	private Validator validator;

	/**
	 * The argument "id".
	 *
	 * @throws ClientErrorException
	 *             if it is missing or no number
	 */
	protected long getId(DataFetchingEnvironment environment) {
		return toId(environment.getArgument(ARG_ID));
	}

	/**
	 * The "id" of the argument "input".
	 */
	protected long getIdFromInput(DataFetchingEnvironment environment) {
		return toId(getInput(environment).get(ARG_ID));
	}

	protected Map<String, Object> getInput(DataFetchingEnvironment environment) {
		Map<String, Object> input = environment.getArgument(ARG_INPUT);
		if (input == null) {
			throw new ClientErrorException("'input' required");
		}
		return input;
	}

	/**
	 * Sets the properties of <code>target</code> given in the argument "input"; the id is never
	 * changed.
	 */
	protected void patchWithInput(DataFetchingEnvironment environment, Object target) {
		new BeanPatch(getInput(environment)).ignore(ARG_ID).applyTo(target);
	}

	public void setValidator(Validator validator) {
		this.validator = validator;
	}

	protected long toId(Object value) {
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		if (value instanceof String) {
			try {
				return Long.parseLong(((String) value).trim());
			} catch (NumberFormatException e) {
				throw new ClientErrorException("invalid id '" + value + "'", e);
			}
		}
		throw new ClientErrorException("'id' required");
	}

	/**
	 * Checks the bean constraints of <code>entity</code> (if a validator is available).
	 *
	 * @throws ClientErrorException
	 *             naming the violations
	 */
	protected void validate(Object entity) {
		if (validator == null) {
			return;
		}
		Set<ConstraintViolation<Object>> violations = validator.validate(entity);
		if (!violations.isEmpty()) {
			throw new ClientErrorException(violations.stream()
					.map(v -> v.getPropertyPath() + " " + v.getMessage()).sorted()
					.collect(Collectors.joining(", ")));
		}
	}

}
