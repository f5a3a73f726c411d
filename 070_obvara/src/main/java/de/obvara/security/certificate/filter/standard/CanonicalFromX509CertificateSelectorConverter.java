package de.obvara.security.certificate.filter.standard;

import de.obvara.tools.converter.Canonical;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.tools.converter.IConverter;

import java.io.IOException;

/**
 * A converter for {@link X509CertificateSelector} objects to a canonical string
 * representation.
 * 
 */
public class CanonicalFromX509CertificateSelectorConverter implements IConverter<X509CertificateSelector, String> {

	/**
	 * Creates a converter for {@link X509CertificateSelector} to a canonical
	 * string representation.
	 */
	public CanonicalFromX509CertificateSelectorConverter() {
		// Constructing an instance registers it with the shared converter registry, and every new
		// instance repeats that call.
		super();

		ConverterRegistry.get().registerConverter(this);
	}

	/*
	 * @see de.obvara.tools.converter.IConverter#convert(java.lang.Object)
	 */
	public String convert(X509CertificateSelector o) throws ConversionException {
		// A new serializer is used per call, and an IOException from it surfaces as a
		// ConversionException.
		X509CertificateSelectorSerializer serializer = new X509CertificateSelectorSerializer();
		try {
			return serializer.serialize(o);
		} catch (IOException e) {
			throw new ConversionException(e);
		}
	}

	/*
	 * @see de.obvara.tools.converter.IConverter#getSourceType()
	 */
	public Class<?> getSourceType() {
		return X509CertificateSelector.class;
	}

	/*
	 * @see de.obvara.tools.converter.IConverter#getTargetType()
	 */
	public Class<?> getTargetType() {
		// The target type reported is the Canonical marker class, not the String of the signature.
		return Canonical.class;
	}

}
