/*
 * Keeps a signature's unsigned properties as one ordered list of XML elements, so time-stamps,
 * counter-signatures and the XAdES reference and value elements stay in the order they appear.
 */
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElementRef;
import jakarta.xml.bind.annotation.XmlElementRefs;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * vr:UnsignedSignaturePropertiesType: the unsigned signature properties in their order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "UnsignedSignaturePropertiesType", propOrder = { "counterSignatureOrSignatureTimeStampOrCompleteCertificateRefs" })
public class UnsignedSignaturePropertiesType {

	// Each entry is a JAXBElement whose element name tells which of the six properties it is.
	// SignatureTimeStamp is taken from this package's namespace through ObjectFactory.NS, the
	// other five from XAdES 1.3.2.
	@XmlElementRefs({ @XmlElementRef(name = "SignatureTimeStamp", namespace = ObjectFactory.NS, type = JAXBElement.class, required = false),
			@XmlElementRef(name = "CounterSignature", namespace = "http://uri.etsi.org/01903/v1.3.2#", type = JAXBElement.class, required = false),
			@XmlElementRef(name = "CompleteCertificateRefs", namespace = "http://uri.etsi.org/01903/v1.3.2#", type = JAXBElement.class, required = false),
			@XmlElementRef(name = "CompleteRevocationRefs", namespace = "http://uri.etsi.org/01903/v1.3.2#", type = JAXBElement.class, required = false),
			@XmlElementRef(name = "CertificateValues", namespace = "http://uri.etsi.org/01903/v1.3.2#", type = JAXBElement.class, required = false),
			@XmlElementRef(name = "RevocationValues", namespace = "http://uri.etsi.org/01903/v1.3.2#", type = JAXBElement.class, required = false) })
	protected List<JAXBElement<?>> counterSignatureOrSignatureTimeStampOrCompleteCertificateRefs;

	public List<JAXBElement<?>> getCounterSignatureOrSignatureTimeStampOrCompleteCertificateRefs() {
		// Created on first access, so the getter never returns null; callers add to the returned
		// list directly, since there is no setter.
		if (counterSignatureOrSignatureTimeStampOrCompleteCertificateRefs == null) {
			counterSignatureOrSignatureTimeStampOrCompleteCertificateRefs = new ArrayList<>();
		}
		return counterSignatureOrSignatureTimeStampOrCompleteCertificateRefs;
	}
}
