/*
 * Registry that JAXB reads to learn the classes and global elements of the namespace. The
 * no-argument create methods return empty beans. The methods marked XmlElementDecl bind a
 * qualified element name in NS to a value type and wrap the given value in a JAXBElement. Several
 * element names share one value type, so the element name, not the Java type, tells them apart;
 * for example the extended key usage purposes are all plain strings.
 */
package de.obvara.evr.v1_2;

import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.annotation.XmlElementDecl;
import jakarta.xml.bind.annotation.XmlRegistry;

import javax.xml.namespace.QName;

/**
 * Registry of the extended validation report elements and types: the types written here and those of 015_obvara.
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * Must equal the namespace in the package's XmlSchema annotation, or the elements declared
	 * here would land in a different namespace from the types they hold; the trailing "#" is part
	 * of the URI, so changing it changes every element name.
	 */
	static final String NS = "http://www.obvara.de/schema/evr/v1.2.1#";

	/**
	 * JAXB creates the registry by reflection, which needs this public no-argument constructor.
	 */
	public ObjectFactory() {
	}

	/**
	 * Each plain create method returns a new instance that shares nothing with earlier calls and
	 * gets no defaults filled in.
	 */
	public CertificateValidationType createCertificateValidationType() {
		return new CertificateValidationType();
	}

	public ConformityCheckReportType createConformityCheckReportType() {
		return new ConformityCheckReportType();
	}

	public DocumentInfoType createDocumentInfoType() {
		return new DocumentInfoType();
	}

	public ExtExtendedKeyUsageType createExtExtendedKeyUsageType() {
		return new ExtExtendedKeyUsageType();
	}

	public ExtendedValidationReportType createExtendedValidationReportType() {
		return new ExtendedValidationReportType();
	}

	public ExtensionBaseType createExtensionBaseType() {
		return new ExtensionBaseType();
	}

	public ExtensionsType createExtensionsType() {
		return new ExtensionsType();
	}

	public IntegrityValidationType createIntegrityValidationType() {
		return new IntegrityValidationType();
	}

	public OtherValidationType createOtherValidationType() {
		return new OtherValidationType();
	}

	public RevocationValidationType createRevocationValidationType() {
		return new RevocationValidationType();
	}

	public SAOtherAttributeType createSAOtherAttributeType() {
		return new SAOtherAttributeType();
	}

	public SignatureValidationProcessDetailType createSignatureValidationProcessDetailType() {
		return new SignatureValidationProcessDetailType();
	}

	public TSLInformationType createTSLInformationType() {
		return new TSLInformationType();
	}

	public TimestampValidationType createTimestampValidationType() {
		return new TimestampValidationType();
	}

	public TrustServiceType createTrustServiceType() {
		return new TrustServiceType();
	}

	/**
	 * The null scope argument makes the element global, so it may appear as a document root or
	 * anywhere its type is allowed; each call builds a new JAXBElement around the given value.
	 */
	@XmlElementDecl(namespace = NS, name = "ExtendedValidationReport")
	public JAXBElement<ExtendedValidationReportType> createExtendedValidationReport(ExtendedValidationReportType value) {
		return new JAXBElement<>(new QName(NS, "ExtendedValidationReport"), ExtendedValidationReportType.class, null, value);
	}

	@XmlElementDecl(namespace = NS, name = "SignatureValidationProcessDetail")
	public JAXBElement<SignatureValidationProcessDetailType> createSignatureValidationProcessDetail(SignatureValidationProcessDetailType value) {
		return new JAXBElement<>(new QName(NS, "SignatureValidationProcessDetail"), SignatureValidationProcessDetailType.class, null, value);
	}

	/**
	 * Extension and KeyUsage declare ExtensionBaseType as their value type, so a subclass listed
	 * in its XmlSeeAlso, such as ExtExtendedKeyUsageType, can be carried; JAXB then writes an
	 * xsi:type attribute when the runtime class differs from the declared one.
	 */
	@XmlElementDecl(namespace = NS, name = "Extension")
	public JAXBElement<ExtensionBaseType> createExtension(ExtensionBaseType value) {
		return new JAXBElement<>(new QName(NS, "Extension"), ExtensionBaseType.class, null, value);
	}

	@XmlElementDecl(namespace = NS, name = "KeyUsage")
	public JAXBElement<ExtensionBaseType> createKeyUsage(ExtensionBaseType value) {
		return new JAXBElement<>(new QName(NS, "KeyUsage"), ExtensionBaseType.class, null, value);
	}

	/**
	 * ExtendedKeyUsage declares the subclass itself, so its content binds to
	 * ExtExtendedKeyUsageType directly, with no type substitution.
	 */
	@XmlElementDecl(namespace = NS, name = "ExtendedKeyUsage")
	public JAXBElement<ExtExtendedKeyUsageType> createExtendedKeyUsage(ExtExtendedKeyUsageType value) {
		return new JAXBElement<>(new QName(NS, "ExtendedKeyUsage"), ExtExtendedKeyUsageType.class, null, value);
	}

	/**
	 * From here on each key purpose is its own global element with String content; the strings
	 * carry no structure, so a reader tells the purposes apart only by QName, e.g.
	 * getName().getLocalPart() gives "ServerAuth".
	 */
	@XmlElementDecl(namespace = NS, name = "ServerAuth")
	public JAXBElement<String> createServerAuth(String value) {
		return new JAXBElement<>(new QName(NS, "ServerAuth"), String.class, null, value);
	}

	@XmlElementDecl(namespace = NS, name = "ClientAuth")
	public JAXBElement<String> createClientAuth(String value) {
		return new JAXBElement<>(new QName(NS, "ClientAuth"), String.class, null, value);
	}

	@XmlElementDecl(namespace = NS, name = "CodeSigning")
	public JAXBElement<String> createCodeSigning(String value) {
		return new JAXBElement<>(new QName(NS, "CodeSigning"), String.class, null, value);
	}

	@XmlElementDecl(namespace = NS, name = "EmailProtection")
	public JAXBElement<String> createEmailProtection(String value) {
		return new JAXBElement<>(new QName(NS, "EmailProtection"), String.class, null, value);
	}

	@XmlElementDecl(namespace = NS, name = "IpsecEndSystem")
	public JAXBElement<String> createIpsecEndSystem(String value) {
		return new JAXBElement<>(new QName(NS, "IpsecEndSystem"), String.class, null, value);
	}

	@XmlElementDecl(namespace = NS, name = "IpsecTunnel")
	public JAXBElement<String> createIpsecTunnel(String value) {
		return new JAXBElement<>(new QName(NS, "IpsecTunnel"), String.class, null, value);
	}

	@XmlElementDecl(namespace = NS, name = "IpsecUser")
	public JAXBElement<String> createIpsecUser(String value) {
		return new JAXBElement<>(new QName(NS, "IpsecUser"), String.class, null, value);
	}

	@XmlElementDecl(namespace = NS, name = "TimeStamping")
	public JAXBElement<String> createTimeStamping(String value) {
		return new JAXBElement<>(new QName(NS, "TimeStamping"), String.class, null, value);
	}

	@XmlElementDecl(namespace = NS, name = "OCSPSigning")
	public JAXBElement<String> createOCSPSigning(String value) {
		return new JAXBElement<>(new QName(NS, "OCSPSigning"), String.class, null, value);
	}

	@XmlElementDecl(namespace = NS, name = "Dvcs")
	public JAXBElement<String> createDvcs(String value) {
		return new JAXBElement<>(new QName(NS, "Dvcs"), String.class, null, value);
	}

	@XmlElementDecl(namespace = NS, name = "SbgpCertAAServerAuth")
	public JAXBElement<String> createSbgpCertAAServerAuth(String value) {
		return new JAXBElement<>(new QName(NS, "SbgpCertAAServerAuth"), String.class, null, value);
	}

	/**
	 * The local name Scvp_responder keeps its underscore and lower case r, and the method name
	 * follows it; XML names are case sensitive, so an element written as "ScvpResponder" would not
	 * match this declaration.
	 */
	@XmlElementDecl(namespace = NS, name = "Scvp_responder")
	public JAXBElement<String> createScvp_responder(String value) {
		return new JAXBElement<>(new QName(NS, "Scvp_responder"), String.class, null, value);
	}

	@XmlElementDecl(namespace = NS, name = "EapOverPPP")
	public JAXBElement<String> createEapOverPPP(String value) {
		return new JAXBElement<>(new QName(NS, "EapOverPPP"), String.class, null, value);
	}

	@XmlElementDecl(namespace = NS, name = "EapOverLAN")
	public JAXBElement<String> createEapOverLAN(String value) {
		return new JAXBElement<>(new QName(NS, "EapOverLAN"), String.class, null, value);
	}

	@XmlElementDecl(namespace = NS, name = "ScvpServer")
	public JAXBElement<String> createScvpServer(String value) {
		return new JAXBElement<>(new QName(NS, "ScvpServer"), String.class, null, value);
	}

	@XmlElementDecl(namespace = NS, name = "ScvpClient")
	public JAXBElement<String> createScvpClient(String value) {
		return new JAXBElement<>(new QName(NS, "ScvpClient"), String.class, null, value);
	}

	@XmlElementDecl(namespace = NS, name = "IpsecIKE")
	public JAXBElement<String> createIpsecIKE(String value) {
		return new JAXBElement<>(new QName(NS, "IpsecIKE"), String.class, null, value);
	}

	@XmlElementDecl(namespace = NS, name = "CapwapAC")
	public JAXBElement<String> createCapwapAC(String value) {
		return new JAXBElement<>(new QName(NS, "CapwapAC"), String.class, null, value);
	}

	@XmlElementDecl(namespace = NS, name = "CapwapWTP")
	public JAXBElement<String> createCapwapWTP(String value) {
		return new JAXBElement<>(new QName(NS, "CapwapWTP"), String.class, null, value);
	}

	@XmlElementDecl(namespace = NS, name = "Smartcardlogon")
	public JAXBElement<String> createSmartcardlogon(String value) {
		return new JAXBElement<>(new QName(NS, "Smartcardlogon"), String.class, null, value);
	}

	@XmlElementDecl(namespace = NS, name = "MacAddress")
	public JAXBElement<String> createMacAddress(String value) {
		return new JAXBElement<>(new QName(NS, "MacAddress"), String.class, null, value);
	}

	@XmlElementDecl(namespace = NS, name = "MsSGC")
	public JAXBElement<String> createMsSGC(String value) {
		return new JAXBElement<>(new QName(NS, "MsSGC"), String.class, null, value);
	}

	@XmlElementDecl(namespace = NS, name = "NsSGC")
	public JAXBElement<String> createNsSGC(String value) {
		return new JAXBElement<>(new QName(NS, "NsSGC"), String.class, null, value);
	}

	/**
	 * Other takes a String just like the named purposes; the factory neither checks nor limits its
	 * text.
	 */
	@XmlElementDecl(namespace = NS, name = "Other")
	public JAXBElement<String> createOther(String value) {
		return new JAXBElement<>(new QName(NS, "Other"), String.class, null, value);
	}
}
