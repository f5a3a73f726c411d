package de.obvara.security.smartcard.cardinfo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * JAXB fills the fields directly: aid from an attribute, tokenInfo from a nested element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class CiPkcs15Application {

	/**
	 * Kept as the hex text from the XML; no conversion to bytes happens here.
	 */
	@XmlAttribute
	private String aid;

	@XmlElement
	private CiPkcs15TokenInfo tokenInfo;

	/**
	 * The binary AID of the PKCS#15 application as hex string.
	 * 
	 * @return The binary AID of the application
	 */
	public String getAid() {
		return aid;
	}

	/**
	 * The token info
	 * 
	 * @return The token info
	 */
	public CiPkcs15TokenInfo getTokenInfo() {
		return tokenInfo;
	}

	public void setAid(String value) {
		this.aid = value;
	}

	public void setTokenInfo(CiPkcs15TokenInfo value) {
		this.tokenInfo = value;
	}

}
