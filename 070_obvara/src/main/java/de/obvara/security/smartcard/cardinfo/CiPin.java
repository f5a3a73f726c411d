package de.obvara.security.smartcard.cardinfo;

import de.obvara.tools.jaxb.HexStringAdapter;
import de.obvara.tools.jaxb.IntegerAdapter;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * JAXB binds the fields directly, so setters are not called when unmarshalling, and each field
 * name is its XML attribute name unless one is given.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class CiPin {

	/**
	 * Key that XmlIDREF attributes such as "reset" point at; it must be unique among all ids in
	 * one card info document.
	 */
	@XmlAttribute
	@XmlID
	private String id;

	/**
	 * The attribute value must equal the id of a CiFile in the same document.
	 */
	@XmlAttribute
	@XmlIDREF
	private CiFile directory;

	/**
	 * Stored in XML as "reset"; the value is the id of another CiPin.
	 */
	@XmlAttribute(name = "reset")
	@XmlIDREF
	private CiPin resettedPin;

	@XmlAttribute
	private boolean retryCounterOnly = false;

	@XmlAttribute
	private boolean fixed = false;

	/**
	 * Stays -1 when the attribute is absent.
	 */
	@XmlAttribute
	private int transportLength = -1;

	@XmlAttribute
	private String transportLabel;

	@XmlAttribute
	@XmlJavaTypeAdapter(HexStringAdapter.class)
	private String transportValue;

	/**
	 * Boxed so that an absent attribute stays null.
	 */
	@XmlAttribute
	@XmlJavaTypeAdapter(IntegerAdapter.class)
	private Integer ref;

	@XmlElement
	private CiCodec codec;

	/**
	 * The codec used for this PIN.
	 * 
	 * @return The codec
	 */
	public CiCodec getCodec() {
		return codec;
	}

	/**
	 * The directory this PIN is located at.
	 * 
	 * @return The directory this PIN is located at.
	 */
	public CiFile getDirectory() {
		return directory;
	}

	/**
	 * The id of this PIN within the card.
	 * 
	 * @return The id of this PIN within the card.
	 */
	public String getId() {
		return id;
	}

	/**
	 * The reference number for this PIN.
	 * 
	 * @return The reference number for this PIN.
	 */
	public int getRef() {
		// Unboxing throws NullPointerException when the XML gave no ref.
		return ref;
	}

	/**
	 * A reference to the PIN this PIN can be used to reset.
	 * 
	 * @return A reference to the PIN this PIN can be used to reset.
	 */
	public CiPin getResettedPin() {
		return resettedPin;
	}

	/**
	 * A localized text indicating the transport pin to the user.
	 * 
	 * @return A localized text indicating the transport pin to the user.
	 */
	public String getTransportLabel() {
		return transportLabel;
	}

	/**
	 * The length of the transport pin. -1 if unknown
	 * 
	 * @return The length of the transport pin. -1 if unknown
	 */
	public int getTransportLength() {
		return transportLength;
	}

	/**
	 * The same as {@link #getTransportLabel()}, but as hex encoded string.
	 * 
	 * @return The same as {@link #getTransportLabel()}, but as hex encoded
	 *         string.
	 * @see #getTransportLabel()
	 */
	public String getTransportValue() {
		return transportValue;
	}

	/**
	 * Is this PIN a fixed PIN?
	 * 
	 * @return Is this PIN a fixed PIN?
	 */
	public boolean isFixed() {
		return fixed;
	}

	/**
	 * Is this PIN only a retry counter? The number known by the user remains
	 * the same, only the readable number of retries decrements.
	 * 
	 * @return Is this PIN only a retry counter?
	 */
	public boolean isRetryCounterOnly() {
		return retryCounterOnly;
	}

	public void setCodec(CiCodec value) {
		codec = value;
	}

	public void setDirectory(CiFile value) {
		this.directory = value;
	}

	public void setFixed(boolean value) {
		this.fixed = value;
	}

	public void setId(String value) {
		this.id = value;
	}

	public void setRef(int value) {
		this.ref = value;
	}

	public void setResettedPin(CiPin value) {
		resettedPin = value;
	}

	public void setRetryCounterOnly(boolean value) {
		this.retryCounterOnly = value;
	}

	public void setTransportLabel(String value) {
		this.transportLabel = value;
	}

	public void setTransportLength(int value) {
		this.transportLength = value;
	}

	public void setTransportValue(String value) {
		this.transportValue = value;
	}

}
