/*
 * Builds the SignedProperties part of a report from a signature entry state, split into
 * data-object properties and signature properties. The data-object helpers return empty lists or
 * null, so that part comes out empty. Signing time, signing certificate and signer role are each
 * looked up in the entry's signed attribute map by a fixed OID. Each is then cast to its attribute
 * interface and converted or handed to a sub-builder. An IOException during a lookup goes to the
 * context and leaves that property null. Location is filled from the PDF field name when no
 * production place is produced.
 */
package de.obvara.security.report.oasis.builder;

import de.obvara.security.signature.CommonSignatureEntryAttributes;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.signature.attribute.IAttributeMap;
import de.obvara.security.signature.attribute.ISignerAttributesAttribute;
import de.obvara.security.signature.attribute.ISigningCertificateAttribute;
import de.obvara.security.signature.attribute.ISigningTimeAttribute;
import de.obvara.security.validation.IVSSignatureEntry;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;

import javax.xml.datatype.XMLGregorianCalendar;

import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.SignedDataObjectPropertiesType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.SignedPropertiesType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.SignedSignaturePropertiesType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.SignerRoleType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.TimeStampValidityType;

import org.etsi.uri._01903.v1_3.CertIDListType;
import org.etsi.uri._01903.v1_3.CommitmentTypeIndicationType;
import org.etsi.uri._01903.v1_3.DataObjectFormatType;
import org.etsi.uri._01903.v1_3.SignaturePolicyIdentifierType;
import org.etsi.uri._01903.v1_3.SignatureProductionPlaceType;

/**
 * Build the signed properties state.
 * 
 */
class SignedPropertiesBuilder extends AbstractBuilder<SignedPropertiesType> {

	/**
	 * Supplies the signature entry, for the PDF field name, and its signed attribute map; every
	 * attribute read in this class goes through getEntry on this state.
	 */
	private final IVSSignatureEntry signatureEntryState;

	public SignedPropertiesBuilder(VerificationReportBuilderContext context,
			IVSSignatureEntry signatureEntryState) {
		super(context);
		this.signatureEntryState = signatureEntryState;
	}

	private Collection<? extends TimeStampValidityType> createAllDataObjectsTimeStamp() {
		return Collections.emptyList();
	}

	private Collection<? extends CommitmentTypeIndicationType> createCommitmentTypeIndication() {
		return Collections.emptyList();
	}

	private Collection<? extends DataObjectFormatType> createDataObjectFormat() {
		return Collections.emptyList();
	}

	private Collection<? extends TimeStampValidityType> createIndividualDataObjectsTimeStamp() {
		return Collections.emptyList();
	}

	/**
	 * Location reuses the PDF field name of the entry.
	 */
	private String createLocation() {
		return CommonSignatureEntryAttributes.getPDFFieldName(getSignatureEntry());
	}

	private String createReason() {
		return null;
	}

	private SignaturePolicyIdentifierType createSignaturePolicyIdentifier() {
		return null;
	}

	private SignatureProductionPlaceType createSignatureProductionPlace() {
		return null;
	}

	/**
	 * Each list of the new object is filled with addAll, but every create helper used here returns
	 * an empty list. As a result the lists stay empty and Reason stays null.
	 */
	private SignedDataObjectPropertiesType createSignedDataObjectProperties() {
		SignedDataObjectPropertiesType signedDataObjectProperties = DssVrOF
				.createSignedDataObjectPropertiesType();
		signedDataObjectProperties.getDataObjectFormat().addAll(
				createDataObjectFormat());
		signedDataObjectProperties.getCommitmentTypeIndication().addAll(
				createCommitmentTypeIndication());
		signedDataObjectProperties.setReason(createReason());
		signedDataObjectProperties.getAllDataObjectsTimeStamp().addAll(
				createAllDataObjectsTimeStamp());
		signedDataObjectProperties.getIndividualDataObjectsTimeStamp().addAll(
				createIndividualDataObjectsTimeStamp());
		
		return signedDataObjectProperties;
	}

	private SignedSignaturePropertiesType createSignedSignatureProperties()
			throws BuilderException {
		SignedSignaturePropertiesType signedSignatureProperties = DssVrOF
				.createSignedSignaturePropertiesType();
		// location globally exclusive with signature production place
		signedSignatureProperties.setSigningTime(createSigningTime());
		signedSignatureProperties.setSigningCertificate(createSigningCertificate());
		signedSignatureProperties.setSignaturePolicyIdentifier(createSignaturePolicyIdentifier());
		// createSignatureProductionPlace returns null, so the else branch runs and Location is set
		// from the PDF field name. The branch makes the two settings exclusive, so they are never
		// both set.
		SignatureProductionPlaceType place = createSignatureProductionPlace();
		if( place != null) {
			signedSignatureProperties.setSignatureProductionPlace(place);
		} else {
			signedSignatureProperties.setLocation(createLocation());
		}
		signedSignatureProperties.setSignerRole(createSignerRole());
		return signedSignatureProperties;
	}

	/**
	 * Unlike signing time and signing certificate, there is no contains check here. The value
	 * returned by get is cast to ISignerAttributesAttribute and passed to
	 * AttributeSignerRoleBuilder, which builds the role together with the entry state.
	 */
	private SignerRoleType createSignerRole() throws BuilderException {
		ISignerAttributesAttribute signerAttributes;
		try {
			signerAttributes = (ISignerAttributesAttribute) getSignedAttributes().get("1.2.840.113549.1.9.16.2.18");
		} catch (IOException e) {
			// If handleIOException returns, null is returned, so SignerRole is left unset while
			// the remaining properties are still built.
			getContext().handleIOException(e);
			return null;
		}
		return new AttributeSignerRoleBuilder(getContext(), signatureEntryState, signerAttributes).getResult();
	}


	private CertIDListType createSigningCertificate() throws BuilderException {
		// The contains check runs first, so an entry without this attribute simply yields no
		// signing certificate rather than attempting the lookup and cast.
		if( ! getSignedAttributes().contains("1.2.840.113549.1.9.16.2.47")) {
			return null;
		}
		ISigningCertificateAttribute signingCertificateAttribute;
		try {
			signingCertificateAttribute = (ISigningCertificateAttribute) getSignedAttributes().get("1.2.840.113549.1.9.16.2.47");
		} catch (IOException e) {
			getContext().handleIOException(e);
			return null;
		}
		return new AttributeSigningCertificateBuilder(getContext(), signingCertificateAttribute).getResult();
	}

	private XMLGregorianCalendar createSigningTime() throws BuilderException {
		if( ! getSignedAttributes().contains("1.2.840.113549.1.9.5")) {
			return null;
		}
		ISigningTimeAttribute signingTime;
		try {
			signingTime = (ISigningTimeAttribute) getSignedAttributes().get("1.2.840.113549.1.9.5");
		} catch (IOException e) {
			getContext().handleIOException(e);
			return null;
		}
		// The attribute's time is converted with the inherited calendar helper into the XML
		// calendar form the report uses.
		return toXMLGregorianCalender(signingTime.getTime());
	}

	@Override
	public SignedPropertiesType getResult() throws BuilderException {
		SignedPropertiesType signedPropertiesType = DssVrOF
				.createSignedPropertiesType();
		signedPropertiesType
				.setSignedDataObjectProperties(createSignedDataObjectProperties());
		signedPropertiesType
				.setSignedSignatureProperties(createSignedSignatureProperties());
		return signedPropertiesType;
	}

	protected ISignatureEntry getSignatureEntry() {
		return signatureEntryState.getEntry();
	}

	/**
	 * Read fresh from the entry on each call; all three attribute lookups above go through here.
	 */
	private IAttributeMap getSignedAttributes() {
		return signatureEntryState.getEntry().getSignedAttributes();
	}

}
