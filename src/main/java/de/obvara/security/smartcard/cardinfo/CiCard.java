package de.obvara.security.smartcard.cardinfo;

import de.obvara.tools.jaxb.PropertiesAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * The root of a card description (card.xml, JAXB): the product, how to recognise the card
 * (ATR), its file system, private keys, PINs, certificates and the card applications with
 * their factory classes.
 */
@XmlRootElement(name = "card")
@XmlAccessorType(XmlAccessType.FIELD)
public class CiCard {

	/**
	 * Marks a card description that could not be read.
	 */
	static public final CiCard FAILED = new CiCard();

	@XmlAttribute
	private String id;

	@XmlAttribute
	private String name;

	@XmlAttribute
	private String issuer;

	@XmlElement
	private CiIdentification identification;

	@XmlElement(name = "properties")
	@XmlJavaTypeAdapter(PropertiesAdapter.class)
	private Map<String, String> properties;

	/**
	 * The &lt;operatingSystem&gt; element, kept as DOM element for the configuration of the
	 * operating system object.
	 */
	@XmlElement(name = "operatingSystem")
	private Object operatingSystemElement;

	/**
	 * The &lt;product class="..."&gt; element, kept as DOM element.
	 */
	@XmlElement(name = "product")
	private Object productElement;

	@XmlElement
	private CiFileSystem fileSystem;

	@XmlElementWrapper(name = "privateKeys")
	@XmlElement(name = "privateKey")
	private List<CiPrivateKey> privateKeys;

	@XmlElementWrapper(name = "pins")
	@XmlElement(name = "pin")
	private List<CiPin> pins;

	@XmlElementWrapper(name = "certificates")
	@XmlElement(name = "certificate")
	private List<CiCertificate> certificates;

	@XmlElementWrapper(name = "applications")
	@XmlElement(name = "application")
	private List<CiApplication> applications;

	@XmlElementWrapper(name = "pkcs15Applications")
	@XmlElement(name = "pkcs15Application")
	private List<CiPkcs15Application> pkcs15Applications;

	private static <T> List<T> list(List<T> list) {
		return list == null ? new ArrayList<T>() : list;
	}

	public List<CiApplication> getApplications() {
		return list(applications);
	}

	public List<CiCertificate> getCertificates() {
		return list(certificates);
	}

	public CiFileSystem getFileSystem() {
		return fileSystem;
	}

	public String getId() {
		return id;
	}

	public CiIdentification getIdentification() {
		return identification;
	}

	public String getIssuer() {
		return issuer;
	}

	public String getName() {
		return name;
	}

	public Object getOperatingSystemElement() {
		return operatingSystemElement;
	}

	public List<CiPin> getPins() {
		return list(pins);
	}

	public List<CiPkcs15Application> getPkcs15Applications() {
		return list(pkcs15Applications);
	}

	public List<CiPrivateKey> getPrivateKeys() {
		return list(privateKeys);
	}

	public Object getProductElement() {
		return productElement;
	}

	public Map<String, String> getProperties() {
		return properties;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}

	public void setName(String name) {
		this.name = name;
	}

}
