package de.obvara.security.report.etsi;

import de.obvara.evr.v1_2.ExtendedValidationReportType;
import de.obvara.tools.locator.ILocator;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;
import jakarta.xml.bind.Unmarshaller;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.etsi.uri._019102.v1_2.ValidationReportType;

/**
 * Parsing and serializing of ETSI TS 119 102-2 validation reports and of the extended validation
 * reports (evr 1.2) built on them.
 */
public class ETSIReportTools {

	private static final org.etsi.uri._019102.v1_2.ObjectFactory VR12F = new org.etsi.uri._019102.v1_2.ObjectFactory();

	private static final de.obvara.evr.v1_2.ObjectFactory EVR12F = new de.obvara.evr.v1_2.ObjectFactory();

	private static JAXBContext jaxbContext;

	private synchronized static JAXBContext getJaxbContext() throws JAXBException {
		if (jaxbContext == null) {
			// every package whose types may appear in a report
			jaxbContext = JAXBContext.newInstance("org.etsi.uri._019102.v1_2:" //$NON-NLS-1$
					+ "de.obvara.evr.v1_2:" //$NON-NLS-1$
					+ "org.etsi.uri._01903.v1_3:" //$NON-NLS-1$
					+ "org.w3._2000._09.xmldsig"); //$NON-NLS-1$
		}
		return jaxbContext;
	}

	/**
	 * The extended report at locator; null if the document is a report of another kind.
	 */
	public static ExtendedValidationReportType parseExtendedReport(ILocator locator) throws IOException {
		Object value = parse(locator);
		return value instanceof ExtendedValidationReportType ? (ExtendedValidationReportType) value : null;
	}

	/**
	 * The ETSI validation report at locator; null if the document is a report of another kind.
	 */
	public static ValidationReportType parseReport(ILocator locator) throws IOException {
		Object value = parse(locator);
		return value instanceof ValidationReportType ? (ValidationReportType) value : null;
	}

	private static Object parse(ILocator locator) throws IOException {
		try (InputStream is = locator.getInputStream()) {
			Unmarshaller unmarshaller = getJaxbContext().createUnmarshaller();
			Object result = unmarshaller.unmarshal(is);
			if (result instanceof JAXBElement) {
				result = ((JAXBElement<?>) result).getValue();
			}
			return result;
		} catch (JAXBException e) {
			throw new IOException(e);
		}
	}

	private static void serialize(Object rootElement, ILocator locator) throws IOException {
		try (OutputStream os = locator.getOutputStream()) {
			Marshaller marshaller = getJaxbContext().createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
			marshaller.marshal(rootElement, os);
		} catch (JAXBException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Writes the report as element ExtendedValidationReport to locator.
	 */
	public static void serializeReport(ExtendedValidationReportType report, ILocator locator) throws IOException {
		serialize(EVR12F.createExtendedValidationReport(report), locator);
	}

	/**
	 * Writes the report as element ValidationReport to locator.
	 */
	public static void serializeReport(ValidationReportType report, ILocator locator) throws IOException {
		serialize(VR12F.createValidationReport(report), locator);
	}

	private ETSIReportTools() {
	}

}
