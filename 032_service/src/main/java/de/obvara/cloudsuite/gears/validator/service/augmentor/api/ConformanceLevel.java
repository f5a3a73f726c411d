/*
 * Maps PAdES conformance-level names to enum constants. Each constant carries two flags: whether a
 * timestamp is required and whether validation data is required. The static alias table is filled
 * once when the class loads. create reads that table to turn a constant, a case-insensitive string
 * or null into a level.
 */
package de.obvara.cloudsuite.gears.validator.service.augmentor.api;

import java.util.HashMap;
import java.util.Map;

/**
 * Conformance levels of PAdES
 */
public enum ConformanceLevel {

    /**
     * Flags are (timestamp, validation data). LT and LTA set the same flags, so the flags alone
     * cannot tell them apart.
     */
    B(false, false), V(false, true), T(true, false), LT(true, true), LTA(true, true);

    private final static Map<String, ConformanceLevel> ALIASES = new HashMap<>();

    static {
        ALIASES.put("b", B);
        ALIASES.put("v", V);
        ALIASES.put("t", T);
        ALIASES.put("lt", LT);
        ALIASES.put("lta", LTA);
        ALIASES.put("b-b", B);
        ALIASES.put("b-t", T);
        ALIASES.put("b-lt", LT);
        ALIASES.put("b-lta", LTA);
    }

    public static ConformanceLevel create(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof ConformanceLevel) {
            return (ConformanceLevel) value;
        }
        if (value instanceof String) {
            // Lower-casing makes the lookup case-insensitive. For example, "B-LT" becomes "b-lt"
            // and resolves to LT.
            String tmp = ((String) value).toLowerCase();
            ConformanceLevel result = ALIASES.get(tmp);
            if (result != null) {
                return result;
            }
        }
        // Reached for any unknown string and for any non-string, non-enum value, such as a number.
        throw new IllegalArgumentException("conformance level " + value + " not supported");
    }

    private final boolean requiresTimestamp;
    private final boolean requiresValidationData;

    private ConformanceLevel(boolean requiresTimestamp, boolean requiresValidationData) {
        this.requiresTimestamp = requiresTimestamp;
        this.requiresValidationData = requiresValidationData;
    }

    public boolean isTimestampRequired() {
        return this.requiresTimestamp;
    }

    public boolean isValidationDataRequired() {
        return this.requiresValidationData;
    }

}
