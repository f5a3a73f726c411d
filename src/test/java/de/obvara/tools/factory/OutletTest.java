/*
 * Tests the shared Outlet registry of factories. Factories are registered under their own identity
 * or under an alias, then looked up by name or by the type they produce. Outlet.get() hands out
 * shared state, so clear() empties it around every test to keep registrations from carrying over.
 * Looking up the name of a factory class creates that factory, caches it and makes it findable by
 * type. A name that is not a loadable factory class yields null.
 */
package de.obvara.tools.factory;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import de.obvara.tools.functor.IArgs;

class OutletTest {

	interface IShape {
	}

	static class Circle implements IShape {
	}

	/**
	 * getResultType is what lookupFactories matches against, so Circle.class makes this factory
	 * match a query for IShape.
	 */
	public static class CircleFactory extends CommonFactory<Circle> {
		public Circle createInstance(IArgs args) {
			return new Circle();
		}

		public Class<?> getResultType() {
			return Circle.class;
		}
	}

	public static class TextFactory extends CommonFactory<String> {
		public String createInstance(IArgs args) {
			return "text";
		}

		public Class<?> getResultType() {
			return String.class;
		}
	}

	/**
	 * Clearing both before and after leaves an empty registry even when a test fails halfway.
	 */
	@BeforeEach
	@AfterEach
	void clear() {
		Outlet.get().clear();
	}

	@Test
	void lookupFactoriesSelectsByResultType() {
		CircleFactory circles = new CircleFactory();
		TextFactory texts = new TextFactory();
		Outlet.get().registerFactory(circles);
		Outlet.get().registerFactory("alias", circles);
		Outlet.get().registerFactory(texts);
		// Although circles is registered twice, once directly and once as "alias", a type query
		// lists it once; the Object query below therefore counts just circles and texts.
		assertArrayEquals(new IFactory[] { circles }, Outlet.get().lookupFactories(IShape.class));
		assertEquals(2, Outlet.get().lookupFactories(Object.class).length);
		assertSame(circles, Outlet.get().lookupFactory("alias"));
		Outlet.get().unregisterFactory("alias");
		assertNull(Outlet.get().lookupFactory("alias"));
	}

	@Test
	void lookupFactoryCreatesFactoryClassByName() {
		// Nothing is registered, so the class name is resolved, instantiated and cached; the next
		// line gets the same instance back.
		IFactory<?> factory = Outlet.get().lookupFactory(CircleFactory.class.getName());
		assertInstanceOf(CircleFactory.class, factory);
		assertSame(factory, Outlet.get().lookupFactory(CircleFactory.class.getName()));
		// A factory created by name also takes part in lookups by result type.
		assertEquals(1, Outlet.get().lookupFactories(IShape.class).length);
		assertNull(Outlet.get().lookupFactory("no.such.Factory"));
		// The class exists but is no factory, so the lookup gives null, as it does for an unknown
		// name.
		assertNull(Outlet.get().lookupFactory(Circle.class.getName()));
	}

}
