/*
 * Holds the decoded fields of an OCSP response: version, responder, production time, the
 * individual responses and response-level extensions. The responses sit inside the nested
 * Responses wrapper, which adds one Responses element around the repeated SingleResponse elements.
 * Both extension lists, here and in each SingleResponseType, reuse ExtensionsType.
 */
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * vr:OCSPContentType: the decoded content of an OCSP response.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OCSPContentType", propOrder = { "version", "responderID", "producedAt", "responses", "responseExtensions" })
public class OCSPContentType {

	// BigInteger places no size limit on the version number read from XML. The field stays null
	// when the element is absent.
	@XmlElement(name = "Version")
	protected BigInteger version;

	// The responder is kept as a plain string, with no structure for a name or key hash.
	@XmlElement(name = "ResponderID")
	protected String responderID;

	// The timestamp keeps the lexical XML date-time fields, including any timezone, as they were
	// parsed.
	@XmlElement(name = "ProducedAt")
	protected XMLGregorianCalendar producedAt;

	// Points to the wrapper object rather than a list directly. A null value therefore means no
	// Responses element at all, while an empty wrapper writes an empty one.
	@XmlElement(name = "Responses")
	protected OCSPContentType.Responses responses;

	@XmlElement(name = "ResponseExtensions")
	protected ExtensionsType responseExtensions;

	public XMLGregorianCalendar getProducedAt() {
		return producedAt;
	}

	public void setProducedAt(XMLGregorianCalendar value) {
		this.producedAt = value;
	}

	public String getResponderID() {
		return responderID;
	}

	public void setResponderID(String value) {
		this.responderID = value;
	}

	public ExtensionsType getResponseExtensions() {
		return responseExtensions;
	}

	public void setResponseExtensions(ExtensionsType value) {
		this.responseExtensions = value;
	}

	public OCSPContentType.Responses getResponses() {
		return responses;
	}

	public void setResponses(OCSPContentType.Responses value) {
		this.responses = value;
	}

	public BigInteger getVersion() {
		return version;
	}

	public void setVersion(BigInteger value) {
		this.version = value;
	}

	/**
	 * The single responses.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "singleResponse" })
	public static class Responses {

		// Gives an anonymous local type (name "") for the wrapper, so it has no global schema type
		// of its own.
		@XmlElement(name = "SingleResponse")
		protected List<SingleResponseType> singleResponse;

		// Creates the list on first access and returns it live. Callers append SingleResponseType
		// entries through it, since there is no setter.
		public List<SingleResponseType> getSingleResponse() {
			if (singleResponse == null) {
				singleResponse = new ArrayList<>();
			}
			return singleResponse;
		}
	}
}
