/*
 * Registry that JAXB reads when a context is built for this package. The plain create methods
 * return new objects whose fields are all null; callers fill them through setters. The element
 * methods wrap a value in a JAXBElement that carries the global element name, which a marshaller
 * needs because none of these classes has a root element annotation. Each QName constant pairs
 * with one @XmlElementDecl method, and the two must name the same element. AddOcspResponse pairs a
 * name from this namespace with a content type from the OASIS DSS core package.
 */
package ch.dorvovex.ais._1_0.schema;

import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.annotation.XmlElementDecl;
import jakarta.xml.bind.annotation.XmlRegistry;

import javax.xml.namespace.QName;

import oasis.names.tc.dss._1_0.core.schema.UpdateSignatureInstructionType;

@XmlRegistry
public class ObjectFactory {

    private static final QName _ConsentURL_QNAME = new QName("http://ais.dorvovex.ch/1.0/schema", "ConsentURL");
    private static final QName _MobileIDSerialNumber_QNAME = new QName("http://ais.dorvovex.ch/1.0/schema",
            "MobileIDSerialNumber");
    private static final QName _StepUpAuthorisationInfo_QNAME = new QName("http://ais.dorvovex.ch/1.0/schema",
            "StepUpAuthorisationInfo");
    private static final QName _MobileIDFault_QNAME = new QName("http://ais.dorvovex.ch/1.0/schema", "MobileIDFault");
    private static final QName _SNofDN_QNAME = new QName("http://ais.dorvovex.ch/1.0/schema", "SNofDN");
    private static final QName _RevocationInformation_QNAME = new QName("http://ais.dorvovex.ch/1.0/schema",
            "RevocationInformation");
    private static final QName _AddOcspResponse_QNAME = new QName("http://ais.dorvovex.ch/1.0/schema",
            "AddOcspResponse");
    private static final QName _SignatureObjects_QNAME = new QName("http://ais.dorvovex.ch/1.0/schema",
            "SignatureObjects");
    private static final QName _Detail_QNAME = new QName("http://ais.dorvovex.ch/1.0/schema", "detail");
    private static final QName _MobileIDAPTransID_QNAME = new QName("http://ais.dorvovex.ch/1.0/schema",
            "MobileIDAPTransID");
    private static final QName _AddRevocationInformation_QNAME = new QName("http://ais.dorvovex.ch/1.0/schema",
            "AddRevocationInformation");
    private static final QName _CertificateRequest_QNAME = new QName("http://ais.dorvovex.ch/1.0/schema",
            "CertificateRequest");
    private static final QName _APTransID_QNAME = new QName("http://ais.dorvovex.ch/1.0/schema", "APTransID");

    /**
     * JAXB instantiates the registry reflectively, which needs this public no-argument
     * constructor.
     */
    public ObjectFactory() {
    }

    public StepUpAuthorisationInfoType createStepUpAuthorisationInfoType() {
        return new StepUpAuthorisationInfoType();
    }

    public SignatureObjectsType createSignatureObjectsType() {
        return new SignatureObjectsType();
    }

    public AddRevocationInformationType createAddRevocationInformationType() {
        return new AddRevocationInformationType();
    }

    public RevocationInformationType createRevocationInformationType() {
        return new RevocationInformationType();
    }

    public CertificateRequestType createCertificateRequestType() {
        return new CertificateRequestType();
    }

    public MobileIDFaultType createMobileIDFaultType() {
        return new MobileIDFaultType();
    }

    /**
     * This takes no argument and returns the Detail class. Calling createDetail with a String
     * argument instead returns the wrapped lower-case detail element declared further down.
     */
    public Detail createDetail() {
        return new Detail();
    }

    public SignatureObjectType createSignatureObjectType() {
        return new SignatureObjectType();
    }

    public MobileIDType createMobileIDType() {
        return new MobileIDType();
    }

    public PhoneType createPhoneType() {
        return new PhoneType();
    }

    public ExtendedSignatureObjectType createExtendedSignatureObjectType() {
        return new ExtendedSignatureObjectType();
    }

    public OCSPList createOCSPList() {
        return new OCSPList();
    }

    public StepUpAuthorisationResultType createStepUpAuthorisationResultType() {
        return new StepUpAuthorisationResultType();
    }

    public CRLList createCRLList() {
        return new CRLList();
    }

    public StepUpAuthorisationType createStepUpAuthorisationType() {
        return new StepUpAuthorisationType();
    }

    @XmlElementDecl(namespace = "http://ais.dorvovex.ch/1.0/schema", name = "ConsentURL")
    public JAXBElement<String> createConsentURL(String value) {
        // A null scope marks a global element. The declared type String makes the marshaller write
        // the value as plain text.
        return new JAXBElement<String>(_ConsentURL_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "http://ais.dorvovex.ch/1.0/schema", name = "MobileIDSerialNumber")
    public JAXBElement<String> createMobileIDSerialNumber(String value) {
        return new JAXBElement<String>(_MobileIDSerialNumber_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "http://ais.dorvovex.ch/1.0/schema", name = "StepUpAuthorisationInfo")
    public JAXBElement<StepUpAuthorisationInfoType> createStepUpAuthorisationInfo(
            StepUpAuthorisationInfoType value) {
        // A null value still yields a wrapper. JAXBElement then reports isNil, and the element is
        // written as nil rather than left out.
        return new JAXBElement<StepUpAuthorisationInfoType>(_StepUpAuthorisationInfo_QNAME,
                StepUpAuthorisationInfoType.class, null, value);
    }

    @XmlElementDecl(namespace = "http://ais.dorvovex.ch/1.0/schema", name = "MobileIDFault")
    public JAXBElement<MobileIDFaultType> createMobileIDFault(MobileIDFaultType value) {
        return new JAXBElement<MobileIDFaultType>(_MobileIDFault_QNAME, MobileIDFaultType.class, null, value);
    }

    @XmlElementDecl(namespace = "http://ais.dorvovex.ch/1.0/schema", name = "SNofDN")
    public JAXBElement<String> createSNofDN(String value) {
        return new JAXBElement<String>(_SNofDN_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "http://ais.dorvovex.ch/1.0/schema", name = "RevocationInformation")
    public JAXBElement<RevocationInformationType> createRevocationInformation(
            RevocationInformationType value) {
        return new JAXBElement<RevocationInformationType>(_RevocationInformation_QNAME,
                RevocationInformationType.class, null, value);
    }

    @XmlElementDecl(namespace = "http://ais.dorvovex.ch/1.0/schema", name = "AddOcspResponse")
    public JAXBElement<UpdateSignatureInstructionType> createAddOcspResponse(
            UpdateSignatureInstructionType value) {
        return new JAXBElement<UpdateSignatureInstructionType>(_AddOcspResponse_QNAME,
                UpdateSignatureInstructionType.class, null, value);
    }

    @XmlElementDecl(namespace = "http://ais.dorvovex.ch/1.0/schema", name = "SignatureObjects")
    public JAXBElement<SignatureObjectsType> createSignatureObjects(SignatureObjectsType value) {
        return new JAXBElement<SignatureObjectsType>(_SignatureObjects_QNAME, SignatureObjectsType.class, null, value);
    }

    /**
     * The element name is lower-case detail with String content. It is a separate element from the
     * Detail class and is reached only through this overload.
     */
    @XmlElementDecl(namespace = "http://ais.dorvovex.ch/1.0/schema", name = "detail")
    public JAXBElement<String> createDetail(String value) {
        return new JAXBElement<String>(_Detail_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "http://ais.dorvovex.ch/1.0/schema", name = "MobileIDAPTransID")
    public JAXBElement<String> createMobileIDAPTransID(String value) {
        // MobileIDAPTransID and APTransID are distinct elements with separate QNames, even though
        // both carry a String.
        return new JAXBElement<String>(_MobileIDAPTransID_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "http://ais.dorvovex.ch/1.0/schema", name = "AddRevocationInformation")
    public JAXBElement<AddRevocationInformationType> createAddRevocationInformation(
            AddRevocationInformationType value) {
        return new JAXBElement<AddRevocationInformationType>(_AddRevocationInformation_QNAME,
                AddRevocationInformationType.class, null, value);
    }

    @XmlElementDecl(namespace = "http://ais.dorvovex.ch/1.0/schema", name = "CertificateRequest")
    public JAXBElement<CertificateRequestType> createCertificateRequest(CertificateRequestType value) {
        // Wrap a CertificateRequestType here when it must be marshalled as a document root, since
        // the class cannot stand alone as an element.
        return new JAXBElement<CertificateRequestType>(_CertificateRequest_QNAME, CertificateRequestType.class, null,
                value);
    }

    @XmlElementDecl(namespace = "http://ais.dorvovex.ch/1.0/schema", name = "APTransID")
    public JAXBElement<String> createAPTransID(String value) {
        return new JAXBElement<String>(_APTransID_QNAME, String.class, null, value);
    }
}
