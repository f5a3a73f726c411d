package de.obvara.tools.factory;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the factory that creates instances of the annotated class. An {@link InstanceSpec} or
 * {@link FactoryTools} given the class uses this factory.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface FactoredBy {

	Class<?> factory();

}
