/*
 * Creates the signing-time attribute from the current instant of TimeEnvironment, shifted by an
 * optional per-device offset in milliseconds, and encodes it as a UTCTime. The offset is looked up
 * through the builder's signer and its device. A null builder, signer, device or value, or a
 * failed lookup, gives an offset of zero.
 */
package de.obvara.security.method.cms.attribute.encoder;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.SignerInfo;
import de.obvara.asn1.cms.attr.AttributeSigningTime;
import de.obvara.asn1.common.Attribute;
import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.method.cms.signature.ICMSSignatureContainerBuilder;
import de.obvara.tools.date.TimeEnvironment;

import java.time.Instant;
import java.util.Date;
import java.util.Optional;

import org.bouncycastle.asn1.ASN1UTCTime;

public class SigningTimeEncoder implements IAttributeEncoder {

    public SigningTimeEncoder() {
        super();
    }

    @Override
    public Attribute getAttribute(ICMSSignatureContainerBuilder builder, CMS cms, SignerInfo signerInfo) {
        AttributeSigningTime result = AttributeSigningTime.FACTORY.createNew();
        // For example, a now of 10:00:00 with an offset of 2000 yields 10:00:02, and a negative
        // offset moves the time earlier.
        long offset = getSignatureTimeOffset(builder);
        Instant now = TimeEnvironment.get().now();
        ASN1UTCTime time = new ASN1UTCTime(Date.from(now.plusMillis(offset)));
        result.setTime(time);
        return result;
    }

    protected long getSignatureTimeOffset(ICMSSignatureContainerBuilder builder) {
        return Optional.ofNullable(builder)
                .map(ICMSSignatureContainerBuilder::getSigner)
                .map(ISecurityApplication::getDevice)
                .map(device -> {
                    try {
                        // The stored value must be a Long. Any other type throws
                        // ClassCastException here, which is caught like any lookup failure, and
                        // the resulting null falls back to 0.
                        return (Long) device.getValue("pdfSignatureTimeOffset");
                    } catch (Exception e) {
                        return null;
                    }
                })
                .orElse(0L);
    }

    @Override
    public boolean isToBeSigned() {
        return true;
    }

}
