/*
 * Describes one PIN of a card description, bound to XML through JAXB field access, with plain
 * getters and setters for its attributes. After unmarshalling, the afterUnmarshal callback links
 * the PIN to its enclosing card, and getDirectory then resolves the directory attribute through
 * that card's file system. The reset attribute refers to another PIN by its id, so the referenced
 * PIN must carry a matching id within the same document.
 */
package de.obvara.security.smartcard.cardinfo;

import de.obvara.tools.jaxb.HexStringAdapter;
import de.obvara.tools.jaxb.IntegerAdapter;
import de.obvara.tools.jaxb.PropertiesAdapter;

import java.util.Map;

import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * The info part of a PIN object on the smartcard.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class CiPin {

	/**
	 * Serves as the XML identifier that the reset attributes of other PINs point to.
	 */
	@XmlAttribute
	@XmlID
	private String id;

	@XmlAttribute(name = "directory")
	private String directoryName;

	/**
	 * JAXB resolves this from an id value in the XML to the CiPin object that declares that id.
	 */
	@XmlAttribute(name = "reset")
	@XmlIDREF
	private CiPin resettedPin;

	/**
	 * Not read from XML; it is set by afterUnmarshal or setCard.
	 */
	@XmlTransient
	private CiCard card;

	@XmlAttribute
	private boolean retryCounterOnly = false;

	/**
	 * Stays -1 unless the XML or setChatId supplies a value.
	 */
	@XmlAttribute
	private int chatId = -1;

	@XmlElement(name = "properties")
	@XmlJavaTypeAdapter(PropertiesAdapter.class)
	private Map<String, String> properties;

	@XmlAttribute
	private boolean fixed = false;

	/**
	 * Initial length of the PIN.
	 */
	@XmlAttribute
	private int transportLength = -1;

	@XmlAttribute
	private String transportLabel;

	@XmlAttribute
	@XmlJavaTypeAdapter(HexStringAdapter.class)
	private String transportValue;

	@XmlAttribute
	@XmlJavaTypeAdapter(IntegerAdapter.class)
	private Integer ref;

	@XmlElement
	private CiCodec codec;

	/**
	 * JAXB calls this after filling the fields; the card is linked only when the parent element is
	 * a CiCard, otherwise the field keeps its earlier value.
	 */
	public void afterUnmarshal(Unmarshaller unmarshaller, Object parent) {
		if (parent instanceof CiCard) {
			card = (CiCard) parent;
		}
	}

	public CiCard getCard() {
		return card;
	}

	public int getChatId() {
		return chatId;
	}

	public CiCodec getCodec() {
		return codec;
	}

	/**
	 * Returns null when no card or no file system is linked; otherwise the file system looks up
	 * the file named by directoryName.
	 */
	public CiFile getDirectory() {
		if (getCard() == null || getCard().getFileSystem() == null) {
			return null;
		}
		return getCard().getFileSystem().lookupFile(getDirectoryName());
	}

	public String getDirectoryName() {
		return directoryName;
	}

	public String getId() {
		return id;
	}

	public Map<String, String> getProperties() {
		return properties;
	}

	public int getRef() {
		return ref;
	}

	public CiPin getResettedPin() {
		return resettedPin;
	}

	public String getTransportLabel() {
		return transportLabel;
	}

	public int getTransportLength() {
		return transportLength;
	}

	public String getTransportValue() {
		return transportValue;
	}

	public boolean isFixed() {
		return fixed;
	}

	public boolean isRetryCounterOnly() {
		return retryCounterOnly;
	}

	public void setCard(CiCard card) {
		this.card = card;
	}

	public void setChatId(int chatID) {
		this.chatId = chatID;
	}

	public void setCodec(CiCodec codec) {
		this.codec = codec;
	}

	public void setDirectoryName(String directoryName) {
		this.directoryName = directoryName;
	}

	public void setFixed(boolean fixed) {
		this.fixed = fixed;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setProperties(Map<String, String> properties) {
		this.properties = properties;
	}

	public void setRef(int ref) {
		this.ref = ref;
	}

	public void setResettedPin(CiPin resettedPin) {
		this.resettedPin = resettedPin;
	}

	public void setRetryCounterOnly(boolean retryCounterOnly) {
		this.retryCounterOnly = retryCounterOnly;
	}

	public void setTransportLabel(String tranportLabel) {
		this.transportLabel = tranportLabel;
	}

	public void setTransportLength(int transportSize) {
		this.transportLength = transportSize;
	}

	public void setTransportValue(String transportValue) {
		this.transportValue = transportValue;
	}

}
