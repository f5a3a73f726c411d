/*
 * Checks InstanceSpec, which describes how to obtain an object: from a factory class name with
 * args, from a fixed value, or from a class to instantiate. Specs are read from and written into
 * IArgs, and createInstance builds the object for the expected type. Outlet is cleared after each
 * test. A missing or unknown factory, a wrong result type and a failing factory all end in
 * ObjectCreationException.
 */
package de.obvara.tools.factory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

class InstanceSpecTest {

	/** Creates a StringBuilder holding the "text" argument. */
	public static class BuilderFactory extends CommonInstantiatingFactory<StringBuilder> {
		@Override
		protected StringBuilder basicCreateInstance(IArgs args) {
			// String.valueOf turns a missing text into the string "null" instead of failing.
			return new StringBuilder(String.valueOf(args.get("text")));
		}

		/**
		 * Reports StringBuilder as its result type; a spec that expects Integer with this factory
		 * fails below.
		 */
		public Class<?> getResultType() {
			return StringBuilder.class;
		}
	}

	/**
	 * Has only the implicit no-argument constructor, used when a spec holds just a class.
	 */
	public static class Plain {
	}

	@AfterEach
	void clear() {
		// Outlet.get() returns shared state, so clearing it after each test keeps the tests
		// independent.
		Outlet.get().clear();
	}

	@Test
	void createFromFactoryIdWithArgs() throws Exception {
		IArgs specArgs = Args.create();
		specArgs.put("text", "hello");
		IArgs args = Args.create();
		// The factory key names the factory class and args holds the args passed to it;
		// isInstanceSpec recognises this shape.
		args.put("factory", BuilderFactory.class.getName());
		args.put("args", specArgs);
		assertTrue(InstanceSpec.isInstanceSpec(args));
		// CharSequence as the expected type accepts the StringBuilder the factory returns.
		InstanceSpec<CharSequence> spec = InstanceSpec.createFromArgs(CharSequence.class, args);
		assertEquals("hello", spec.createInstance().toString());
		// the args form reads back to an equal spec
		IArgs outer = Args.create();
		// put stores the spec under builder, and getAsInstance reads it back and creates the
		// instance.
		InstanceSpec.put(outer, "builder", spec);
		assertEquals("hello", InstanceSpec.getAsInstance(outer, "builder", CharSequence.class).toString());
	}

	@Test
	void getAcceptsValuesClassesAndDefaults() throws Exception {
		IArgs args = Args.create();
		args.put("value", "ready");
		args.put("plain", Plain.class);
		// A plain value becomes a defined spec that returns that exact object.
		InstanceSpec<String> value = InstanceSpec.get(args, "value", String.class, null);
		assertFalse(value.isInstanceUndefined());
		assertSame("ready", value.createInstance());
		// A Class value is instantiated; Plain needs no args.
		assertInstanceOf(Plain.class, InstanceSpec.getAsInstance(args, "plain", Object.class));
		InstanceSpec<String> fallback = InstanceSpec.createFromValue(String.class, "default");
		// A missing key yields the given default spec itself, and getAsInstance yields null.
		assertSame(fallback, InstanceSpec.get(args, "missing", String.class, fallback));
		assertNull(InstanceSpec.getAsInstance(args, "missing", String.class));
		// An Integer where a String is expected gives null rather than a spec.
		assertNull(InstanceSpec.toInstanceSpec(Integer.valueOf(1), String.class));
	}

	@Test
	void creationErrors() {
		// no factory, unknown factory, wrong result type
		assertThrows(ObjectCreationException.class, () -> InstanceSpec.EMPTY_SPEC.createInstance());
		assertThrows(ObjectCreationException.class,
				() -> InstanceSpec.createFromFactory(Object.class, "no.such.Factory", null).createInstance());
		assertThrows(ObjectCreationException.class,
				() -> InstanceSpec.createFromFactory(Integer.class, new BuilderFactory(), null).createInstance());
		// a factory failing to create
		IFactory<Object> failing = new CommonFactory<Object>() {
			public Object createInstance(IArgs args) throws ObjectCreationException {
				// The wrapped IllegalStateException must survive as the cause of the exception
				// that createInstance throws.
				throw new ObjectCreationException("failed", new IllegalStateException());
			}

			public Class<?> getResultType() {
				return Object.class;
			}
		};
		ObjectCreationException e = assertThrows(ObjectCreationException.class,
				() -> InstanceSpec.createFromFactory(Object.class, failing, null).createInstance());
		assertInstanceOf(IllegalStateException.class, e.getCause());
	}

}
