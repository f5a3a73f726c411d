/*
 * Parses and writes OASIS DSS verification reports as XML through JAXB. Parsing reuses one lazily
 * created JAXBContext covering the report schema and the DSS core, SAML, ETSI, XML-DSig and
 * XML-Enc binding packages, while serializing builds a new context from the same list. Both
 * methods take their stream from an ILocator, close it in a finally block and rethrow
 * JAXBException as IOException.
 */
package de.obvara.security.report.oasis;

import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;
import jakarta.xml.bind.Unmarshaller;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.ObjectFactory;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.VerificationReportType;

/**
 * Utilities for parsing and serializing OASIS verification reports
 * 
 */
public class OASISReportTools {
	/**
	 * Null until the first parseReport call; only getJaxbContext sets it.
	 */
	private static JAXBContext jaxbContext;

	protected static final ObjectFactory DssVrOF = new ObjectFactory();

	/**
	 * JAXBContext.newInstance takes a colon-separated list of package names, each holding
	 * generated bindings.
	 */
	private static JAXBContext createJaxbContext() throws JAXBException {
		StringBuilder packages = new StringBuilder();
		packages.append("oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema:");
		packages.append("oasis.names.tc.dss._1_0.core.schema:");
		packages.append("oasis.names.tc.saml._1_0.assertion:");
		packages.append("oasis.names.tc.saml._2_0.assertion:");
		packages.append("org.etsi.uri._01903.v1_3:");
		packages.append("org.etsi.uri._02231.v2_:");
		packages.append("org.w3._2000._09.xmldsig:");
		packages.append("org.w3._2001._04.xmlenc:");
		return JAXBContext.newInstance(packages.toString());
	}

	/**
	 * Synchronized so two first calls cannot both build a context; a new Unmarshaller is still
	 * created for each parse.
	 */
	private synchronized static JAXBContext getJaxbContext() throws JAXBException {
		if (jaxbContext == null) {
			jaxbContext = createJaxbContext();
		}
		return jaxbContext;
	}

	public static VerificationReportType parseReport(ILocator locator) throws IOException {
		try {
			Unmarshaller jaxbUnmarshaller = OASISReportTools.getJaxbContext().createUnmarshaller();
			InputStream is = null;
			try {
				is = locator.getInputStream();
				@SuppressWarnings("unchecked")
				JAXBElement<VerificationReportType> element = (JAXBElement<VerificationReportType>) jaxbUnmarshaller
						.unmarshal(is);
				// The root comes back as a JAXBElement; only its value, the report bean, is
				// returned.
				VerificationReportType verificationReport = element.getValue();
				return verificationReport;
			} finally {
				StreamTools.close(is);
			}
		} catch (JAXBException e) {
			throw new IOException(e);
		}
	}

	public static void serializeReport(VerificationReportType verificationReport, ILocator locator) throws IOException {
		try {
			JAXBContext jaxbContext = createJaxbContext();
			Marshaller marshaller = jaxbContext.createMarshaller();
			marshaller.setProperty("jaxb.formatted.output", Boolean.TRUE); //$NON-NLS-1$
			OutputStream os = locator.getOutputStream();
			try {
				// The report bean is wrapped in its root element, which supplies the element name
				// the marshaller writes.
				JAXBElement rootElement = DssVrOF.createVerificationReport(verificationReport);
				marshaller.marshal(rootElement, os);
			} finally {
				StreamTools.close(os);
			}
		} catch (JAXBException e) {
			throw new IOException(e);
		}
	}

	private OASISReportTools() {
	}

}
