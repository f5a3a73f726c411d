package de.obvara.tools.message;

import java.util.Locale;
import java.util.Map;

/**
 * Helpers for locales.
 */
public class LocaleTools {

	/** The LCID of "en-US", given for languages not known here. */
	static public final int LCID_EN_US = 0x0409;

	/** LCIDs of a language in a country, where it differs from the language's first one. */
	static private final Map<String, Integer> COUNTRY_LCIDS = Map.ofEntries(
			Map.entry("de_AT", 0x0C07), Map.entry("de_CH", 0x0807), Map.entry("de_LU", 0x1007),
			Map.entry("en_GB", 0x0809), Map.entry("en_AU", 0x0C09), Map.entry("en_CA", 0x1009),
			Map.entry("en_IE", 0x1809), Map.entry("fr_BE", 0x080C), Map.entry("fr_CA", 0x0C0C),
			Map.entry("fr_CH", 0x100C), Map.entry("it_CH", 0x0810), Map.entry("nl_BE", 0x0813),
			Map.entry("pt_PT", 0x0816), Map.entry("es_MX", 0x080A));

	/** Primary language ids (sub-language "default" is added). */
	static private final Map<String, Integer> LANGUAGE_IDS = Map.ofEntries(
			Map.entry("cs", 0x05), Map.entry("da", 0x06), Map.entry("de", 0x07),
			Map.entry("el", 0x08), Map.entry("en", 0x09), Map.entry("es", 0x0A),
			Map.entry("fi", 0x0B), Map.entry("fr", 0x0C), Map.entry("hu", 0x0E),
			Map.entry("it", 0x10), Map.entry("ja", 0x11), Map.entry("nl", 0x13),
			Map.entry("nb", 0x14), Map.entry("no", 0x14), Map.entry("pl", 0x15),
			Map.entry("pt", 0x16), Map.entry("ru", 0x19), Map.entry("sv", 0x1D),
			Map.entry("tr", 0x1F));

	/**
	 * The Windows locale id (LCID) of <code>locale</code>, as card terminals expect it for their
	 * display language; {@link #LCID_EN_US} for a language not known here.
	 */
	static public int getLcid(Locale locale) {
		if (locale == null) {
			return LCID_EN_US;
		}
		Integer lcid = COUNTRY_LCIDS.get(locale.getLanguage() + "_" + locale.getCountry());
		if (lcid != null) {
			return lcid;
		}
		Integer languageId = LANGUAGE_IDS.get(locale.getLanguage());
		if (languageId == null) {
			return LCID_EN_US;
		}
		// sub-language 1 (the language's main country) in the bits above the primary id
		return (1 << 10) | languageId;
	}

	private LocaleTools() {
	}

}
