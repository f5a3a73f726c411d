/*
 * Writes an XAdES CertificateValues property holding the certificates from the extended validation
 * data in the crypto context, minus those the signature entry already carries. Each remaining
 * certificate is DER-encoded and wrapped as an encapsulated value. If none remain, nothing is
 * written and the parent supplier is never called. Encoding failures reach the caller as
 * MarshalException.
 */
package de.obvara.security.method.xml.attribute.encoder;

import de.obvara.security.method.xml.common.XAdESMarshaller;
import de.obvara.security.method.xml.spec.XAdESBaseline;
import de.obvara.security.method.xml.validation.XMLValidationDataExtender;
import de.obvara.tools.exception.ExceptionTools;

import jakarta.xml.bind.JAXBElement;

import java.security.cert.CertificateEncodingException;
import java.util.function.Supplier;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.XMLSignatureFactory;

import org.etsi.uri._01903.v1_3.CertificateValuesType;
import org.etsi.uri._01903.v1_3.EncapsulatedPKIDataType;
import org.w3c.dom.Element;

public class CertificateValuesEncoder extends UnsignedPropertyEncoder {

	@Override
	public boolean isSignatureProperty() {
		return true;
	}

	@Override
	public void marshal(XMLSignatureFactory xmlSignatureFactory, XMLCryptoContext xmlCryptoContext,
			Supplier<Element> parentSupplier) throws MarshalException {
		var extendedValidationData = XMLValidationDataExtender.getExtendedValidationData(xmlCryptoContext);
		var entry = XMLValidationDataExtender.getSignatureEntry(xmlCryptoContext);
		var xmldsigCertificates = entry.getCertificates();
		try {
			var certificateValuesType = new CertificateValuesType();
			// The filter depends on the certificates' equals. For example, four validation
			// certificates, one of which is in the signature entry, give three values.
			// Certificates repeated inside the validation data itself are not removed here.
			extendedValidationData.getCertificates()
					.filter(certificate -> !xmldsigCertificates.contains(certificate))
					.forEach(certificate -> {
				try {
				    byte[] encoded = certificate.getEncoded();
				    var encapsulatedPKIDataType = new EncapsulatedPKIDataType();
					encapsulatedPKIDataType.setValue(encoded);
					encapsulatedPKIDataType.setEncoding("http://uri.etsi.org/01903/v1.2.2#DER");
					certificateValuesType.getEncapsulatedX509CertificateOrOtherCertificate()
							.add(encapsulatedPKIDataType);
				} catch (CertificateEncodingException e) {
					// The Consumer passed to forEach cannot throw a checked exception, so the
					// failure is wrapped here. The outer catch then takes the MarshalException
					// back out of the cause chain.
					throw ExceptionTools.wrapTyped(e,MarshalException.class);
				}
			});
			
			if(certificateValuesType.getEncapsulatedX509CertificateOrOtherCertificate().isEmpty()) {
				return;
			}
			
			JAXBElement<CertificateValuesType> jaxbTimeStamp = XAdESBaseline.OF_1_3
					.createCertificateValues(certificateValuesType);

			XAdESMarshaller.get().marshal(parentSupplier.get(), jaxbTimeStamp);
		} 
		catch(Exception e) {
		    throw (MarshalException) ExceptionTools.unwrapTypedFromChain(e,MarshalException.class);
		}

	}
}
