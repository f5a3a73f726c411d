/*
 * Checks the shared ServiceLocator. A class marked @SingletonClass is created once, even with a
 * private constructor, and shared after that. An interface is resolved through the class named in
 * its @ServiceImplementation, and an interface without one gives null. A constructor that throws
 * surfaces as ComponentException. put overrides the instance, and remove makes the next get create
 * a new one.
 */
package de.obvara.tools.servicelocator;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import de.obvara.tools.component.ComponentException;
import de.obvara.tools.component.SingletonClass;

class ServiceLocatorTest {

	@SingletonClass
	static class Environment {
		private Environment() {
		}
	}

	@ServiceImplementation(DefaultService.class)
	interface IService {
	}

	static class DefaultService implements IService {
	}

	static class OtherService implements IService {
	}

	interface IUnknown {
	}

	static class Broken {
		Broken() {
			throw new IllegalStateException("broken");
		}
	}

	/**
	 * The locator is global, so instances from one test are removed before the next test runs.
	 */
	@AfterEach
	void tearDown() {
		ServiceLocator.get().remove(Environment.class);
		ServiceLocator.get().remove(IService.class);
	}

	@Test
	void concreteClassIsSharedSingleton() {
		Environment first = ServiceLocator.get().get(Environment.class);
		assertSame(first, ServiceLocator.get().get(Environment.class));
	}

	@Test
	void interfaceUsesServiceImplementationOrNothing() {
		assertInstanceOf(DefaultService.class, ServiceLocator.get().get(IService.class));
		assertNull(ServiceLocator.get().get(IUnknown.class));
		// The constructor's IllegalStateException comes out wrapped as ComponentException.
		assertThrows(ComponentException.class, () -> ServiceLocator.get().get(Broken.class));
	}

	@Test
	void putOverridesAndRemoveRecreates() {
		IService created = ServiceLocator.get().get(IService.class);
		OtherService other = new OtherService();
		ServiceLocator.get().put(IService.class, other);
		assertSame(other, ServiceLocator.get().get(IService.class));
		// remove hands back the instance that was registered.
		assertSame(other, ServiceLocator.get().remove(IService.class));
		IService again = ServiceLocator.get().get(IService.class);
		assertInstanceOf(DefaultService.class, again);
		// After remove, get builds a new DefaultService, not the one from before the put.
		assertNotSame(created, again);
	}

}
