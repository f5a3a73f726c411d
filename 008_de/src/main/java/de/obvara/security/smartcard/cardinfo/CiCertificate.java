/*
 * Holds the description of one certificate on a card as bound by JAXB: the file that holds it, its
 * usage, the private key and PIN that go with it, and the CA and attribute certificates linked to
 * it. Those links are XML ID references, so the referenced objects must carry matching @XmlID
 * values in the same document. The owning card is set after unmarshalling when the element is a
 * direct child of a card. getFile uses that card to find the certificate's file in the card's file
 * system.
 */
package de.obvara.security.smartcard.cardinfo;

import de.obvara.tools.jaxb.PropertiesAdapter;

import java.util.List;
import java.util.Map;

import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
public class CiCertificate {
	public static String TYPE_CH = "ch"; //$NON-NLS-1$

	public static String TYPE_CA = "ca"; //$NON-NLS-1$

	public static String TYPE_ATTR = "attr"; //$NON-NLS-1$

	/**
	 * Serves both as the target of ID references from other elements and as the fallback file path
	 * in getFile.
	 */
	@XmlAttribute
	@XmlID
	private String id;

	@XmlAttribute(name = "file")
	private String fileName;

	@XmlAttribute
	private String usage;

	/**
	 * The XML attribute holds the id of a CiPrivateKey, which JAXB resolves to that object; the
	 * pin attribute below works the same way for CiPin.
	 */
	@XmlAttribute
	@XmlIDREF
	private CiPrivateKey privateKey;

	/**
	 * Read and written through PropertiesAdapter, which maps between the XML element and this map.
	 */
	@XmlElement(name = "properties")
	@XmlJavaTypeAdapter(PropertiesAdapter.class)
	private Map<String, String> properties;

	@XmlAttribute
	@XmlIDREF
	private CiPin pin;

	/**
	 * Both wrappers use the element name certificate, and each entry is the id of another
	 * CiCertificate resolved to that object.
	 */
	@XmlElementWrapper(name = "caCertificates")
	@XmlElement(name = "certificate")
	@XmlIDREF
	private List<CiCertificate> caCertificates;

	@XmlElementWrapper(name = "attributeCertificates")
	@XmlElement(name = "certificate")
	@XmlIDREF
	private List<CiCertificate> attributeCertificates;

	@XmlTransient
	private CiCard card;

	/**
	 * Only a CiCard parent sets the card; otherwise card keeps its value and getFile returns null.
	 */
	public void afterUnmarshal(Unmarshaller unmarshaller, Object parent) {
		if (parent instanceof CiCard) {
			this.card = (CiCard) parent;
		}
	}

	public List<CiCertificate> getAttributeCertificates() {
		return attributeCertificates;
	}

	public List<CiCertificate> getCaCertificates() {
		return caCertificates;
	}

	public CiCard getCard() {
		return card;
	}

	/**
	 * Uses fileName as the path when it is set and the id otherwise; for example, id "c1" with no
	 * file attribute looks up the path "c1". Returns null when the card or its file system is
	 * missing or when nothing matches.
	 */
	public CiFile getFile() {
		if (getCard() == null) {
			return null;
		}
		if (getCard().getFileSystem() == null) {
			return null;
		}
		if (getFileName() == null) {
			return getCard().getFileSystem().lookupFile(getId());
		}
		return getCard().getFileSystem().lookupFile(getFileName());
	}

	public String getFileName() {
		return fileName;
	}

	public String getId() {
		return id;
	}

	public CiPin getPin() {
		return pin;
	}

	public CiPrivateKey getPrivateKey() {
		return privateKey;
	}

	public Map<String, String> getProperties() {
		return properties;
	}

	public String getUsage() {
		return usage;
	}

	public void setAttributeCertificates(List<CiCertificate> attributeCertificates) {
		this.attributeCertificates = attributeCertificates;
	}

	public void setCaCertificates(List<CiCertificate> caCertificates) {
		this.caCertificates = caCertificates;
	}

	public void setCard(CiCard card) {
		this.card = card;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setPin(CiPin pin) {
		this.pin = pin;
	}

	public void setPrivateKey(CiPrivateKey privateKey) {
		this.privateKey = privateKey;
	}

	public void setProperties(Map<String, String> properties) {
		this.properties = properties;
	}

	public void setUsage(String usage) {
		this.usage = usage;
	}

}
