package de.obvara.tools.currency;

import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

/**
 * ISO 4217 currency codes: maps the numeric code to the alphabetic one, using the currencies
 * the Java platform knows.
 */
public class Iso4217 {

	static private Map<Integer, String> alphabeticByNumeric;

	static private synchronized Map<Integer, String> getAlphabeticByNumeric() {
		if (alphabeticByNumeric == null) {
			Map<Integer, String> map = new HashMap<>();
			for (Currency currency : Currency.getAvailableCurrencies()) {
				int numeric = currency.getNumericCode();
				// several historic codes may share a number; the first one wins
				if (numeric > 0 && !map.containsKey(numeric)) {
					map.put(numeric, currency.getCurrencyCode());
				}
			}
			alphabeticByNumeric = map;
		}
		return alphabeticByNumeric;
	}

	/**
	 * The alphabetic code for a numeric code, for example 978 gives "EUR". A number no currency
	 * has is returned as its three digit string ("999" stays "999").
	 */
	static public String Numeric2Alphabetic(int numeric) {
		String alphabetic = getAlphabeticByNumeric().get(numeric);
		if (alphabetic != null) {
			return alphabetic;
		}
		return String.format("%03d", numeric);
	}

	private Iso4217() {
	}
}
