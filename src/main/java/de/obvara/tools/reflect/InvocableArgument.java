package de.obvara.tools.reflect;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the argument that a parameter of an {@link InvocableMethod} is taken from; converter
 * names the class that turns the argument into the parameter type.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface InvocableArgument {

	String name();

	Class<?> converter() default void.class;

}
