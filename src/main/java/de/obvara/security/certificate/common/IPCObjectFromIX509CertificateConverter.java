package de.obvara.security.certificate.common;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.certificate.filter.standard.X509CertificateSelectorSerializer;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.tools.converter.IConverter;
import de.obvara.tools.ipc.IPCHandle;
import de.obvara.tools.ipc.IPCObject;

import java.io.IOException;

/**
 * Converts a certificate to an IPC handle whose path is the serialized selector of the
 * certificate. Constructing an instance registers it with the global registry.
 */
public class IPCObjectFromIX509CertificateConverter implements IConverter<IX509Certificate, IPCHandle> {

	public IPCObjectFromIX509CertificateConverter() {
		super();
		ConverterRegistry.get().registerConverter(this);
	}

	public IPCHandle convert(IX509Certificate source) throws ConversionException {
		try {
			return new IPCHandle(new X509CertificateSelectorSerializer().serialize(X509CertificateSelector
					.createFrom(source)));
		} catch (IOException e) {
			throw new ConversionException(e);
		}
	}

	public Class<?> getSourceType() {
		return IX509Certificate.class;
	}

	public Class<?> getTargetType() {
		return IPCObject.class;
	}
}
