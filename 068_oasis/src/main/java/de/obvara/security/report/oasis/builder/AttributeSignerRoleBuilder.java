/*
 * Builds the signer-role part of a report for one signature entry. Certified roles come from
 * attribute certificates: those listed in the signer attributes are matched against the entry's
 * attribute-certificate states, and then every state of the entry is reported as well. Claimed
 * roles are copied as string values into XAdES AnyType elements. The signer attributes may be
 * null. getResult returns null when neither list is produced, so callers must handle a missing
 * role.
 */
package de.obvara.security.report.oasis.builder;

import de.obvara.security.certificate.IX509Attribute;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.signature.attribute.ISignerAttributesAttribute;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSSignatureEntry;

import java.util.List;

import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.AttributeCertificateValidityType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.CertifiedRolesListType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.SignerRoleType;

import org.etsi.uri._01903.v1_3.AnyType;
import org.etsi.uri._01903.v1_3.ClaimedRolesListType;

class AttributeSignerRoleBuilder extends AbstractBuilder<SignerRoleType> {

    /**
     * May be null; in that case certified roles come only from the entry's states, and there are
     * no claimed roles.
     */
    private final ISignerAttributesAttribute signerAttributes;

    /**
     * Signature entry whose attribute-certificate states are searched for matches and also
     * reported directly.
     */
    private final IVSSignatureEntry signatureEntryState;

    public AttributeSignerRoleBuilder(VerificationReportBuilderContext context,
            IVSSignatureEntry signatureEntryState,
            ISignerAttributesAttribute signerAttributes) {
        super(context);
        this.signatureEntryState = signatureEntryState;
        this.signerAttributes = signerAttributes;
    }

    /**
     * Overload for a state already known, used when iterating the entry's own states; unlike the
     * certificate overload, it never returns null.
     */
    private AttributeCertificateValidityType createAttributeCertificateValidity(
            IVSCertificate attributeCertState) throws BuilderException {
        return new AttributeCertificateValidityBuilder(getContext(),
                attributeCertState).getResult();
    }

    /**
     * Maps a certificate to its validation state by searching the signature entry. Null is
     * returned when no entry matches.
     */
    private AttributeCertificateValidityType createAttributeCertificateValidity(
            IX509AttributeCertificate attributeCert) throws BuilderException {
        IVSCertificate attributeCertState = getAttributeCertificateState(attributeCert);
        if (attributeCertState == null) {
            return null;
        }
        return new AttributeCertificateValidityBuilder(getContext(),
                attributeCertState).getResult();
    }

    private CertifiedRolesListType createCertifiedRoles()
            throws BuilderException {
        CertifiedRolesListType certifiedRolesList = DssVrOF
                .createCertifiedRolesListType();
        // Tracks whether any entry was added, so that an empty list is reported as null rather
        // than as an empty element.
        boolean roleFound = false;
        // The length check assumes getCertifiedAttributes returns an array, never null.
        if (this.signerAttributes != null
                && this.signerAttributes.getCertifiedAttributes().length > 0) {
            for (IX509AttributeCertificate attributeCert : this.signerAttributes
                    .getCertifiedAttributes()) {
                // A certificate without a matching state yields null and is skipped, not reported.
                AttributeCertificateValidityType attrCertResult = createAttributeCertificateValidity(attributeCert);
                if (attrCertResult != null) {
                    roleFound = true;
                    certifiedRolesList.getAttributeCertificateValidity().add(
                            attrCertResult);
                }
            }
        }
        // This pass runs whether or not the first one found anything, and it adds a result for
        // every state of the entry.
        List<IVSCertificate> attrCertStates = this.signatureEntryState
                .getAttributeCertificateStates();
        for (IVSCertificate attrCertState : attrCertStates) {
            AttributeCertificateValidityType attrCertResult = createAttributeCertificateValidity(attrCertState);
            if (attrCertResult != null) {
                roleFound = true;
                certifiedRolesList.getAttributeCertificateValidity().add(
                        attrCertResult);
            }
        }
        if (!roleFound) {
            return null;
        }
        return certifiedRolesList;
    }

    private ClaimedRolesListType createClaimedRoles() {
        // Null when there are no signer attributes or no claimed attributes; getClaimedAttributes
        // is assumed to return a non-null array.
        if (this.signerAttributes == null
                || this.signerAttributes.getClaimedAttributes().length == 0) {
            return null;
        }
        ClaimedRolesListType claimedRolesList = XadesOF
                .createClaimedRolesListType();
        for (IX509Attribute claimed : this.signerAttributes
                .getClaimedAttributes()) {
            AnyType anyType = XadesOF.createAnyType();
            // Each claimed role holds only the attribute's string value as its text content.
            anyType.getContent().add(claimed.getStringValue());
            claimedRolesList.getClaimedRole().add(anyType);
        }
        return claimedRolesList;
    }

    private IVSCertificate getAttributeCertificateState(
            IX509AttributeCertificate attributeCert) {
        // Linear search using equals on the certificate objects; the first matching state is
        // returned, or null if none matches.
        for (IVSCertificate state : this.signatureEntryState
                .getAttributeCertificateStates()) {
            if (state.getX509Certificate().equals(attributeCert)) {
                return state;
            }
        }
        return null;
    }

    @Override
	public SignerRoleType getResult() throws BuilderException {
        SignerRoleType signerRole = DssVrOF.createSignerRoleType();
        signerRole.setCertifiedRoles(createCertifiedRoles());
        signerRole.setClaimedRoles(createClaimedRoles());
        // For example, with no signer attributes and an entry that has no attribute-certificate
        // states, both parts are null and the whole role is omitted.
        if (signerRole.getCertifiedRoles() == null
                && signerRole.getClaimedRoles() == null) {
            return null;
        }
        return signerRole;
    }
}
