/*
 * Makes ValidationTools objects available to Thymeleaf templates under the names "moreStrings" and
 * "validationTools". The constructor runs init, which fills the single nested factory's
 * name-to-supplier map, and getExpressionObjectFactory returns that same factory each time. When a
 * template asks for a name, buildObject looks up the matching supplier and calls it.
 */
package de.obvara.cloudsuite.gears.report.thymeleaf;

import de.obvara.cloudsuite.gears.report.model.api.ValidationTools;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import org.thymeleaf.context.IExpressionContext;
import org.thymeleaf.dialect.AbstractDialect;
import org.thymeleaf.dialect.IExpressionObjectDialect;
import org.thymeleaf.expression.IExpressionObjectFactory;

public class ValidationReportDialect extends AbstractDialect implements IExpressionObjectDialect {

	private static class ValidationExpressionFactory implements IExpressionObjectFactory {

		private Map<String, Supplier<Object>> expressionBuilders = new HashMap<>();

		/**
		 * Backed by a HashMap, so registering an existing name replaces its earlier supplier.
		 * Returns this, so registrations can be chained.
		 */
		public ValidationExpressionFactory addExpressionBuilders(String name, Supplier<Object> expressionBuilder) {
			expressionBuilders.put(name, expressionBuilder);
			return this;
		}

		@Override
		public Object buildObject(IExpressionContext context, String expressionObjectName) {
			Supplier<Object> expressionBuilder = expressionBuilders.get(expressionObjectName);
			// A name with no registered supplier yields null instead of throwing.
			return expressionBuilder == null ? null : expressionBuilder.get();
		}

		@Override
		public Set<String> getAllExpressionObjectNames() {
			return Collections.unmodifiableSet(expressionBuilders.keySet());
		}

		@Override
		public boolean isCacheable(String expressionObjectName) {
			// Returns true for every name, so Thymeleaf may reuse a built object instead of
			// calling the supplier again.
			return true;
		}

	}

	private ValidationExpressionFactory expressionObjectFactory = new ValidationExpressionFactory();

	public ValidationReportDialect() {
		super("validation report dialect");
		init();
	}

	@Override
	public IExpressionObjectFactory getExpressionObjectFactory() {
		return expressionObjectFactory;
	}

	private void init() {
		// Both names use ValidationTools::new, so each build creates a new, separate instance.
		expressionObjectFactory.addExpressionBuilders("moreStrings", ValidationTools::new);
		expressionObjectFactory.addExpressionBuilders("validationTools", ValidationTools::new);
	}
}
