package stubs.pks;

import de.renvetro.pks.freischaltung.FreischaltungService;

/**
 * The stand-in PKS card activation service: activates a card of the {@link PksCards} register.
 */
public class PksFreischaltungService implements FreischaltungService {

	private final PksCards cards;

	public PksFreischaltungService(PksCards cards) {
		this.cards = cards;
	}

	@Override
	public String freischalten(String kartenNummer, String telepasswort) {
		return PksCards.toXml(cards.activate(kartenNummer, telepasswort));
	}
}
