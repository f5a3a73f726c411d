package de.obvara.security.report.etsi.builder;

import java.util.Date;
import java.util.GregorianCalendar;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.etsi.uri._019102.v1_2.VOReferenceType;
import org.etsi.uri._019102.v1_2.ValidationObjectType;

/**
 * The base of the builders of (parts of) an ETSI TS 119 102-2 validation report.
 *
 * @param <T>
 *            the type of the part built
 */
public abstract class AbstractBuilder<T> {

	protected static final org.etsi.uri._019102.v1_2.ObjectFactory VR12F = new org.etsi.uri._019102.v1_2.ObjectFactory();

	protected static final de.obvara.evr.v1_2.ObjectFactory EVR12F = new de.obvara.evr.v1_2.ObjectFactory();

	/**
	 * date as XML date time (default time zone); null for null.
	 */
	public static XMLGregorianCalendar toXMLGregorianCalender(Date date) throws BuilderException {
		if (date == null) {
			return null;
		}
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		try {
			return DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
		} catch (DatatypeConfigurationException e) {
			throw new BuilderException(e);
		}
	}

	/**
	 * A reference to the validation object; null for null.
	 */
	protected static VOReferenceType toVOReference(ValidationObjectType validationObject) {
		if (validationObject == null) {
			return null;
		}
		VOReferenceType reference = VR12F.createVOReferenceType();
		reference.getVOReference().add(validationObject);
		return reference;
	}

	private final ValidationReportBuilderContext context;

	public AbstractBuilder(ValidationReportBuilderContext context) {
		this.context = context;
	}

	public abstract T build() throws BuilderException;

	/**
	 * The part built by builder; null if it fails (the failure is handled by the context).
	 */
	protected <R> R delegateBuild(AbstractBuilder<R> builder) {
		try {
			return builder.build();
		} catch (BuilderException e) {
			getContext().handleException(e);
			return null;
		}
	}

	public ValidationReportBuilderContext getContext() {
		return context;
	}

	protected ValidationObjectContext getValidationObjectContext() {
		return context.getValidationObjectContext();
	}

}
