package de.obvara.security.app.validation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The validation context decorators applied to every context created by a
 * {@link de.obvara.security.app.validation.common.CommonValidationContextFactory}, by name, in
 * registration order.
 */
public class ValidationContextDecoratorRegistry {

	private static final ValidationContextDecoratorRegistry Instance = new ValidationContextDecoratorRegistry();

	static public ValidationContextDecoratorRegistry get() {
		return Instance;
	}

	private final Map<String, IValidationContextDecorator> decorators = new LinkedHashMap<>();

	public synchronized List<IValidationContextDecorator> getDecorators() {
		return new ArrayList<>(decorators.values());
	}

	/**
	 * The decorator registered under name, null if none.
	 */
	public synchronized IValidationContextDecorator lookupDecorator(String name) {
		return decorators.get(name);
	}

	/**
	 * Registers decorator under name, replacing a decorator of that name.
	 */
	public synchronized void registerDecorator(String name, IValidationContextDecorator decorator) {
		decorators.put(name, decorator);
	}

	/**
	 * Removes the decorator of name if it is decorator.
	 */
	public synchronized void unregisterDecorator(String name, IValidationContextDecorator decorator) {
		decorators.remove(name, decorator);
	}

}
