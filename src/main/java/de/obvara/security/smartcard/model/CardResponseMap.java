/*
 * Pairs an instruction and two status word bytes, kept as strings, with an exception class.
 * checkResponse turns that mapping into an exception built by reflection and throws it. Here ins,
 * sw1 and sw2 are read only by toString.
 */
package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardStatusCodeException;

import java.lang.reflect.Constructor;

/**
 * Maps a status word (per instruction) to the exception thrown for it; a null exception class
 * lets the response pass.
 */
public class CardResponseMap {

	static public CardResponseMap create(String ins, String sw1, String sw2,
			Class<? extends CardStatusCodeException> exceptionClass, String extraInfo) {
		return new CardResponseMap(ins, sw1, sw2, exceptionClass, extraInfo);
	}

	private final String ins;

	private final String sw1;

	private final String sw2;

	/**
	 * Null means the mapped status is accepted.
	 */
	private final Class<? extends CardStatusCodeException> exceptionClass;

	private final String extraInfo;

	protected CardResponseMap(String ins, String sw1, String sw2,
			Class<? extends CardStatusCodeException> exceptionClass, String extraInfo) {
		super();
		this.ins = ins;
		this.sw1 = sw1;
		this.sw2 = sw2;
		this.exceptionClass = exceptionClass;
		this.extraInfo = extraInfo;
	}

	/**
	 * Throw the mapped exception (with SW1, SW2 and the extra info).
	 */
	public void checkResponse(RequestAPDU apdu, ResponseAPDU response)
			throws CardApplicationException {
		// With no exception class the response passes and nothing is thrown.
		if (exceptionClass == null) {
			return;
		}
		CardStatusCodeException exception;
		// Constructors are tried in order: (int sw1, int sw2, String extraInfo), then (int, int)
		// without the extra info. If neither works, a plain CardStatusCodeException with SW1, SW2
		// and the extra info is used, so a non-null class always ends in a throw.
		try {
			Constructor<? extends CardStatusCodeException> c = exceptionClass.getConstructor(
					int.class, int.class, String.class);
			exception = c.newInstance(response.getSw1(), response.getSw2(), extraInfo);
		} catch (NoSuchMethodException e) {
			try {
				exception = exceptionClass.getConstructor(int.class, int.class).newInstance(
						response.getSw1(), response.getSw2());
			} catch (ReflectiveOperationException e2) {
				exception = new CardStatusCodeException(response.getSw1(), response.getSw2(),
						extraInfo);
			}
		} catch (ReflectiveOperationException e) {
			exception = new CardStatusCodeException(response.getSw1(), response.getSw2(),
					extraInfo);
		}
		throw exception;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	@Override
	public String toString() {
		// With ins 20, sw1 63 and sw2 C0 this gives "20-63-C0 -> " followed by the class's simple
		// name, or "ok" when the class is null.
		return ins + "-" + sw1 + "-" + sw2 + " -> "
				+ (exceptionClass == null ? "ok" : exceptionClass.getSimpleName());
	}

}
