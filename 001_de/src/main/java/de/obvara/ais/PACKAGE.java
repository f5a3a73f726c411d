/*
 * Final class with a private constructor and no members, so it cannot be instantiated.
 */
package de.obvara.ais;

final class PACKAGE {

	private PACKAGE() {
	}
}
