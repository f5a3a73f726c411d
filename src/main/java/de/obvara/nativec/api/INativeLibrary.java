package de.obvara.nativec.api;

/**
 * A loaded native library.
 */
public interface INativeLibrary {

	INativeFunction getFunction(String name);
}
