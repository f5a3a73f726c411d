/*
 * Wraps a sign response and, at construction, passes the DSS success result URN as the expected
 * major result. The revocation-information lookup walks the optional outputs and returns the value
 * of the first element with a matching qualified name, or null.
 */
package de.obvara.ais;

import ch.dorvovex.ais._1_0.schema.RevocationInformationType;

import jakarta.xml.bind.JAXBElement;

import javax.xml.namespace.QName;

import oasis.names.tc.dss._1_0.core.schema.SignResponse;

/**
 * A convenience wrapper for the {@link SignResponse} object.
 *
 */
@SuppressWarnings("restriction")
public class SignResponseFacade extends BaseResponseFacade {

    /**
     * An optional output counts as revocation information only when both this namespace and this
     * local name match.
     */
    private static final QName _RevocationInformation_QNAME = new QName("http://ais.dorvovex.ch/1.0/schema",
            "RevocationInformation");

    /**
     * @param oasisResponse
     */
    public SignResponseFacade(SignResponse oasisResponse) {
        super(oasisResponse);
        this.expectResultMajor("urn:oasis:names:tc:dss:1.0:resultmajor:Success");
    }

    /**
     * Get the optional output revocation information
     *
     * @return The revocation information if present, {@code null} otherwise
     */
    public RevocationInformationType getOptionalOutputRevocationInformation() {
        // With no optional outputs at all, the lookup returns null rather than iterating.
        if (oasisResponse.getOptionalOutputs() == null) {
            return null;
        }
        for (Object optionalOutputCandidate : oasisResponse.getOptionalOutputs().getAny()) {
            // Entries that are not JAXBElement instances carry no name to compare, so they are
            // skipped.
            if (optionalOutputCandidate instanceof JAXBElement) {
                if (_RevocationInformation_QNAME.equals(((JAXBElement<?>) optionalOutputCandidate)
                        .getName())) {
                    // The first match wins, so any later duplicate is ignored; the cast expects
                    // that element's value to be RevocationInformationType.
                    return (RevocationInformationType) ((JAXBElement<?>) optionalOutputCandidate)
                            .getValue();
                }
            }
        }
        return null;
    }
}
