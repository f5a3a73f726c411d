/*
 * Builds an extended validation report in memory, marshals it with one JAXBContext that knows both
 * this package's ObjectFactory and the ETSI 019102 one, then unmarshals the XML again. The
 * condensed signature validation detail travels in the conformity report's any list as a
 * JAXBElement. The document info sits in a validation object's direct representation. Both must
 * come back with their values, and the XML must carry this package's own namespace.
 */
package de.obvara.evr.v1_2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBElement;

import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigInteger;

import javax.xml.transform.stream.StreamSource;

import org.etsi.uri._019102.v1_2.ValidationObjectListType;
import org.etsi.uri._019102.v1_2.ValidationObjectRepresentationType;
import org.etsi.uri._019102.v1_2.ValidationObjectType;
import org.etsi.uri._019102.v1_2.ValidationStatusType;
import org.junit.jupiter.api.Test;

/**
 * The extended validation report binding (015's types, the ones written here and the generated ETSI
 * TS 119 102-2 binding) together: a report with a condensed detail and a document info survives
 * writing and reading.
 */
class ExtendedValidationReportBindingTest {

	/**
	 * Creates a status with only the main indication set, the one field the round trip compares.
	 */
	static ValidationStatusType status(String indication) {
		ValidationStatusType status = new ValidationStatusType();
		status.setMainIndication(indication);
		return status;
	}

	@Test
	void reportRoundTrip() throws Exception {
		// This package's factory creates both the extension types and the JAXBElement wrappers
		// that marshalling needs.
		ObjectFactory of = new ObjectFactory();
		ExtendedValidationReportType report = new ExtendedValidationReportType();
		ConformityCheckReportType conformity = new ConformityCheckReportType();
		conformity.setValidationStatus(status("urn:etsi:019102:mainindication:total-passed"));
		conformity.setRuleIdentifier("rule");
		SignatureValidationProcessDetailType detail = of.createSignatureValidationProcessDetailType();
		CertificateValidationType certificateValidation = of.createCertificateValidationType();
		certificateValidation.setStoredOnSSCD(Boolean.TRUE);
		RevocationValidationType revocationValidation = of.createRevocationValidationType();
		revocationValidation.setValidationStatus(status("urn:etsi:019102:mainindication:passed"));
		certificateValidation.setRevocationValidation(revocationValidation);
		detail.setCertificateValidation(certificateValidation);
		OtherValidationType other = of.createOtherValidationType();
		other.setType("pdfa");
		detail.getOtherValidation().add(other);
		TrustServiceType trustService = of.createTrustServiceType();
		TSLInformationType tsl = of.createTSLInformationType();
		tsl.getSchemeTerritory().add("DE");
		trustService.setTSLInformation(tsl);
		detail.getTrustService().add(trustService);
		// The factory method wraps the detail so it carries its element name inside the any list.
		conformity.getAny().add(of.createSignatureValidationProcessDetail(detail));
		report.setConformityCheckReport(conformity);

		ValidationObjectListType objects = new ValidationObjectListType();
		ValidationObjectType object = new ValidationObjectType();
		object.setObjectType("urn:etsi:019102:validationObject:signedData");
		ValidationObjectRepresentationType representation = new ValidationObjectRepresentationType();
		DocumentInfoType documentInfo = of.createDocumentInfoType();
		documentInfo.setName("contract.pdf");
		documentInfo.setSize(BigInteger.valueOf(1234));
		// The document info goes into the representation's direct slot, which the read-back later
		// casts to DocumentInfoType.
		representation.setDirect(documentInfo);
		object.setValidationObject(representation);
		objects.getValidationObject().add(object);
		report.setSignatureValidationObjects(objects);

		// Both factories are needed: the report root and the detail types come from this package,
		// while the object list, object, representation and status types come from the ETSI
		// package.
		JAXBContext context = JAXBContext.newInstance(ObjectFactory.class, org.etsi.uri._019102.v1_2.ObjectFactory.class);
		StringWriter xml = new StringWriter();
		context.createMarshaller().marshal(of.createExtendedValidationReport(report), xml);
		// The XML text doubles as the failure message, so a mismatch shows the full output.
		assertTrue(xml.toString().contains("http://www.obvara.de/schema/evr/v1.2.1#"), xml.toString());

		// unmarshal with a declared type returns a JAXBElement; getValue gives the report whatever
		// the root element is named.
		ExtendedValidationReportType read = context.createUnmarshaller()
				.unmarshal(new StreamSource(new StringReader(xml.toString())), ExtendedValidationReportType.class).getValue();
		// The cast relies on the any entry coming back as a JAXBElement, which holds because the
		// context knows the detail element.
		SignatureValidationProcessDetailType readDetail = (SignatureValidationProcessDetailType) ((JAXBElement<?>) read
				.getConformityCheckReport().getAny().get(0)).getValue();
		assertTrue(readDetail.getCertificateValidation().isStoredOnSSCD());
		assertEquals("urn:etsi:019102:mainindication:passed",
				readDetail.getCertificateValidation().getRevocationValidation().getValidationStatus().getMainIndication());
		assertEquals("pdfa", readDetail.getOtherValidation().get(0).getType());
		assertEquals("DE", readDetail.getTrustService().get(0).getTSLInformation().getSchemeTerritory().get(0));
		// Reading the direct slot as DocumentInfoType shows that the context resolved the
		// extension type, not just the ETSI base.
		DocumentInfoType readInfo = (DocumentInfoType) read.getSignatureValidationObjects().getValidationObject().get(0)
				.getValidationObject().getDirect();
		assertEquals(BigInteger.valueOf(1234), readInfo.getSize());
	}
}
