package de.obvara.cloudsuite.gears.validator.initializer;

/**
 * a marker class to define the package
 */
final class PACKAGE {
	private PACKAGE() {
		// empty
	}
}
