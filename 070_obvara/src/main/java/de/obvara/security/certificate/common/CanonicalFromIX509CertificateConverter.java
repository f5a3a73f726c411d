/*
 * Converts a certificate to its canonical string form by building a selector from it and
 * serializing that selector. Constructing an instance registers it with the shared converter
 * registry.
 */
package de.obvara.security.certificate.common;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.certificate.filter.standard.X509CertificateSelectorSerializer;
import de.obvara.tools.converter.Canonical;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.tools.converter.IConverter;

import java.io.IOException;

public class CanonicalFromIX509CertificateConverter implements IConverter<IX509Certificate, String> {

	public CanonicalFromIX509CertificateConverter() {
		super();

		ConverterRegistry.get().registerConverter(this);
	}

	public String convert(IX509Certificate source) throws ConversionException {
		X509CertificateSelector selector = X509CertificateSelector
				.createFrom(source);
		X509CertificateSelectorSerializer serializer = new X509CertificateSelectorSerializer();
		try {
			return serializer.serialize(selector);
		} catch (IOException e) {
			throw new ConversionException(e);
		}
	}

	public Class<?> getSourceType() {
		return IX509Certificate.class;
	}

	public Class<?> getTargetType() {
		// Reports Canonical rather than String as the target type, although convert returns a
		// String.
		return Canonical.class;
	}

}
