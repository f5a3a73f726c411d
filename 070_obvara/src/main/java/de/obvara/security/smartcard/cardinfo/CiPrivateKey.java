package de.obvara.security.smartcard.cardinfo;

import de.obvara.tools.jaxb.IntegerAdapter;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
public class CiPrivateKey {

	/**
	 * Key that XmlIDREF attributes elsewhere in the document can point at.
	 */
	@XmlAttribute
	@XmlID
	private String id;

	@XmlAttribute
	@XmlIDREF
	private CiFile directory;

	/**
	 * Boxed and read through IntegerAdapter so that an absent attribute stays null.
	 */
	@XmlAttribute
	@XmlJavaTypeAdapter(IntegerAdapter.class)
	private Integer ref;

	/**
	 * The directory this key is located at.
	 * 
	 * @return The directory this key is located at.
	 */
	public CiFile getDirectory() {
		return directory;
	}

	/**
	 * The id of this key within the card.
	 * 
	 * @return The id of this key within the card.
	 */
	public String getId() {
		return id;
	}

	/**
	 * The reference number for this key.
	 * 
	 * @return The reference number for this key.
	 */
	public int getRef() {
		// Unboxing throws NullPointerException when the XML gave no ref.
		return ref;
	}

	public void setDirectory(CiFile value) {
		this.directory = value;
	}

	public void setId(String value) {
		this.id = value;
	}

	public void setRef(int value) {
		this.ref = value;
	}

}
