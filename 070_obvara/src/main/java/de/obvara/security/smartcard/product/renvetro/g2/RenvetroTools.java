/*
 * Holds helpers for this card product: a check that flags certain card-holder certificates by
 * their issuer name, and a loader for the card description resource that ships beside this class.
 */
package de.obvara.security.smartcard.product.renvetro.g2;

import de.obvara.security.smartcard.cardinfo.CiCard;
import de.obvara.security.smartcard.cardinfo.CiTools;
import de.obvara.security.smartcard.model.CardHolderCertificate;

import java.io.IOException;

import javax.security.auth.x500.X500Principal;

public class RenvetroTools {
	
	/**
	 * Returns true only when the issuer's distinguished name, lowercased, contains one of two
	 * fixed substrings; a null certificate or null issuer gives false.
	 */
	public static boolean isPlaceholderCertificate(CardHolderCertificate cert) {
		if (cert == null) {
			return false;
		}
		X500Principal issuer = cert.getIssuerX500Principal();
		if (issuer != null) {
			String s = issuer.getName().toLowerCase();
			return (s.indexOf("tks ca") >= 0) || (s.indexOf("nks ca") >= 0);
		}
		return false;
	}
	
	/**
	 * Reads the card description from a classpath resource resolved against this class.
	 */
	static public CiCard loadCardInfo() throws IOException {
		return CiTools.getCiCard(RenvetroTools.class, "/de/obvara/security/smartcard/product/renvetro/card.xml");
	}

	/**
	 * Only loads the card description and prints any IOException; the loaded result is discarded.
	 */
	public static void main(String[] args) {
		try {
			loadCardInfo();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
