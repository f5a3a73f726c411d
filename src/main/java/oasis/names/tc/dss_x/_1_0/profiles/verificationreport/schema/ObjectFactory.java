/*
 * Works as the JAXB registry for this package. A JAXBContext built on the package or on this class
 * reads the @XmlElementDecl methods to learn the global and scoped element names. The no-argument
 * create methods each return a fresh empty bean, including beans for nested static classes that
 * have no top-level element. The JAXBElement factories wrap a bean in an element name so it can be
 * marshalled as that element, for example as a document root.
 */
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.annotation.XmlElementDecl;
import jakarta.xml.bind.annotation.XmlRegistry;

import javax.xml.namespace.QName;

/**
 * Registry of the verification report elements and types bound here.
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * Every element declaration below uses this namespace string, including its trailing "#". It
	 * must stay a compile-time constant because annotation attributes accept only constants. Any
	 * character change makes documents using the old namespace stop matching.
	 */
	static final String NS = "urn:oasis:names:tc:dss-x:1.0:profiles:verificationreport:schema#";

	/**
	 * JAXB needs the public no-argument constructor to instantiate the registry. The factory keeps
	 * no state.
	 */
	public ObjectFactory() {
	}

	public AlgorithmValidityType createAlgorithmValidityType() {
		return new AlgorithmValidityType();
	}

	public ArchiveTimeStampValidityType createArchiveTimeStampValidityType() {
		return new ArchiveTimeStampValidityType();
	}

	/**
	 * Nested static classes get their own factory methods, named from the outer and inner class
	 * names joined together. For example, ArchiveTimeStampValidityType.ReducedHashTree yields
	 * createArchiveTimeStampValidityTypeReducedHashTree.
	 */
	public ArchiveTimeStampValidityType.ReducedHashTree createArchiveTimeStampValidityTypeReducedHashTree() {
		return new ArchiveTimeStampValidityType.ReducedHashTree();
	}

	public ArchiveTimeStampValidityType.ReducedHashTree.PartialHashTree createArchiveTimeStampValidityTypeReducedHashTreePartialHashTree() {
		return new ArchiveTimeStampValidityType.ReducedHashTree.PartialHashTree();
	}

	public AttrCertIDType createAttrCertIDType() {
		return new AttrCertIDType();
	}

	public AttributeCertificateContentType createAttributeCertificateContentType() {
		return new AttributeCertificateContentType();
	}

	public AttributeCertificateContentType.Attributes createAttributeCertificateContentTypeAttributes() {
		return new AttributeCertificateContentType.Attributes();
	}

	public AttributeCertificateValidityType createAttributeCertificateValidityType() {
		return new AttributeCertificateValidityType();
	}

	public AttributeType createAttributeType() {
		return new AttributeType();
	}

	public CRLContentType createCRLContentType() {
		return new CRLContentType();
	}

	public CRLContentType.RevokedCertificates createCRLContentTypeRevokedCertificates() {
		return new CRLContentType.RevokedCertificates();
	}

	public CRLValidityType createCRLValidityType() {
		return new CRLValidityType();
	}

	public CertificateContentType createCertificateContentType() {
		return new CertificateContentType();
	}

	public CertificatePathValidityType createCertificatePathValidityType() {
		return new CertificatePathValidityType();
	}

	public CertificatePathValidityVerificationDetailType createCertificatePathValidityVerificationDetailType() {
		return new CertificatePathValidityVerificationDetailType();
	}

	public CertificateStatusType createCertificateStatusType() {
		return new CertificateStatusType();
	}

	public CertificateStatusType.RevocationEvidence createCertificateStatusTypeRevocationEvidence() {
		return new CertificateStatusType.RevocationEvidence();
	}

	public CertificateStatusType.RevocationInfo createCertificateStatusTypeRevocationInfo() {
		return new CertificateStatusType.RevocationInfo();
	}

	public CertificateValidityType createCertificateValidityType() {
		return new CertificateValidityType();
	}

	public CertifiedRolesListType createCertifiedRolesListType() {
		return new CertifiedRolesListType();
	}

	public DetailedSignatureReportType createDetailedSignatureReportType() {
		return new DetailedSignatureReportType();
	}

	public EntityType createEntityType() {
		return new EntityType();
	}

	public EvidenceRecordValidityType createEvidenceRecordValidityType() {
		return new EvidenceRecordValidityType();
	}

	public EvidenceRecordValidityType.ArchiveTimeStampSequence createEvidenceRecordValidityTypeArchiveTimeStampSequence() {
		return new EvidenceRecordValidityType.ArchiveTimeStampSequence();
	}

	public EvidenceRecordValidityType.ArchiveTimeStampSequence.ArchiveTimeStampChain createEvidenceRecordValidityTypeArchiveTimeStampSequenceArchiveTimeStampChain() {
		return new EvidenceRecordValidityType.ArchiveTimeStampSequence.ArchiveTimeStampChain();
	}

	public ExtensionType createExtensionType() {
		return new ExtensionType();
	}

	public ExtensionsType createExtensionsType() {
		return new ExtensionsType();
	}

	public HashValueType createHashValueType() {
		return new HashValueType();
	}

	public IdentifierType createIdentifierType() {
		return new IdentifierType();
	}

	public IndividualReportType createIndividualReportType() {
		return new IndividualReportType();
	}

	public OCSPContentType createOCSPContentType() {
		return new OCSPContentType();
	}

	/**
	 * Returns an empty Responses wrapper. Its list is still null until getSingleResponse is first
	 * called.
	 */
	public OCSPContentType.Responses createOCSPContentTypeResponses() {
		return new OCSPContentType.Responses();
	}

	public OCSPValidityType createOCSPValidityType() {
		return new OCSPValidityType();
	}

	public PropertiesType createPropertiesType() {
		return new PropertiesType();
	}

	public SignatureValidityType createSignatureValidityType() {
		return new SignatureValidityType();
	}

	public SignedDataObjectPropertiesType createSignedDataObjectPropertiesType() {
		return new SignedDataObjectPropertiesType();
	}

	public SignedObjectIdentifierType createSignedObjectIdentifierType() {
		return new SignedObjectIdentifierType();
	}

	public SignedPropertiesType createSignedPropertiesType() {
		return new SignedPropertiesType();
	}

	public SignedSignaturePropertiesType createSignedSignaturePropertiesType() {
		return new SignedSignaturePropertiesType();
	}

	public SignerRoleType createSignerRoleType() {
		return new SignerRoleType();
	}

	public SingleResponseType createSingleResponseType() {
		return new SingleResponseType();
	}

	/**
	 * Returns an empty CertID with all four fields null.
	 */
	public SingleResponseType.CertID createSingleResponseTypeCertID() {
		return new SingleResponseType.CertID();
	}

	public TimeStampValidityType createTimeStampValidityType() {
		return new TimeStampValidityType();
	}

	public TrustStatusListValidityType createTrustStatusListValidityType() {
		return new TrustStatusListValidityType();
	}

	public TstContentType createTstContentType() {
		return new TstContentType();
	}

	public UnsignedPropertiesType createUnsignedPropertiesType() {
		return new UnsignedPropertiesType();
	}

	public UnsignedSignaturePropertiesType createUnsignedSignaturePropertiesType() {
		return new UnsignedSignaturePropertiesType();
	}

	public ValidityPeriodType createValidityPeriodType() {
		return new ValidityPeriodType();
	}

	public VerificationReportType createVerificationReportType() {
		return new VerificationReportType();
	}

	public VerificationResultType createVerificationResultType() {
		return new VerificationResultType();
	}

	/**
	 * The scope restricts this declaration to content inside UnsignedSignaturePropertiesType.
	 * SignatureTimeStamp is recognised as a TimeStampValidityType only there, not at the top
	 * level. The JAXBElement repeats that scope class so the element it builds matches the
	 * declaration.
	 */
	@XmlElementDecl(namespace = NS, name = "SignatureTimeStamp", scope = UnsignedSignaturePropertiesType.class)
	public JAXBElement<TimeStampValidityType> createUnsignedSignaturePropertiesTypeSignatureTimeStamp(TimeStampValidityType value) {
		return new JAXBElement<>(new QName(NS, "SignatureTimeStamp"), TimeStampValidityType.class, UnsignedSignaturePropertiesType.class, value);
	}

	/**
	 * This is a global declaration. A null scope in the JAXBElement means global, matching the
	 * annotation's default. To write a full report as a document root, pass
	 * createVerificationReport(report) to a Marshaller, which emits a VerificationReport element
	 * in NS.
	 */
	@XmlElementDecl(namespace = NS, name = "VerificationReport")
	public JAXBElement<VerificationReportType> createVerificationReport(VerificationReportType value) {
		return new JAXBElement<>(new QName(NS, "VerificationReport"), VerificationReportType.class, null, value);
	}

	@XmlElementDecl(namespace = NS, name = "DetailedSignatureReport")
	public JAXBElement<DetailedSignatureReportType> createDetailedSignatureReport(DetailedSignatureReportType value) {
		return new JAXBElement<>(new QName(NS, "DetailedSignatureReport"), DetailedSignatureReportType.class, null, value);
	}

	/**
	 * TimeStampValidityType is declared twice. It appears here as the global
	 * IndividualTimeStampReport and above as the scoped SignatureTimeStamp. The element name
	 * chosen at wrap time decides which one is written.
	 */
	@XmlElementDecl(namespace = NS, name = "IndividualTimeStampReport")
	public JAXBElement<TimeStampValidityType> createIndividualTimeStampReport(TimeStampValidityType value) {
		return new JAXBElement<>(new QName(NS, "IndividualTimeStampReport"), TimeStampValidityType.class, null, value);
	}

	/**
	 * Wraps an evidence record check as the global EvidenceRecordReport element. Like the other
	 * global wrappers, it has a null scope.
	 */
	@XmlElementDecl(namespace = NS, name = "EvidenceRecordReport")
	public JAXBElement<EvidenceRecordValidityType> createEvidenceRecordReport(EvidenceRecordValidityType value) {
		return new JAXBElement<>(new QName(NS, "EvidenceRecordReport"), EvidenceRecordValidityType.class, null, value);
	}
}
