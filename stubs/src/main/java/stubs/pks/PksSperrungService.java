package stubs.pks;

import de.renvetro.pks.sperrung.SperrungService;

/**
 * The stand-in PKS blocking service: revokes the certificate of a card of the {@link PksCards}
 * register.
 */
public class PksSperrungService implements SperrungService {

	private final PksCards cards;

	public PksSperrungService(PksCards cards) {
		this.cards = cards;
	}

	@Override
	public String sperren(String referenznummer, String telepasswort) {
		return PksCards.toXml(cards.revoke(referenznummer, telepasswort));
	}
}
