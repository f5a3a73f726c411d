package de.obvara.security.algorithm.common;

/**
 * Base for algorithm descriptors. It holds only the name, which may be null and never changes
 * after construction.
 */
public abstract class Algorithm {

	/**
	 * A constant indicating that the JCA name is not available for the algorithm
	 * type.
	 * 
	 */
	public static final String JCA_UNKNOWN = "unknown";

	private final String name;

	/**
	 * @param name
	 *            The string representation of the algorithm name, if any (may be
	 *            <code>null</code>).
	 * 
	 */
	public Algorithm(String name) {
		this.name = name;
	}

	/**
	 * Get the name of the algorithm.
	 * 
	 * @return The name of the algorithm.
	 */
	public String getName() {
		return name;
	}
}
