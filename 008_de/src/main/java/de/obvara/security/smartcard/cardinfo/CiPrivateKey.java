/*
 * Describes one private key on a card as bound by JAXB. It holds an id for references from
 * certificates, a directory path, a key reference number and free-form properties. The owning card
 * is set after unmarshalling when the element is a direct child of a card. getDirectory uses that
 * card to resolve the directory path in the card's file system.
 */
package de.obvara.security.smartcard.cardinfo;

import de.obvara.tools.jaxb.IntegerAdapter;
import de.obvara.tools.jaxb.PropertiesAdapter;

import java.util.Map;

import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
public class CiPrivateKey {
	/**
	 * Target of the privateKey references in CiCertificate.
	 */
	@XmlAttribute
	@XmlID
	private String id;

	@XmlAttribute(name = "directory")
	private String directoryName;

	/**
	 * Converted between the attribute text and Integer by IntegerAdapter.
	 */
	@XmlAttribute
	@XmlJavaTypeAdapter(IntegerAdapter.class)
	private Integer ref;

	@XmlTransient
	private CiCard card;

	@XmlElement(name = "properties")
	@XmlJavaTypeAdapter(PropertiesAdapter.class)
	private Map<String, String> properties;

	/**
	 * Only a CiCard parent sets the card, so getDirectory returns null unless setCard is called.
	 */
	public void afterUnmarshal(Unmarshaller unmarshaller, Object parent) {
		if (parent instanceof CiCard) {
			this.card = (CiCard) parent;
		}
	}

	public CiCard getCard() {
		return card;
	}

	/**
	 * Returns null when there is no card or file system, when the name is null, or when nothing
	 * matches.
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

	public Map<String, String> getProperties() {
		return properties;
	}

	public int getRef() {
		return ref;
	}

	public void setCard(CiCard card) {
		this.card = card;
	}

	public void setDirectoryName(String directoryName) {
		this.directoryName = directoryName;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setProperties(Map<String, String> properties) {
		this.properties = properties;
	}

	public void setRef(int value) {
		this.ref = value;
	}

}
