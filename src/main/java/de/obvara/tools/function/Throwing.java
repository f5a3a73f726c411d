package de.obvara.tools.function;

/**
 * Functional interfaces whose method may throw a checked exception: any {@link Exception} here, a
 * declared one in {@link Specific}.
 */
public interface Throwing {

	/**
	 * Functional interfaces whose method may throw an exception of type <code>E</code>.
	 */
	public interface Specific {

		@FunctionalInterface
		public interface BiConsumer<T, U, E extends Exception> {

			public void accept(T t, U u) throws E;

		}

		@FunctionalInterface
		public interface Consumer<T, E extends Exception> {

			public void accept(T t) throws E;

		}

		@FunctionalInterface
		public interface Function<T, R, E extends Exception> {

			public R apply(T t) throws E;

		}

		@FunctionalInterface
		public interface Supplier<T, E extends Exception> {

			public T get() throws E;

		}

	}

	@FunctionalInterface
	public interface Function<T, R> extends Specific.Function<T, R, Exception> {

		@Override
		public R apply(T t) throws Exception;

	}

	@FunctionalInterface
	public interface Supplier<T> extends Specific.Supplier<T, Exception> {

		@Override
		public T get() throws Exception;

	}

}
