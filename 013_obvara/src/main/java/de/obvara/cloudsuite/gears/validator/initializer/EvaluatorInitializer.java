/*
 * Before the Spring context refreshes, builds the global expression and template evaluators for
 * two modes. Namespaces are split into an unsafe map (system, environment, Spring properties,
 * secrets) and a safe map. TRUSTED mode gets both. UNTRUSTED mode gets only the safe map unless an
 * allow or block pattern property is set; in that case the unsafe map is added wrapped in a
 * RestrictedStringEvaluator. Each resolver chain is a ScopedResolver seeded with dynamic-args,
 * thread-context and activity-context resolvers, wrapped for alias resolution and mutability. Each
 * template evaluator decorates the resolver of the same mode.
 */
package de.obvara.cloudsuite.gears.validator.initializer;

import de.obvara.spring.properties.PropertySourceResolver;
import de.obvara.tools.application.ApplicationResolver;
import de.obvara.tools.crypto.SecretResolver;
import de.obvara.tools.expression.ActivityContextAwareResolver;
import de.obvara.tools.expression.AliasResolver;
import de.obvara.tools.expression.CountersResolver;
import de.obvara.tools.expression.DynamicArgsResolver;
import de.obvara.tools.expression.EntityResolver;
import de.obvara.tools.expression.EnvironmentResolver;
import de.obvara.tools.expression.ExpressionEvaluator;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.IdentifiersResolver;
import de.obvara.tools.expression.MapResolver;
import de.obvara.tools.expression.Mode;
import de.obvara.tools.expression.MutableResolver;
import de.obvara.tools.expression.NLSMessageResolver;
import de.obvara.tools.expression.NLSStringResolver;
import de.obvara.tools.expression.RestrictedStringEvaluator;
import de.obvara.tools.expression.ScopedResolver;
import de.obvara.tools.expression.SystemResolver;
import de.obvara.tools.expression.TaggedStringEvaluator;
import de.obvara.tools.expression.TemplateEvaluator;
import de.obvara.tools.expression.ThreadContextAwareResolver;
import de.obvara.tools.expression.TimeResolver;
import de.obvara.tools.lang.Aliases;

import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;

public class EvaluatorInitializer
		implements ApplicationContextInitializer<ConfigurableApplicationContext> {

	/**
	 * A pattern for unsafe namespace expressions that are allowed in untrusted scripts
	 */
	private static final String ALLOW_PATTERN_PROPERTY = "gears.core.expressions.untrusted.allow";
	/**
	 * A pattern for unsafe namespace expressions that are blocked in untrusted scripts
	 */
	private static final String BLOCK_PATTERN_PROPERTY = "gears.core.expressions.untrusted.block";

	/**
	 * The varargs are added to the scoped resolver in argument order, after the three context
	 * resolvers passed to create.
	 */
	private IStringEvaluator createResolver(IStringEvaluator... resolvers) {
		ScopedResolver resolver = ScopedResolver.create(
				new DynamicArgsResolver(),
				new ThreadContextAwareResolver(),
				new ActivityContextAwareResolver()
		);
		Stream
				.of(resolvers)
				.forEach(resolver::addResolver);
		// Aliases.get() is evaluated once, here, so the method reference stays bound to the alias
		// registry that exists at initialization.
		return new MutableResolver(new AliasResolver(resolver, Aliases.get()::resolve));
	}

	private IStringEvaluator createTemplateEvaluator(IStringEvaluator resolver) {
		// Templates use the same resolver as expressions, so a template sees exactly the
		// namespaces of its mode.
		return TaggedStringEvaluator.decorateLenient(resolver);
	}

	/**
	 * Returns null when the property is unset; a malformed value makes Pattern.compile throw
	 * PatternSyntaxException, which aborts initialization.
	 */
	private Pattern getPattern(ConfigurableApplicationContext applicationContext, String name) {
		String value = applicationContext.getEnvironment().getProperty(name);
		return value == null ? null : Pattern.compile(value);
	}

	@Override
	public void initialize(ConfigurableApplicationContext applicationContext) {
		// ---------- unsafe namespaces
		IStringEvaluator unsafeNamespaces = MapResolver.createStrict()
				.put("system", new SystemResolver())
				.put("environment", new EnvironmentResolver())
				.put("properties", new PropertySourceResolver(applicationContext.getEnvironment()))
				.put("secret", new SecretResolver());

		// ---------- safe namespaces
		IStringEvaluator safeNamespaces = MapResolver.createStrict()
				.put("app", new ApplicationResolver())
				.put("counters", new CountersResolver())
				.put("entity", new EntityResolver())
				.put("identifiers", new IdentifiersResolver())
				.put("nlsstr", new NLSStringResolver(applicationContext.getClassLoader()))
				.put("nlsmsg", new NLSMessageResolver(applicationContext.getClassLoader()))
				.put("time", new TimeResolver());

		// The safe map is passed before the unsafe one, so it is added to the scoped resolver
		// first.
		IStringEvaluator trustedResolver = createResolver(safeNamespaces, unsafeNamespaces);
		ExpressionEvaluator.set(Mode.TRUSTED, trustedResolver);
		TemplateEvaluator.set(Mode.TRUSTED, createTemplateEvaluator(trustedResolver));

		Pattern allowPattern = getPattern(applicationContext, ALLOW_PATTERN_PROPERTY);
		Pattern blockPattern = getPattern(applicationContext, BLOCK_PATTERN_PROPERTY);

		IStringEvaluator untrustedResolver;
		// Only when both properties are unset are the unsafe namespaces left out of UNTRUSTED
		// entirely. Setting just one, e.g. only the block pattern, passes null for the other.
		if (allowPattern == null && blockPattern == null) {
			untrustedResolver = createResolver(safeNamespaces);
		} else {
			untrustedResolver = createResolver(safeNamespaces,
					new RestrictedStringEvaluator(unsafeNamespaces, allowPattern, blockPattern));
		}
		// Both modes are set through the same static holders, so this initializer replaces any
		// evaluators set there earlier.
		ExpressionEvaluator.set(Mode.UNTRUSTED, untrustedResolver);
		TemplateEvaluator.set(Mode.UNTRUSTED, createTemplateEvaluator(untrustedResolver));
	}

}
