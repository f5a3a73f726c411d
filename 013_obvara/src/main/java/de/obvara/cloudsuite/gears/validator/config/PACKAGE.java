package de.obvara.cloudsuite.gears.validator.config;

/**
 * a marker class to define the package
 */
final class PACKAGE {
	/**
	 * The private constructor keeps this marker class from being instantiated.
	 */
	private PACKAGE() {
		// empty
	}
}
