/*
 * Writes an XAdES RevocationValues property from the OCSP responses and CRLs in the extended
 * validation data held by the crypto context. Each response or CRL is DER-encoded into an
 * encapsulated value. The OCSPValues and CRLValues groups are attached only when they hold at
 * least one entry. When both are empty, nothing is written and the parent is never requested.
 * Unlike the certificate encoder, nothing is filtered against the signature entry.
 */
package de.obvara.security.method.xml.attribute.encoder;

import de.obvara.security.method.xml.common.XAdESMarshaller;
import de.obvara.security.method.xml.spec.XAdESBaseline;
import de.obvara.security.method.xml.validation.XMLValidationDataExtender;
import de.obvara.security.ocsp.common.OCSPTools;
import de.obvara.tools.exception.ExceptionTools;

import jakarta.xml.bind.JAXBElement;

import java.io.IOException;
import java.util.function.Supplier;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.XMLSignatureFactory;

import org.etsi.uri._01903.v1_3.CRLValuesType;
import org.etsi.uri._01903.v1_3.EncapsulatedPKIDataType;
import org.etsi.uri._01903.v1_3.OCSPValuesType;
import org.etsi.uri._01903.v1_3.RevocationValuesType;
import org.w3c.dom.Element;

public class RevocationValuesEncoder extends UnsignedPropertyEncoder {

	@Override
	public boolean isSignatureProperty() {
		return true;
	}

	@Override
	public void marshal(XMLSignatureFactory xmlSignatureFactory, XMLCryptoContext xmlCryptoContext,
			Supplier<Element> parentSupplier) throws MarshalException {
		var extendedValidationData = XMLValidationDataExtender.getExtendedValidationData(xmlCryptoContext);
		try {
			var revocationValues = new RevocationValuesType();

			var ocspValues = new OCSPValuesType();
			var crlValues = new CRLValuesType();
			extendedValidationData.getOCSPResponses().forEach(response -> {				
				try {
					byte[] der = null;
					try {
						der = OCSPTools.encodeAsn1OcspResponse(response);
					} catch (IOException e) {
						// The IOException becomes a MarshalException. The surrounding catch wraps
						// it so it can leave the lambda, and the outer catch later takes it back
						// out of the chain.
						throw new MarshalException(e);
					}
					EncapsulatedPKIDataType encapsulatedPKIDataType = new EncapsulatedPKIDataType();
					encapsulatedPKIDataType.setValue(der);
					encapsulatedPKIDataType.setEncoding("http://uri.etsi.org/01903/v1.2.2#DER");
					ocspValues.getEncapsulatedOCSPValue().add(encapsulatedPKIDataType);
				}
				catch(Exception e) {
					throw ExceptionTools.wrapTyped(e,MarshalException.class);
				}
			});

			// For example, two OCSP responses and no CRLs give a RevocationValues element with
			// only an OCSPValues child.
			if(!ocspValues.getEncapsulatedOCSPValue().isEmpty()) {
				revocationValues.setOCSPValues(ocspValues);
			}
			
			extendedValidationData.getCRLs().forEach(crl -> {
				try {
					byte[] encoded = crl.getEncoded();
					EncapsulatedPKIDataType encapsulatedPKIDataType = new EncapsulatedPKIDataType();
					encapsulatedPKIDataType.setValue(encoded);
					encapsulatedPKIDataType.setEncoding("http://uri.etsi.org/01903/v1.2.2#DER");
					crlValues.getEncapsulatedCRLValue().add(encapsulatedPKIDataType);
				}
				catch(Exception e) {
					throw ExceptionTools.wrapTyped(e,MarshalException.class);
				}
			});
			
			if(!crlValues.getEncapsulatedCRLValue().isEmpty()) {
				revocationValues.setCRLValues(crlValues);
			}
			
			// Both lists are checked after the groups are set, so an empty RevocationValues
			// element is never emitted.
			if(ocspValues.getEncapsulatedOCSPValue().isEmpty() && crlValues.getEncapsulatedCRLValue().isEmpty()) {
				return;
			}
			
			JAXBElement<RevocationValuesType> jaxbRevocationValues = XAdESBaseline.OF_1_3
					.createRevocationValues(revocationValues);

			XAdESMarshaller.get().marshal(parentSupplier.get(), jaxbRevocationValues);
		}
		catch(Exception e) {
		    throw (MarshalException) ExceptionTools.unwrapTypedFromChain(e,MarshalException.class);
		}
	}

}
