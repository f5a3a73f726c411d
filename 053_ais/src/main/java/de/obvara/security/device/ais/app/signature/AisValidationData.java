/*
 * Exposes the revocation information of an AIS sign response as validation data. It supplies no
 * certificates, the CRLs parsed from their encoded bytes, and the OCSP responses reduced to their
 * basic responses. The streams are lazy, so parsing happens only when a caller consumes them, and
 * each call parses again.
 */
package de.obvara.security.device.ais.app.signature;

import ch.dorvovex.ais._1_0.schema.CRLList;
import ch.dorvovex.ais._1_0.schema.OCSPList;
import ch.dorvovex.ais._1_0.schema.RevocationInformationType;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.validation.IExtendedValidationData;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CRLException;
import java.util.stream.Stream;

import org.bouncycastle.asn1.ocsp.BasicOCSPResponse;
import org.bouncycastle.asn1.ocsp.OCSPResponse;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;

public class AisValidationData implements IExtendedValidationData {
    /**
     * Must not be null, since getCRLs and getOCSPResponses read it directly; the signers construct
     * this class only when the response has revocation information.
     */
    private RevocationInformationType revocationInfo;

    public AisValidationData(RevocationInformationType revocationInfo) {
        this.revocationInfo = revocationInfo;
    }

    @Override
    public Stream<IX509PublicKeyCertificate> getCertificates() {
        return Stream.empty();
    }

    @Override
    public Stream<IX509CRL> getCRLs() {
        CRLList crlList = revocationInfo.getCRLs();

        // An absent CRL list gives an empty stream rather than an error.
        if (crlList == null) {
            return Stream.empty();
        }

        return crlList.getCRL().stream()
                .map((value) -> {
                    try {
                        try (InputStream is = new ByteArrayInputStream(value)) {
                            return X509CertificateFactory.get().createCRL(is);
                        }
                    } catch (IOException | CRLException e) {
                        // Parse failures cannot leave the lambda as checked exceptions, so they
                        // surface as RuntimeException while the stream is consumed.
                        throw new RuntimeException(e);
                    }
                });
    }

    @Override
    public Stream<IOCSPResponse> getOCSPResponses() {

        OCSPList ocspList = revocationInfo.getOCSPs();

        if (ocspList == null) {
            return Stream.empty();
        }

        return ocspList.getOCSP().stream()
                .map((value) -> {
                    // unwrap the basic OCSP response from the full OCSP response
                    byte[] encBasicOCSPResp = OCSPResponse.getInstance(value).getResponseBytes().getResponse().getOctets();
                    return new de.obvara.security.ocsp.common.OCSPResponse(
                            new BasicOCSPResp(BasicOCSPResponse.getInstance(encBasicOCSPResp)));
                });
    }
}
