package de.obvara.ais;

/**
 * The signature standards that can be requested from AIS.
 *
 */
public enum SignatureStandard {

    /**
     * CMS signature (CAdES).
     */
    cades,

    /**
     * PDF signature (PAdES).
     */
    pades,

    /**
     * PDF signature (PAdES baseline).
     */
    pades_baseline
}
