/*
 * Encoding that leaves bytes unchanged: both directions return a copy of the input, so callers may
 * modify the result without touching their own array.
 */
package de.obvara.security.encoding;

import java.io.IOException;

/**
 * The identity: bytes are used as they are.
 */
public class NoopEncoding extends AbstractEncoding {

	public static final String NAME = "Noop";

	@Override
	protected byte[] basicDecode(byte[] bytes) throws IOException {
		return bytes.clone();
	}

	@Override
	protected byte[] basicEncode(byte[] bytes) throws IOException {
		return bytes.clone();
	}

	@Override
	public String getName() {
		return NAME;
	}
}
