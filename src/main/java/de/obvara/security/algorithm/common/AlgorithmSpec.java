package de.obvara.security.algorithm.common;

import java.security.spec.AlgorithmParameterSpec;

/**
 * An algorithm together with its parameters (e.g. RSASSA-PSS with a {@link java.security.spec.PSSParameterSpec}).
 */
public class AlgorithmSpec<A extends Algorithm> {

	private final A algorithm;

	private final AlgorithmParameterSpec parameterSpec;

	public AlgorithmSpec(A algorithm) {
		this(algorithm, null);
	}

	/**
	 * @param parameterSpec
	 *            null for an algorithm without parameters
	 */
	public AlgorithmSpec(A algorithm, AlgorithmParameterSpec parameterSpec) {
		super();
		this.algorithm = algorithm;
		this.parameterSpec = parameterSpec;
	}

	public A getAlgorithm() {
		return algorithm;
	}

	/**
	 * The parameters; null when the algorithm has none.
	 */
	public AlgorithmParameterSpec getParameterSpec() {
		return parameterSpec;
	}

	@Override
	public String toString() {
		return String.valueOf(algorithm);
	}
}
