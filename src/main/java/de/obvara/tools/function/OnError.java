package de.obvara.tools.function;

import java.util.function.Function;

/**
 * Adapters that let functions throwing checked exceptions be used where the java.util.function
 * types are expected (streams).
 */
public class OnError {

	/**
	 * A function that throws whatever <code>function</code> throws, checked exceptions included,
	 * unchanged: the caller of the stream sees the original exception.
	 */
	static public <T, R> Function<T, R> rethrow(Throwing.Function<T, R> function) {
		return t -> {
			try {
				return function.apply(t);
			} catch (Exception e) {
				throw OnError.<RuntimeException> sneakyThrow(e);
			}
		};
	}

	@SuppressWarnings("unchecked")
	static private <E extends Throwable> E sneakyThrow(Throwable e) throws E {
		throw (E) e;
	}

	private OnError() {
	}

}
