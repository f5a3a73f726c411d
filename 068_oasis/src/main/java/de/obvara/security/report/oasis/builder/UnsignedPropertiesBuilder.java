/*
 * Builds the unsigned-properties part of a verification report for one validated signature entry.
 * getResult creates the container and fills it from createUnsignedSignatureProperties, which
 * collects every unsigned signature attribute into a single mixed list in a fixed order. Signature
 * timestamps are the one kind built from the entry's data: each timestamp state is handed to a
 * TimestampValidityBuilder that shares this builder's context. An empty property list is turned
 * into null, so that the element is left out of the marshalled XML.
 */
package de.obvara.security.report.oasis.builder;

import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.signature.attribute.IAttributeMap;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IVSTimestamp;

import jakarta.xml.bind.JAXBElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.TimeStampValidityType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.UnsignedPropertiesType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.UnsignedSignaturePropertiesType;

import org.etsi.uri._01903.v1_3.AnyType;
import org.etsi.uri._01903.v1_3.CompleteRevocationRefsType;
import org.etsi.uri._01903.v1_3.CounterSignatureType;
import org.etsi.uri._01903.v1_3.UnsignedDataObjectPropertiesType;

class UnsignedPropertiesBuilder extends AbstractBuilder<UnsignedPropertiesType> {

	/**
	 * Validated signature whose timestamp states feed the report; it is fixed for the builder's
	 * lifetime and read again on each getResult call.
	 */
	private final IVSSignatureEntry signatureEntryState;

	public UnsignedPropertiesBuilder(VerificationReportBuilderContext context,
			IVSSignatureEntry signatureEntryState) {
		super(context);
		this.signatureEntryState = signatureEntryState;
	}

	private List<JAXBElement<?>> createArchiveTimeStamp() {
		return Collections.emptyList();
	}

	private List<JAXBElement<?>> createAttrAuthoritiesCertValues() {
		return Collections.emptyList();
	}

	private List<JAXBElement<?>> createAttributeCertificateRefs() {
		return Collections.emptyList();
	}

	private List<JAXBElement<?>> createAttributeRevocationRefs() {
		return Collections.emptyList();
	}

	private List<JAXBElement<?>> createAttributeRevocationValues() {
		return Collections.emptyList();
	}

	private List<JAXBElement<?>> createCertificateValues() {
		return Collections.emptyList();
	}

	private List<JAXBElement<CompleteRevocationRefsType>> createCompleteCertificateRefs() {
		return Collections.emptyList();
	}

	private List<JAXBElement<?>> createCompleteRevocationRefs() {
		return Collections.emptyList();
	}

	private List<JAXBElement<CounterSignatureType>> createCounterSignature() {
		return Collections.emptyList();
	}

	private List<JAXBElement<?>> createRefsOnlyTimeStamp() {
		return Collections.emptyList();
	}

	private List<JAXBElement<?>> createRevocationValues() {
		return Collections.emptyList();
	}

	private List<JAXBElement<?>> createSigAndRefsTimeStamp() {
		return Collections.emptyList();
	}

	/**
	 * Produces one SignatureTimeStamp element per timestamp state, in the order the entry returns
	 * them; for example, two states give a two-element list and none gives an empty list. A
	 * BuilderException from a nested TimestampValidityBuilder is not caught, so it aborts the
	 * whole unsigned-properties result.
	 */
	private List<JAXBElement<TimeStampValidityType>> createSignatureTimestamp()
			throws BuilderException {
		List<JAXBElement<TimeStampValidityType>> elements = new ArrayList<JAXBElement<TimeStampValidityType>>();
		for (IVSTimestamp timestampState : signatureEntryState
				.getTimestampStates()) {
			TimeStampValidityType timestampType = new TimestampValidityBuilder(
					getContext(), timestampState).getResult();
			// The factory method gives the element its SignatureTimeStamp name, which is what
			// tells it apart inside the shared JAXBElement<?> choice list.
			JAXBElement<TimeStampValidityType> element = DssVrOF
					.createUnsignedSignaturePropertiesTypeSignatureTimeStamp(timestampType);
			elements.add(element);
		}
		return elements;
	}

	private UnsignedDataObjectPropertiesType createUnsignedDataObjectProperties() {
		UnsignedDataObjectPropertiesType unsignedDataObjectProperties = XadesOF
				.createUnsignedDataObjectPropertiesType();
		List<AnyType> unsignedAttributes = unsignedDataObjectProperties
				.getUnsignedDataObjectProperty();
		if (unsignedAttributes.isEmpty()) {
			return null;
		}
		return unsignedDataObjectProperties;
	}

	/**
	 * Each addAll appends to the same live list that JAXB owns, so the call order here becomes the
	 * order of the child elements in the XML. A new kind of attribute must be added at its schema
	 * position, not at the end.
	 */
	private UnsignedSignaturePropertiesType createUnsignedSignatureProperties()
			throws BuilderException {
		UnsignedSignaturePropertiesType unsignedSignatureProperties = DssVrOF
				.createUnsignedSignaturePropertiesType();
		List<JAXBElement<?>> unsignedAttributes = unsignedSignatureProperties
				.getCounterSignatureOrSignatureTimeStampOrCompleteCertificateRefs();
		unsignedAttributes.addAll(createCounterSignature());
		unsignedAttributes.addAll(createSignatureTimestamp());
		unsignedAttributes.addAll(createCompleteCertificateRefs());
		unsignedAttributes.addAll(createCompleteRevocationRefs());
		unsignedAttributes.addAll(createAttributeCertificateRefs());
		unsignedAttributes.addAll(createAttributeRevocationRefs());
		unsignedAttributes.addAll(createSigAndRefsTimeStamp());
		unsignedAttributes.addAll(createRefsOnlyTimeStamp());
		unsignedAttributes.addAll(createCertificateValues());
		unsignedAttributes.addAll(createRevocationValues());
		unsignedAttributes.addAll(createAttrAuthoritiesCertValues());
		unsignedAttributes.addAll(createAttributeRevocationValues());
		unsignedAttributes.addAll(createArchiveTimeStamp());
		// Null rather than an empty container, because JAXB leaves out null properties, whereas an
		// empty UnsignedSignatureProperties element would still be written.
		if (unsignedAttributes.isEmpty()) {
			return null;
		}
		return unsignedSignatureProperties;
	}

	/**
	 * A fresh object is created on every call, so calling twice also runs the nested timestamp
	 * builders twice.
	 */
	@Override
	public UnsignedPropertiesType getResult() throws BuilderException {
		UnsignedPropertiesType unsignedProperties = DssVrOF
				.createUnsignedPropertiesType();
		unsignedProperties
				.setUnsignedSignatureProperties(createUnsignedSignatureProperties());
		unsignedProperties
				.setUnsignedDataObjectProperties(createUnsignedDataObjectProperties());
		return unsignedProperties;
	}

	protected ISignatureEntry getSignatureEntry() {
		return signatureEntryState.getEntry();
	}

	protected IAttributeMap getUnsignedAttributes() {
		return signatureEntryState.getEntry().getUnsignedAttributes();
	}

}
