/*
 * Expands a CRL, taken from a CRL request state, into report content: version, signature
 * algorithm, issuer, update times, revoked entries and extensions. getResult reads every field
 * from the CRL that the state returns. The extensions of the CRL and of each revoked entry are
 * delegated to ExtensionsBuilder together with the same state.
 */
package de.obvara.security.report.oasis.builder;

import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.method.xml.common.XMLDSigTools;
import de.obvara.security.validation.IVSCRLRequest;

import java.io.IOException;
import java.math.BigInteger;
import java.security.cert.CRLException;
import java.security.cert.X509CRLEntry;
import java.util.Iterator;

import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.CRLContentType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.ExtensionsType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.VerificationResultType;

class CRLContentBuilder extends AbstractBuilder<CRLContentType> {

    /**
     * Request state that supplies the CRL and is passed on to each ExtensionsBuilder.
     */
    private final IVSCRLRequest crlState;

    public CRLContentBuilder(VerificationReportBuilderContext context,
            IVSCRLRequest crlState) {
        super(context);
        this.crlState = crlState;
    }

    private ExtensionsType createCrlExtensions() throws BuilderException {
        return new ExtensionsBuilder(getContext(), getCRL(), this.crlState)
                .getResult();
    }

    private CRLContentType.RevokedCertificates createRevokedCertificates()
            throws BuilderException {
        // Revoked entries are flattened into one mixed list. For each entry it holds the serial
        // number and the revocation date, then an extensions element only if the entry has
        // extensions. For example, two entries where only the first has extensions give five
        // items: serial1, date1, ext1, serial2, date2. Readers must therefore tell the items apart
        // by type, not by position.
        CRLContentType.RevokedCertificates revokedCertificates = DssVrOF
                .createCRLContentTypeRevokedCertificates();
        try {
            for (Iterator<?> i = getCRL().getRevokedCertificates().iterator(); i
                    .hasNext();) {
                // The iterator is untyped, so each element is cast to X509CRLEntry.
                X509CRLEntry crlEntry = (X509CRLEntry) i.next();
                revokedCertificates
                        .getUserCertificateAndRevocationDateAndCrlEntryExtensions()
                        .add(crlEntry.getSerialNumber());
                revokedCertificates
                        .getUserCertificateAndRevocationDateAndCrlEntryExtensions()
                        .add(toXMLGregorianCalender(crlEntry.getRevocationDate()));
                if (crlEntry.hasExtensions()) {
                    ExtensionsType extensions = new ExtensionsBuilder(
                            getContext(), crlEntry, this.crlState).getResult();
                    revokedCertificates
                            .getUserCertificateAndRevocationDateAndCrlEntryExtensions()
                            .add(extensions);
                }
            }
            return revokedCertificates;
        } catch (CRLException e) {
            IOException ioe = new IOException(e.getLocalizedMessage(), e);
            getContext().handleIOException(ioe);
            return null;
        }
    }

    private VerificationResultType createSignature() {
        // The signature OID is split into JCA encryption and hash names, which are then given as
        // two predicates to search the XML-DSig signature algorithms.
        String jcaEnc = SignatureAlgorithm
                .getEncryptionAlgorithmName(getCRL().getSigAlgOID());
        String jcaDigest = SignatureAlgorithm
                .getHashAlgorithmName(getCRL().getSigAlgOID());
        SignatureAlgorithm algorithm = XMLDSigTools.searchSignatureAlgorithm(
                alg -> jcaEnc.equals(alg.getEncryptionAlgorithm().getName()),
                alg -> jcaDigest.equals(alg.getDigestAlgorithm().getName()));
        VerificationResultType result = DssVrOF
                .createVerificationResultType();
        // The matched algorithm's name is stored as ResultMajor; if no algorithm matches, the
        // field is null.
        result.setResultMajor(algorithm == null ? null : algorithm.getName());
        return result;
    }

    protected IX509CRL getCRL() {
        return this.crlState.getCRL();
    }

    @Override
	public CRLContentType getResult() throws BuilderException {
        CRLContentType crlContent = DssVrOF.createCRLContentType();
        // The CRL version is an int, widened here to the BigInteger the schema expects.
        crlContent.setVersion(BigInteger.valueOf(getCRL().getVersion()));
        crlContent.setSignature(createSignature());
        crlContent.setIssuer(getCRL().getIssuerX500Principal().toString());
        crlContent.setThisUpdate(toXMLGregorianCalender(getCRL()
                .getThisUpdate()));
        crlContent
                .setNextUpdate(toXMLGregorianCalender(getCRL().getNextUpdate()));
        // Revoked certificates are built before the CRL extensions, so a BuilderException from an
        // entry's extensions stops the build before the CRL extensions are created.
        crlContent.setRevokedCertificates(createRevokedCertificates());
        crlContent.setCrlExtensions(createCrlExtensions());
        return crlContent;
    }
}
