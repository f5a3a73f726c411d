package de.obvara.pdfium.nativec;

import de.obvara.nativec.api.INativeLibrary;
import de.obvara.nativec.api.NativeInterface;

/**
 * The PDFium native library. This build has no native library loader (see
 * {@link de.obvara.nativec.api.NativeInterface}): functions are found by name, and calling one
 * refuses with an {@link UnsatisfiedLinkError}. Page rendering is done by PDFBox instead.
 */
public class LibPdfium {

	static public final String NAME = "pdfium";

	private static final INativeLibrary LIB = NativeInterface.get().getLibrary(NAME);

	public static INativeLibrary getLib() {
		return LIB;
	}

	private LibPdfium() {
	}
}
