package de.obvara.tools.jaxrs;

import jakarta.ws.rs.NameBinding;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotate a {@link NameBinding} for resources, supporting stateful interaction
 * (like auth).
 */
@NameBinding
@Target({ ElementType.TYPE, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface Stateful {

	public enum Role {
		/**
		 * The stateful api is creating a new state. Failing in extracting the
		 * stateful context is not fatal but the default context is taken
		 * instead.
		 */
		Producer,
		/**
		 * The stateful api is consuming a prior created state. Failing in
		 * extracting the stateful context is fatal, a error is reported.
		 */
		Consumer
	}

	// Without an explicit role, a binding acts as Consumer. Failing to extract the state then
	// reports an error instead of falling back to the default context.
	Role role() default Role.Consumer;
}
