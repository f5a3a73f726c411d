package de.obvara.tools.expression;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a public method <code>(String expression, IArgs args)</code> to which a
 * {@link ReflectiveResolver} gives each expression whose first name is no property of the
 * object.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ResolveAny {
}
