/*
 * Turns an array of X509CertificateSelector instances into one string. It wraps the array as a
 * list and hands it to a new X509CertificateSelectorSerializer. getTargetType reports Canonical,
 * not String, even though convert returns a String.
 */
package de.obvara.security.certificate.filter.standard;

import de.obvara.tools.converter.Canonical;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.IConverter;

import java.io.IOException;
import java.util.Arrays;

/**
 * A converter to serialize an array of {@link X509CertificateSelector}
 * instances.
 */
public class CanonicalFromX509CertificateSelectorArrayConverter
		implements
		IConverter<X509CertificateSelector[], String> {

	public CanonicalFromX509CertificateSelectorArrayConverter() {
		super();
	}

	public String convert(X509CertificateSelector[] selectors)
			throws ConversionException {
		try {
			// A new serializer is made on each call, so the converter itself keeps no state
			// between conversions.
			X509CertificateSelectorSerializer serializer = new X509CertificateSelectorSerializer();
			// Only IOException is turned into ConversionException. A null array makes
			// Arrays.asList throw NullPointerException, which passes through unchanged.
			return serializer.serialize(Arrays.asList(selectors));
		} catch (IOException e) {
			throw new ConversionException(e);
		}
	}

	public Class<?> getSourceType() {
		return X509CertificateSelector[].class;
	}

	public Class<?> getTargetType() {
		return Canonical.class;
	}

}
