/*
 * Writes a XAdES 1.4 TimeStampValidationData unsigned property carrying the certificates, OCSP
 * responses and CRLs that XMLValidationDataExtender gathered for the context. marshal builds a
 * JAXB ValidationDataType in which each item is DER-encoded into an EncapsulatedPKIDataType tagged
 * with the DER encoding URI. Certificates go under CertificateValues, and OCSP responses and CRLs
 * go under OCSPValues or CRLValues inside one shared RevocationValues; empty groups are left out.
 * The value is marshalled through XAdESMarshaller into the parent from the supplier, or nothing is
 * written if all three groups are empty.
 */
package de.obvara.security.method.xml.attribute.encoder;

import de.obvara.security.method.xml.common.XAdESMarshaller;
import de.obvara.security.method.xml.spec.XAdESBaseline;
import de.obvara.security.method.xml.validation.XMLValidationDataExtender;
import de.obvara.security.ocsp.common.OCSPTools;
import de.obvara.security.validation.IExtendedValidationData;
import de.obvara.tools.exception.ExceptionTools;

import jakarta.xml.bind.JAXBElement;

import java.io.IOException;
import java.security.cert.CRLException;
import java.security.cert.CertificateEncodingException;
import java.util.function.Supplier;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.XMLSignatureFactory;

import org.etsi.uri._01903.v1_3.CRLValuesType;
import org.etsi.uri._01903.v1_3.CertificateValuesType;
import org.etsi.uri._01903.v1_3.EncapsulatedPKIDataType;
import org.etsi.uri._01903.v1_3.OCSPValuesType;
import org.etsi.uri._01903.v1_3.RevocationValuesType;
import org.etsi.uri._01903.v1_4.ValidationDataType;
import org.w3c.dom.Element;

public class TimeStampValidationDataEncoder extends UnsignedPropertyEncoder {

	public TimeStampValidationDataEncoder() {
		super();
	}

	@Override
	public boolean isSignatureProperty() {
		return true;
	}

	@Override
	public void marshal(XMLSignatureFactory xmlSignatureFactory, XMLCryptoContext context,
			Supplier<Element> parentSupplier) throws MarshalException {
		// Called outside the try, so an exception from gathering the validation data propagates as
		// is rather than through the unwrap in the catch below.
		IExtendedValidationData extendedValidationData = XMLValidationDataExtender.getExtendedValidationData(context);
		try {
			ValidationDataType value = new ValidationDataType();
			CertificateValuesType certificateValues = new CertificateValuesType();

			extendedValidationData.getCertificates().forEach(certificate -> {
				try {
					byte[] encoded = certificate.getEncoded();
					EncapsulatedPKIDataType encapsulated = new EncapsulatedPKIDataType();
					encapsulated.setValue(encoded);
					encapsulated.setEncoding("http://uri.etsi.org/01903/v1.2.2#DER");
					certificateValues.getEncapsulatedX509CertificateOrOtherCertificate().add(encapsulated);
				} catch (CertificateEncodingException e1) {
					// The lambda cannot throw the checked exception, so ExceptionTools wraps it,
					// and the outer catch recovers it as a MarshalException.
					throw ExceptionTools.wrapTyped(e1, MarshalException.class);
				}
			});
			if (!certificateValues.getEncapsulatedX509CertificateOrOtherCertificate().isEmpty()) {
				value.setCertificateValues(certificateValues);
			}
			RevocationValuesType revocationValues = new RevocationValuesType();
			OCSPValuesType ocspValues = new OCSPValuesType();
			extendedValidationData.getOCSPResponses().forEach(ocsp -> {
				try {
					byte[] encoded = OCSPTools.encodeAsn1OcspResponse(ocsp);
					EncapsulatedPKIDataType encapsulated = new EncapsulatedPKIDataType();
					encapsulated.setValue(encoded);
					encapsulated.setEncoding("http://uri.etsi.org/01903/v1.2.2#DER");
					ocspValues.getEncapsulatedOCSPValue().add(encapsulated);
				} catch (IOException e1) {
					throw ExceptionTools.wrapTyped(e1, MarshalException.class);
				}
			});
			if (!ocspValues.getEncapsulatedOCSPValue().isEmpty()) {
				revocationValues.setOCSPValues(ocspValues);
				// OCSP and CRL groups share one RevocationValues, so either one being non-empty
				// attaches it. For example, two certificates, no OCSP responses and one CRL give
				// CertificateValues with two entries and a RevocationValues holding only
				// CRLValues.
				value.setRevocationValues(revocationValues);
			}
			CRLValuesType crlValues = new CRLValuesType();
			extendedValidationData.getCRLs().forEach(crl -> {
				try {
					byte[] encoded = crl.getEncoded();
					EncapsulatedPKIDataType encapsulated = new EncapsulatedPKIDataType();
					encapsulated.setValue(encoded);
					encapsulated.setEncoding("http://uri.etsi.org/01903/v1.2.2#DER");
					crlValues.getEncapsulatedCRLValue().add(encapsulated);
				} catch (CRLException e1) {
					throw ExceptionTools.wrapTyped(e1, MarshalException.class);
				}
			});
			if (!crlValues.getEncapsulatedCRLValue().isEmpty()) {
				revocationValues.setCRLValues(crlValues);
				value.setRevocationValues(revocationValues);
			}

			if ((value.getCertificateValues() == null) && (value.getRevocationValues() == null)) {
				// we could not create any revocation or certificate values
				return;
			}

			JAXBElement<ValidationDataType> jaxb = XAdESBaseline.OF_1_4.createTimeStampValidationData(value);
			XAdESMarshaller.get().marshal(parentSupplier.get(), jaxb);

		} catch (Exception e) {
			// Every exception raised in the try, including the ones wrapped inside the lambdas,
			// goes through unwrapTypedFromChain to surface a MarshalException from its cause
			// chain.
			throw (MarshalException) ExceptionTools.unwrapTypedFromChain(e, MarshalException.class);
		}
	}

}
