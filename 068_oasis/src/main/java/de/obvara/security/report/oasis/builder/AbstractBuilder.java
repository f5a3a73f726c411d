package de.obvara.security.report.oasis.builder;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.Duration;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import oasis.names.tc.dss._1_0.core.schema.ObjectFactory;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * An abstract base class for all builders used to transform own representations into
 * OASIS DSS VerificationReport beans.
 * <p>
 * Contains additional static and assistant methods which can be used in the derived builders.
 * 
 * @param <T>
 *            the type of the OASIS class which will be created as result of building.
 */
abstract class AbstractBuilder<T> {

	/**
	 * Shared factory instances, one per schema package, for use by all derived builders.
	 */
	protected static final ObjectFactory DssCoreOF = new ObjectFactory();

	protected static final oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.ObjectFactory DssVrOF = new oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.ObjectFactory();

	protected static final oasis.names.tc.saml._1_0.assertion.ObjectFactory SamlV1OF = new oasis.names.tc.saml._1_0.assertion.ObjectFactory();

	protected static final org.w3._2000._09.xmldsig.ObjectFactory XmlDSigOF = new org.w3._2000._09.xmldsig.ObjectFactory();

	protected static final org.etsi.uri._01903.v1_3.ObjectFactory XadesOF = new org.etsi.uri._01903.v1_3.ObjectFactory();

	protected static final org.etsi.uri._02231.v2_.ObjectFactory TslOF = new org.etsi.uri._02231.v2_.ObjectFactory();

	/**
	 * Helper method to create an xml duration from seconds, milliseconds and microseconds.
	 * 
	 * @param seconds
	 *            time in seconds precision
	 * @param millis
	 *            time in milliseconds precision
	 * @param micros
	 *            time in microseconds precision
	 * @return created Duration instance
	 * 
	 * @throws BuilderException
	 *             if it was not possible to create a {@link Duration} instance
	 */
	public static Duration toDuration(BigInteger seconds, BigInteger millis, BigInteger micros) throws BuilderException {
		// Null is returned only when all three parts are missing; any missing part counts as zero.
		if ((seconds == null) && (millis == null) && (micros == null))
			return null;
		BigDecimal decSeconds = BigDecimal.ZERO;
		if (seconds != null)
			decSeconds = decSeconds.add(BigDecimal.valueOf(seconds.longValue()));
		if (millis != null)
			decSeconds = decSeconds.add(BigDecimal.valueOf(millis.longValue()).divide(BigDecimal.valueOf(1000l)));
		if (micros != null)
			decSeconds = decSeconds.add(BigDecimal.valueOf(micros.longValue()).divide(BigDecimal.valueOf(1000000l)));
		try {
			// All larger fields are zero, so the whole amount sits in the seconds field. A
			// negative total makes newDuration throw IllegalArgumentException rather than
			// BuilderException.
			Duration duration = DatatypeFactory.newInstance().newDuration(
					true, BigInteger.ZERO, BigInteger.ZERO, BigInteger.ZERO, BigInteger.ZERO, BigInteger.ZERO,
					decSeconds);
			return duration;
		} catch (DatatypeConfigurationException e) {
			throw new BuilderException(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Helper method to create a simple dom xml element which contains the given string
	 * 
	 * @param value
	 *            the string value the element will have
	 * @return the newly created element
	 * @throws BuilderException
	 */
	public static Element toElement(String value) throws BuilderException {

		// Each call builds its own document, so every returned element has a separate owner
		// document.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

		/*
		 * build new document with DOM
		 */
		DocumentBuilder builder;
		try {
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw new BuilderException(e);
		}

		DOMImplementation impl = builder.getDOMImplementation();
		// The document is created without a root element.
		Document doc = impl.createDocument(null, null, null);

		/*
		 * create new element, add it to document
		 */
		Element element = doc.createElement("stringvalue"); //$NON-NLS-1$
		// The element is never appended to doc and stays a detached node. A null value leaves it
		// without any text.
		element.setTextContent(value);
		return element;
	}

	/**
	 * Helper method to transform from {@link Date} into {@link XMLGregorianCalendar}
	 * 
	 * @param date
	 *            to be transformed
	 * @return created {@link XMLGregorianCalendar} instance
	 * 
	 * @throws BuilderException
	 *             if it was not possible to create the {@link XMLGregorianCalendar} instance
	 */
	public static XMLGregorianCalendar toXMLGregorianCalender(Date date) throws BuilderException {
		if (date == null)
			return null;
		// The calendar takes the JVM default time zone, so the XML value carries that zone's
		// offset.
		GregorianCalendar calendar = (GregorianCalendar) GregorianCalendar.getInstance();
		calendar.setTime(date);
		try {
			XMLGregorianCalendar xmlCalendar = DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
			return xmlCalendar;
		} catch (DatatypeConfigurationException e) {
			throw new BuilderException(e.getLocalizedMessage(), e);
		}

	}

	/** The context information of the current builder tree */
	private final VerificationReportBuilderContext context;

	/**
	 * Creates a new {@link AbstractBuilder} instance of generic type
	 * 
	 * @param context
	 *            of the builder and sub-builders in the builder tree
	 */
	public AbstractBuilder(VerificationReportBuilderContext context) {
		super();
		// The same context is passed to every sub-builder in the builder tree.
		this.context = context;
	}

	/**
	 * 
	 * @return the context
	 */
	public VerificationReportBuilderContext getContext() {
		return context;
	}

	/**
	 * Method to retrieve the resulting OASIS bean generated by this builder instance.
	 * 
	 * @return the instance of the OASIS VR bean.
	 * 
	 * @throws BuilderException
	 *             If there was an error during creating the resulting bean.
	 */
	public abstract T getResult() throws BuilderException;
}
