/*
 * Describes one card application as read from XML by JAXB through its fields. It links by ID to
 * certificates and PINs declared elsewhere in the document. It also names a directory that is
 * resolved only on request against the owning card's file system. The owning card is not in the
 * XML: afterUnmarshal fills it in when the application element sits directly inside a card
 * element, or setCard sets it. getDirectory depends on that link and returns null until it exists.
 */
package de.obvara.security.smartcard.cardinfo;

import java.util.List;

import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlTransient;

@XmlAccessorType(XmlAccessType.FIELD)
public class CiApplication {
	@XmlTransient
	private CiCard card;

	@XmlElementWrapper(name = "certificates")
	@XmlElement(name = "certificate")
	@XmlIDREF
	private List<CiCertificate> certificates;

	@XmlElementWrapper(name = "pins")
	@XmlElement(name = "pin")
	@XmlIDREF
	private List<CiPin> pins;

	/**
	 * A slash-separated id path, as taken by CiFileSystem.lookupFile.
	 */
	@XmlAttribute(name = "directory")
	private String directoryName;

	@XmlAttribute
	@XmlID
	private String id;

	@XmlElement(name = "implementation")
	private Object implementation;

	@XmlAttribute(name = "factory")
	private String cardApplicationFactory;

	/**
	 * JAXB calls this once the element is read, passing the enclosing object; a parent of any
	 * other type leaves card unchanged.
	 */
	public void afterUnmarshal(Unmarshaller unmarshaller, Object parent) {
		if (parent instanceof CiCard) {
			this.card = (CiCard) parent;
		}
	}

	public CiCard getCard() {
		return card;
	}

	public String getCardApplicationFactory() {
		return cardApplicationFactory;
	}

	public List<CiCertificate> getCertificates() {
		return certificates;
	}

	/**
	 * Returns null when there is no card, when the card has no file system, when the directory
	 * name is null, or when no file matches the path.
	 */
	public CiFile getDirectory() {
		if (getCard() == null) {
			return null;
		}
		if (getCard().getFileSystem() == null) {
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

	public Object getImplementation() {
		return implementation;
	}

	public List<CiPin> getPins() {
		return pins;
	}

	public void setCard(CiCard card) {
		this.card = card;
	}

	public void setCardApplicationFactory(String cardApplicationFactory) {
		this.cardApplicationFactory = cardApplicationFactory;
	}

	public void setCertificates(List<CiCertificate> certificates) {
		this.certificates = certificates;
	}

	public void setDirectoryName(String directoryName) {
		this.directoryName = directoryName;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setImplementation(Object implementation) {
		this.implementation = implementation;
	}

	public void setPins(List<CiPin> pins) {
		this.pins = pins;
	}

}
