package de.obvara.spring.secret;

import de.obvara.tools.crypto.Secret;

import org.springframework.core.convert.converter.Converter;

/**
 * Converts a property text to a {@link Secret}, reading the encoded forms of
 * {@link Secret#parse(String)} ("plain#...", or a registered cryptdec's); other text is the secret
 * itself.
 */
public class StringToSecretConverter implements Converter<String, Secret> {

	@Override
	public Secret convert(String source) {
		return Secret.parse(source);
	}
}
