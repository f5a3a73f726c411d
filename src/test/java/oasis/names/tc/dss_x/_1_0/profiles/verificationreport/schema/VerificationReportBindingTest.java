/*
 * Builds a verification report in memory, writes it to XML with a JAXB context made from several
 * schema packages, then reads it back and checks that nested values survive. The report holds a
 * verifier name and an individual report. That individual report's details carry a detailed
 * signature report as any-content, with a certificate identifier (serial number 10) and a
 * signature time-stamp (id ts-1). Nested elements are added as factory-made JAXBElements so each
 * gets its element name, and reading picks the same values out again by position and cast.
 */
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBElement;

import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigInteger;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.transform.stream.StreamSource;

import oasis.names.tc.dss._1_0.core.schema.AnyType;
import oasis.names.tc.dss._1_0.core.schema.Result;
import oasis.names.tc.dss._1_0.core.schema.VerificationTimeInfoType;
import oasis.names.tc.saml._1_0.assertion.NameIdentifierType;

import org.junit.jupiter.api.Test;
import org.w3._2000._09.xmldsig.X509IssuerSerialType;

/**
 * The verification report binding with the context path the report tools use: a report with a
 * detailed signature report and a signature time-stamp survives writing and reading.
 */
class VerificationReportBindingTest {

	/**
	 * A colon-separated list of packages for JAXBContext.newInstance. Reading casts the details
	 * entry to DetailedSignatureReportType and the time-stamp to TimeStampValidityType, so the
	 * classes of these elements must be reachable through these packages.
	 */
	static final String CONTEXT_PATH = "oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema:oasis.names.tc.dss._1_0.core.schema:"
			+ "oasis.names.tc.saml._1_0.assertion:oasis.names.tc.saml._2_0.assertion:org.etsi.uri._01903.v1_3:org.etsi.uri._02231.v2_:"
			+ "org.w3._2000._09.xmldsig:org.w3._2001._04.xmlenc";

	@Test
	void reportRoundTrip() throws Exception {
		ObjectFactory of = new ObjectFactory();
		VerificationReportType report = new VerificationReportType();
		VerificationTimeInfoType time = new VerificationTimeInfoType();
		// A fixed instant in UTC, so the value written does not depend on the clock or the local
		// time zone.
		time.setVerificationTime(DatatypeFactory.newInstance().newXMLGregorianCalendar("2026-12-17T01:00:00Z"));
		report.setVerificationTimeInfo(time);
		IdentifierType verifier = of.createIdentifierType();
		NameIdentifierType name = new NameIdentifierType();
		name.setValue("verifier");
		verifier.setSAMLv1Identifier(name);
		report.setVerifierIdentity(verifier);

		DetailedSignatureReportType detail = of.createDetailedSignatureReportType();
		VerificationResultType formatOK = of.createVerificationResultType();
		formatOK.setResultMajor("urn:oasis:names:tc:dss:1.0:detail:valid");
		detail.setFormatOK(formatOK);
		CertificatePathValidityType path = of.createCertificatePathValidityType();
		X509IssuerSerialType issuerSerial = new X509IssuerSerialType();
		issuerSerial.setX509IssuerName("CN=CA");
		// The serial number is compared after reading, so a change here must be matched at the
		// assertion further down.
		issuerSerial.setX509SerialNumber(BigInteger.TEN);
		path.setCertificateIdentifier(issuerSerial);
		detail.setCertificatePathValidity(path);
		UnsignedSignaturePropertiesType unsigned = of.createUnsignedSignaturePropertiesType();
		TimeStampValidityType timestamp = of.createTimeStampValidityType();
		timestamp.setId("ts-1");
		// This list holds JAXBElements of several element names. Only the factory method for
		// SignatureTimeStamp gives the entry that name, and the string check after writing depends
		// on it.
		unsigned.getCounterSignatureOrSignatureTimeStampOrCompleteCertificateRefs().add(of.createUnsignedSignaturePropertiesTypeSignatureTimeStamp(timestamp));
		UnsignedPropertiesType unsignedProperties = of.createUnsignedPropertiesType();
		unsignedProperties.setUnsignedSignatureProperties(unsigned);
		PropertiesType properties = of.createPropertiesType();
		properties.setUnsignedProperties(unsignedProperties);
		detail.setProperties(properties);

		IndividualReportType individual = of.createIndividualReportType();
		Result result = new Result();
		result.setResultMajor("urn:oasis:names:tc:dss:1.0:resultmajor:Success");
		individual.setResult(result);
		AnyType details = new AnyType();
		// Wrapping the detail in its element from the factory gives it an element name inside the
		// any-content of the details.
		details.getAny().add(of.createDetailedSignatureReport(detail));
		individual.setDetails(details);
		report.getIndividualReport().add(individual);

		JAXBContext context = JAXBContext.newInstance(CONTEXT_PATH);
		StringWriter xml = new StringWriter();
		// Marshalling the JAXBElement from createVerificationReport gives the document its root
		// element name.
		context.createMarshaller().marshal(of.createVerificationReport(report), xml);
		// The XML is passed as the failure message, so a failing run shows the whole document.
		assertTrue(xml.toString().contains("SignatureTimeStamp"), xml.toString());

		// Unmarshalling with a declared type always returns a JAXBElement of that type, whatever
		// the root element is called.
		JAXBElement<VerificationReportType> read = context.createUnmarshaller()
				.unmarshal(new StreamSource(new StringReader(xml.toString())), VerificationReportType.class);
		IndividualReportType readIndividual = read.getValue().getIndividualReport().get(0);
		// Index 0 is the only entry, the one added when the details were built.
		DetailedSignatureReportType readDetail = (DetailedSignatureReportType) ((JAXBElement<?>) readIndividual.getDetails().getAny().get(0)).getValue();
		assertEquals(BigInteger.TEN, readDetail.getCertificatePathValidity().getCertificateIdentifier().getX509SerialNumber());
		JAXBElement<?> readTimestamp = readDetail.getProperties().getUnsignedProperties().getUnsignedSignatureProperties()
				.getCounterSignatureOrSignatureTimeStampOrCompleteCertificateRefs().get(0);
		// Because the entry comes back as a JAXBElement, its value has to be cast to reach the id.
		assertEquals("ts-1", ((TimeStampValidityType) readTimestamp.getValue()).getId());
		assertEquals("verifier", read.getValue().getVerifierIdentity().getSAMLv1Identifier().getValue());
	}
}
