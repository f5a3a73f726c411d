package stubs.pks;

import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import de.renvetro.pks.SperrungErgebnis;

/**
 * The card register of the PKS stand-in: cards known by card number and reference number, each with
 * its telepassword, and their state (issued, activated, revoked). Answers are SperrungErgebnis
 * documents as the PKS sends them; the result codes are those of
 * {@code de.obvara.stage.security.certificate.renvetro.CRenvetroClient}.
 */
public class PksCards {

	static public final int RC_OK = 0;
	static public final int RC_INVALID_PASSWORD_OR_CARDNO = -2;
	static public final int RC_ALREADY_REVOKED = -4;
	static public final int RC_ILLEGAL_DATA = -5;
	static public final int RC_ALREADY_ACTIVATED = -8;

	/**
	 * A card of the register.
	 */
	static public class Card {

		private final String cardNumber;
		private final String referenceNumber;
		private final String telepassword;
		private String ocspUrl;
		private String certificateId;
		private boolean activated;
		private boolean revoked;

		public Card(String cardNumber, String referenceNumber, String telepassword) {
			this.cardNumber = cardNumber;
			this.referenceNumber = referenceNumber == null ? cardNumber : referenceNumber;
			this.telepassword = telepassword;
		}

		public String getCardNumber() {
			return cardNumber;
		}

		public String getReferenceNumber() {
			return referenceNumber;
		}

		public boolean isActivated() {
			return activated;
		}

		public boolean isRevoked() {
			return revoked;
		}

		/**
		 * The OCSP responder and the URL-encoded base64 OCSP CertID the PKS names in a successful
		 * activation, so that the client can ask for the certificate's state.
		 */
		public void setCertificateState(String ocspUrl, String certificateId) {
			this.ocspUrl = ocspUrl;
			this.certificateId = certificateId;
		}
	}

	private final Map<String, Card> cardsByNumber = new LinkedHashMap<>();

	private final Map<String, Card> cardsByReference = new LinkedHashMap<>();

	public synchronized Card addCard(String cardNumber, String referenceNumber, String telepassword) {
		Card card = new Card(cardNumber, referenceNumber, telepassword);
		cardsByNumber.put(card.getCardNumber(), card);
		cardsByReference.put(card.getReferenceNumber(), card);
		return card;
	}

	public synchronized Card getCard(String cardNumber) {
		return cardsByNumber.get(cardNumber);
	}

	/**
	 * Activates the card's certificate if the card number and telepassword match and the card is
	 * neither activated nor revoked.
	 */
	public synchronized SperrungErgebnis activate(String cardNumber, String telepassword) {
		if (cardNumber == null || telepassword == null) {
			return result(RC_ILLEGAL_DATA, "card number and telepassword are required", null);
		}
		Card card = cardsByNumber.get(cardNumber);
		if (card == null || !card.telepassword.equals(telepassword)) {
			return result(RC_INVALID_PASSWORD_OR_CARDNO, "invalid card number or telepassword", null);
		}
		if (card.revoked) {
			return result(RC_ALREADY_REVOKED, "the certificate is revoked", card);
		}
		if (card.activated) {
			return result(RC_ALREADY_ACTIVATED, "the certificate is already activated", card);
		}
		card.activated = true;
		return result(RC_OK, "the certificate is activated", card);
	}

	/**
	 * Revokes the certificate of the card with this reference number if the telepassword matches and
	 * it is not revoked yet; a card that was never activated can be revoked too.
	 */
	public synchronized SperrungErgebnis revoke(String referenceNumber, String telepassword) {
		if (referenceNumber == null || telepassword == null) {
			return result(RC_ILLEGAL_DATA, "reference number and telepassword are required", null);
		}
		Card card = cardsByReference.get(referenceNumber);
		if (card == null || !card.telepassword.equals(telepassword)) {
			return result(RC_INVALID_PASSWORD_OR_CARDNO, "invalid reference number or telepassword", null);
		}
		if (card.revoked) {
			return result(RC_ALREADY_REVOKED, "the certificate is already revoked", card);
		}
		card.revoked = true;
		return result(RC_OK, "the certificate is revoked", card);
	}

	protected SperrungErgebnis result(int code, String message, Card card) {
		SperrungErgebnis result = new SperrungErgebnis();
		result.setCode(code);
		result.setMessage(message);
		if (card != null) {
			result.setOcspUrl(card.ocspUrl);
			result.setCertificateId(card.certificateId);
		}
		return result;
	}

	/**
	 * The XML form in which the PKS services return a SperrungErgebnis.
	 */
	static public String toXml(SperrungErgebnis result) {
		try {
			Marshaller marshaller = JAXBContext.newInstance(SperrungErgebnis.class).createMarshaller();
			StringWriter writer = new StringWriter();
			marshaller.marshal(result, writer);
			return writer.toString();
		} catch (JAXBException e) {
			throw new IllegalStateException("cannot write SperrungErgebnis", e);
		}
	}
}
