/*
 * Checks whether an entire string uses only the characters listed in GSM_CHARACTERS_REGEX; an
 * empty string matches, and null makes Pattern.matcher throw NullPointerException.
 */
package de.obvara.security.device.ais.app.signature;

import java.util.regex.Pattern;

public class GSMTools {
    public static final Pattern GSM_CHARACTERS_REGEX =
            Pattern.compile("^[A-Za-z0-9 \\r\\n@£$¥èéùìòÇØøÅåΔ_ΦΓΛΩΠΨΣΘΞÆæßÉ!\"#$%&amp;'<>()*+,\\-./:;&lt;=&gt;?" +
                    "¡ÄÖÑÜ§¿äöñüà^{}\\\\\\[~\\]|€]*$");

    public static boolean usesGsm03_38CharacterSet(String value) {
        return GSM_CHARACTERS_REGEX.matcher(value).matches();
    }
}
