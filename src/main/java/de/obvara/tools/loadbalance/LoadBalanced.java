package de.obvara.tools.loadbalance;

import jakarta.ws.rs.NameBinding;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a JAX-RS resource or method whose replies tie the client to this server node: the
 * {@link LoadBalanceRequestFilter} adds the load balancing cookie to them.
 */
@NameBinding
@Documented
@Target({ ElementType.TYPE, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface LoadBalanced {

}
