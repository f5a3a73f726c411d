/*
 * Turns an ISslContextProvider into an SSLContext through Spring's Converter interface by calling
 * its createSslContext method.
 */
package de.obvara.tools.ssl.spring;

import de.obvara.tools.ssl.ISslContextProvider;

import javax.net.ssl.SSLContext;

import org.springframework.core.convert.converter.Converter;

public class SslContextProviderToSslContextConverter implements Converter<ISslContextProvider, SSLContext> {

	@Override
	public SSLContext convert(ISslContextProvider source) {
		try {
			return source.createSslContext();
		} catch (Exception e) {
			// Every failure, checked or not, is rethrown as an unchecked IllegalArgumentException
			// that keeps the cause.
			throw new IllegalArgumentException("cannot create SSLContext", e);
		}
	}

}
