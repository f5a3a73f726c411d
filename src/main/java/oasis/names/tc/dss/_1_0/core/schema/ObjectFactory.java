/*
 * Registry that JAXB reads when this package is loaded. The plain create methods build the classes
 * that carry their own element or type mapping. The XmlElementDecl methods declare global elements
 * that have no class of their own, wrapping a String, AnyType or UpdateSignatureInstructionType
 * value in a JAXBElement with a name in the core namespace, so the same Java type can stand for
 * several elements.
 */
package oasis.names.tc.dss._1_0.core.schema;

import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.annotation.XmlElementDecl;
import jakarta.xml.bind.annotation.XmlRegistry;

import javax.xml.namespace.QName;

/**
 * Registry of the DSS core elements and types bound here.
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * Shared by the QNames and the XmlElementDecl annotations; it has to match the namespace in
	 * the package-info, or the declared elements would fall outside the package's schema.
	 */
	static private final String NS = "urn:oasis:names:tc:dss:1.0:core:schema";

	/**
	 * Each QName here is used by exactly one create method below, and its local part must equal
	 * that method's XmlElementDecl name.
	 */
	private static final QName _AdditionalProfile_QNAME = new QName(NS, "AdditionalProfile");

	private static final QName _SignatureType_QNAME = new QName(NS, "SignatureType");

	private static final QName _AddTimestamp_QNAME = new QName(NS, "AddTimestamp");

	private static final QName _OptionalInputs_QNAME = new QName(NS, "OptionalInputs");

	private static final QName _OptionalOutputs_QNAME = new QName(NS, "OptionalOutputs");

	public ObjectFactory() {
	}

	@XmlElementDecl(namespace = NS, name = "AdditionalProfile")
	public JAXBElement<String> createAdditionalProfile(String value) {
		// Scope null marks a global element. For example, createAdditionalProfile("x") marshals as
		// an AdditionalProfile element in the core namespace with the text x.
		return new JAXBElement<>(_AdditionalProfile_QNAME, String.class, null, value);
	}

	@XmlElementDecl(namespace = NS, name = "AddTimestamp")
	public JAXBElement<UpdateSignatureInstructionType> createAddTimestamp(UpdateSignatureInstructionType value) {
		return new JAXBElement<>(_AddTimestamp_QNAME, UpdateSignatureInstructionType.class, null, value);
	}

	public AnyType createAnyType() {
		return new AnyType();
	}

	public Base64Signature createBase64Signature() {
		return new Base64Signature();
	}

	public ClaimedIdentity createClaimedIdentity() {
		return new ClaimedIdentity();
	}

	public DocumentHash createDocumentHash() {
		return new DocumentHash();
	}

	public InputDocuments createInputDocuments() {
		return new InputDocuments();
	}

	public InternationalStringType createInternationalStringType() {
		return new InternationalStringType();
	}

	@XmlElementDecl(namespace = NS, name = "OptionalInputs")
	public JAXBElement<AnyType> createOptionalInputs(AnyType value) {
		return new JAXBElement<>(_OptionalInputs_QNAME, AnyType.class, null, value);
	}

	@XmlElementDecl(namespace = NS, name = "OptionalOutputs")
	public JAXBElement<AnyType> createOptionalOutputs(AnyType value) {
		return new JAXBElement<>(_OptionalOutputs_QNAME, AnyType.class, null, value);
	}

	public RequestBaseType createRequestBaseType() {
		return new RequestBaseType();
	}

	public ResponseBaseType createResponseBaseType() {
		return new ResponseBaseType();
	}

	public Result createResult() {
		return new Result();
	}

	public SignatureObject createSignatureObject() {
		return new SignatureObject();
	}

	/**
	 * SignatureType carries its value as plain element text.
	 */
	@XmlElementDecl(namespace = NS, name = "SignatureType")
	public JAXBElement<String> createSignatureType(String value) {
		return new JAXBElement<>(_SignatureType_QNAME, String.class, null, value);
	}

	public SignRequest createSignRequest() {
		return new SignRequest();
	}

	public SignResponse createSignResponse() {
		return new SignResponse();
	}

	public Timestamp createTimestamp() {
		return new Timestamp();
	}

	public TstInfo createTstInfo() {
		return new TstInfo();
	}

	public UpdateSignatureInstructionType createUpdateSignatureInstructionType() {
		return new UpdateSignatureInstructionType();
	}

	public VerificationTimeInfoType createVerificationTimeInfoType() {
		return new VerificationTimeInfoType();
	}

	public VerifyManifestResultsType createVerifyManifestResultsType() {
		return new VerifyManifestResultsType();
	}
}
