package de.obvara.security.smartcard.cardinfo;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * How a card description recognises its card: a list of ATR patterns, one match is enough.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class CiIdentification {

	@XmlElement(name = "atr")
	private List<CiAtr> atr;

	public List<CiAtr> getAtr() {
		if (atr == null) {
			atr = new ArrayList<CiAtr>();
		}
		return atr;
	}

}
