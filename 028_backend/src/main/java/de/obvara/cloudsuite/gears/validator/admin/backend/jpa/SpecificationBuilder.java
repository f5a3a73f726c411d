/*
 * Collects filter specifications from a nested argument map and ANDs them together. The string,
 * base64 and bigInteger methods register operator keys under a property path. The specification
 * method looks up path plus operator in the map and, only when a value is found, adds the
 * specification built from it. For example, {"name": {"like": "a*"}} with string("name") adds a
 * GlobSpecification on name with a*.
 */
package de.obvara.cloudsuite.gears.validator.admin.backend.jpa;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.springframework.data.jpa.domain.Specification;

public class SpecificationBuilder<E> {
	private Map<String, ?> arguments;
	private List<Specification<E>> specifications = new ArrayList<>();
	
	@SuppressWarnings("unchecked")
	public SpecificationBuilder(Map<String, ?> arguments) {
		// With null arguments every lookup returns null, so build then yields a specification that
		// imposes no condition.
		this.arguments = arguments == null ? Collections.emptyMap() : arguments;
	}
	
	public SpecificationBuilder<E> string(String path) {
		return this
				.<String>specification(path + ".equal", expected -> new EqualSpecification<>(path, expected))
				.<String>specification(path + ".notEqual", expected -> Specification.not(new EqualSpecification<>(path, expected)))
				.<String>specification(path + ".like", expected -> new GlobSpecification<>(path, expected))
				.<String>specification(path + ".notLike", expected -> Specification.not(new GlobSpecification<>(path, expected)))
				.<Iterable<?>>specification(path + ".in", expected -> new InSpecification<>(path, expected))
				.<Iterable<?>>specification(path + ".notIn", expected -> Specification.not(new InSpecification<>(path, expected)));
	}

	public SpecificationBuilder<E> base64(String path) {
		return this
				.<String>specification(path + ".equal", expected -> new EqualSpecification<>(path, expected))
				.<String>specification(path + ".notEqual", expected -> Specification.not(new EqualSpecification<>(path, expected)));
	}

	public SpecificationBuilder<E> bigInteger(String path) {
		return this
				.<BigInteger>specification(path + ".equal", expected -> new EqualSpecification<>(path, expected))
				.<BigInteger>specification(path + ".notEqual", expected -> Specification.not(new EqualSpecification<>(path, expected)));
	}
	
	/**
	 * Calls are and-ed in the order they are made; a missing argument adds nothing.
	 */
	public <T> SpecificationBuilder<E> specification(String path, Function<T, Specification<E>> specificationFactory) {
		T value = getArgument(path);
		if (value != null) {
			specifications.add(specificationFactory.apply(value));
		}
		
		return this;
	}
	
	public Specification<E> build() {
		return specifications
				.stream()
				.reduce(Specification.where(null), Specification::and);
	}
	
	@SuppressWarnings("unchecked")
	private <T> T getArgument(String path) {
		Object value = arguments;
		
		for (String segment : path.split("\\.")) {
			value = ((Map<String, ?>) value).get(segment);
			if (value == null) {
				return null;
			}
		}
		
		return (T) value;
	}
}
