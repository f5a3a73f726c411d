package de.obvara.spring.secret;

import de.obvara.tools.crypto.Secret;

import org.springframework.core.convert.converter.Converter;

/**
 * Converts a {@link Secret} to its encoded form ({@link Secret#getEncoded()}), so the clear value
 * is not written where a string is expected.
 */
public class SecretToStringConverter implements Converter<Secret, String> {

	@Override
	public String convert(Secret source) {
		return source.getEncoded();
	}
}
