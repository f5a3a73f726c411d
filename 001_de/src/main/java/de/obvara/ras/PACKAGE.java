/*
 * Empty final class whose private constructor allows no instances from outside it.
 */
package de.obvara.ras;

final class PACKAGE {

	private PACKAGE() {
	}
}
