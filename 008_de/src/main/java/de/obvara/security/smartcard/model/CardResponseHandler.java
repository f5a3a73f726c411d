package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardStatusCodeException;

import java.util.HashMap;
import java.util.Map;

/**
 * Default implementation of the response mapper.
 * <p>
 * {@link CardResponseMap}s are registered with a {@link CardResponseHandler}.
 * 
 */
public class CardResponseHandler {
	private Map<String, CardResponseMap> responseMaps = new HashMap<String, CardResponseMap>();

	public CardResponseHandler() {
		super();
	}

	/**
	 * Add a {@link CardResponseMap} to this handler.
	 * 
	 * @param ins
	 * @param sw1
	 * @param sw2
	 * @param exceptionClass
	 * @param extraInfo
	 */
	public void addResponseMap(String ins, String sw1, String sw2,
			Class<? extends CardStatusCodeException> exceptionClass,
			String extraInfo) {
		// Keys are lower-cased on both store and lookup, so "6A" and "6a" match. Registering the
		// same key again replaces the earlier map.
		String key = "" + ins + "-" + sw1 + "-" + sw2; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		key = key.toLowerCase();
		responseMaps.put(key, CardResponseMap.create(ins, sw1, sw2,
				exceptionClass, extraInfo));
	}

	/**
	 * Perform error checking for a response.
	 * 
	 * @param apdu
	 * @param response
	 * @throws CardApplicationException
	 *             The mapped error exception
	 */
	public void checkResponse(RequestAPDU apdu, ResponseAPDU response)
			throws CardApplicationException {
		// Without a request the instruction is matched as 0, for example "0-6a-82".
		int ins = (apdu == null) ? 0 : apdu.getIns();
		// The most specific key wins. For INS 20 and SW 63 C2 the keys tried are "20-63-c2",
		// "20-63-c*", "20-63-*", "*-63-c2", "*-63-c*", "*-63-*" and finally "*-*-*". If nothing
		// matches, the response passes unchecked.
		CardResponseMap map = lookupResponseMap("" + hex(ins) + "-" //$NON-NLS-1$ //$NON-NLS-2$
				+ hex(response.getSw1()) + "-" + hex(response.getSw2())); //$NON-NLS-1$
		// Generic wildcard matchings....
		if (map == null) {
			map = lookupResponseMap("" + hex(ins) + "-" + hex(response.getSw1()) + "-" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ hex(response.getSw2() >> 4) + "*"); //$NON-NLS-1$
		}
		if (map == null) {
			map = lookupResponseMap("" + hex(ins) + "-" + hex(response.getSw1()) + "-" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ "*"); //$NON-NLS-1$
		}
		if (map == null) {
			map = lookupResponseMap("*-" + hex(response.getSw1()) + "-" //$NON-NLS-1$ //$NON-NLS-2$
					+ hex(response.getSw2())); 
		}
		if (map == null) {
			map = lookupResponseMap("*-" + hex(response.getSw1()) + "-" //$NON-NLS-1$ //$NON-NLS-2$
					+ hex(response.getSw2() >> 4) + "*"); //$NON-NLS-1$
		}
		if (map == null) {
			map = lookupResponseMap("*-" + hex(response.getSw1()) + "-" //$NON-NLS-1$ //$NON-NLS-2$
					+ "*"); //$NON-NLS-1$
		}
		if (map == null) {
			map = lookupResponseMap("*-*-*"); //$NON-NLS-1$
		}
		if (map != null) {
			map.checkResponse(apdu, response);
		}
	}

	/**
	 * There are no leading zeros, so 0x00 becomes "0" and 0x0A becomes "a". Registered keys must
	 * use this form.
	 */
	protected String hex(int value) {
		return Integer.toHexString(value);
	}

	protected CardResponseMap lookupResponseMap(String key) {
		return (CardResponseMap) responseMaps.get(key.toLowerCase());
	}

}
