/*
 * JAXB base of DSS requests: optional inputs and input documents as elements, with RequestID and
 * Profile as attributes. XmlSeeAlso pulls SignRequest into any JAXB context built from this class,
 * so a subclass instance marshals as its own root element.
 */
package oasis.names.tc.dss._1_0.core.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

/**
 * dss:RequestBaseType: optional inputs, input documents, RequestID and Profile.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RequestBaseType", propOrder = { "optionalInputs", "inputDocuments" })
@XmlSeeAlso({ SignRequest.class })
public class RequestBaseType {

	// Its AnyType content is read laxly, so known elements such as ClaimedIdentity come back as
	// objects and others as DOM elements. It is written before InputDocuments, following
	// propOrder.
	@XmlElement(name = "OptionalInputs")
	protected AnyType optionalInputs;

	@XmlElement(name = "InputDocuments")
	protected InputDocuments inputDocuments;

	// Both attributes are optional and stay null when absent.
	@XmlAttribute(name = "RequestID")
	protected String requestID;

	// Profile holds a URI as plain text; JAXB does not check its syntax.
	@XmlAttribute(name = "Profile")
	@XmlSchemaType(name = "anyURI")
	protected String profile;

	public InputDocuments getInputDocuments() {
		return inputDocuments;
	}

	public AnyType getOptionalInputs() {
		return optionalInputs;
	}

	public String getProfile() {
		return profile;
	}

	public String getRequestID() {
		return requestID;
	}

	public void setInputDocuments(InputDocuments value) {
		this.inputDocuments = value;
	}

	public void setOptionalInputs(AnyType value) {
		this.optionalInputs = value;
	}

	public void setProfile(String value) {
		this.profile = value;
	}

	public void setRequestID(String value) {
		this.requestID = value;
	}
}
