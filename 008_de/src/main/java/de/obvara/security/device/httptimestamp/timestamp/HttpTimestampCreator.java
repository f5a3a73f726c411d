/*
 * Obtains RFC 3161 timestamps from a server reached through an HttpTimestampDevice, which supplies
 * both the transport and the URL. createTimestamp dispatches on the request's format string. An
 * "RFC3161" request is sent already encoded, and its raw reply is wrapped unparsed. A "plain"
 * request carries only a digest; from it a TimeStampReq with a random nonce is built, posted,
 * parsed, status-checked and nonce-checked before the token is returned. IOExceptions from the
 * device become SecurityApplicationException.
 */
package de.obvara.security.device.httptimestamp.timestamp;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.asn1.rfc3161.MessageImprint;
import de.obvara.asn1.rfc3161.TimeStampReq;
import de.obvara.asn1.rfc3161.TimeStampResp;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.common.LocalSecurityApplication;
import de.obvara.security.app.timestamp.ITimestampCreator;
import de.obvara.security.app.timestamp.ITimestampRequest;
import de.obvara.security.app.timestamp.ITimestampResponse;
import de.obvara.security.app.timestamp.PlainTimestampRequest;
import de.obvara.security.app.timestamp.PlainTimestampResponse;
import de.obvara.security.device.httptimestamp.device.HttpTimestampDevice;
import de.obvara.security.method.pkcs7.timestamp.TimestampToken;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.timestamp.ITimestampInfo;
import de.obvara.security.tsa.rfc3161.RFC3161TimestampRequest;
import de.obvara.security.tsa.rfc3161.RFC3161TimestampResponse;

import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.cmp.PKIFreeText;
import org.bouncycastle.asn1.cmp.PKIStatus;
import org.bouncycastle.asn1.cmp.PKIStatusInfo;

/**
 * Facade to a TimeStamp server
 * 
 */
public class HttpTimestampCreator extends LocalSecurityApplication implements ITimestampCreator {

    private static final Logger Log = PACKAGE.Log;

    /**
     * DateFormat is not thread-safe, so this shared instance is only used inside the synchronized
     * block in logTimestamp.
     */
    private static final DateFormat DF = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL);

    private static final SecureRandom RANDOM = new SecureRandom();

    public HttpTimestampCreator(HttpTimestampDevice device) {
        super(device);
    }

    @Override
    public ITimestampResponse createTimestamp(ITimestampRequest request) throws SecurityApplicationException {
        // The format is compared before the cast, so a mismatched request type is never cast. An
        // unknown or null format reaches the exception below.
        if ("RFC3161".equals(request.getFormat())) {
            return createTimestamp((RFC3161TimestampRequest) request);
        }

        if ("plain".equals(request.getFormat())) {
            return createTimestamp((PlainTimestampRequest) request);
        }
        throw new SecurityApplicationException("Unsupported request format: " + request.getFormat());
    }

    protected PlainTimestampResponse createTimestamp(PlainTimestampRequest request) throws SecurityApplicationException {
        try {
            MessageImprint messageImprint = (MessageImprint) MessageImprint.FACTORY.createNew();
            // The digest's algorithm name is mapped to an OID, so the imprint names the same
            // algorithm that produced the hashed bytes.
            messageImprint.setHashAlgorithm(AlgorithmIdentifier.create(DigestAlgorithm.lookupOID(request
                    .getDigest().getAlgorithmName())));
            messageImprint.setHashedMessage(request.getDigest().getBytes());
            TimeStampReq timeStampReq = (TimeStampReq) TimeStampReq.FACTORY.createNew();
            timeStampReq.setMessageImprint(messageImprint);
            // Mit dem Wert TRUE weist der Anforderer an, dass die TSA im
            // Barubersendenden SignedData-Objekt das Signatur-Zertifikat
            // mitsenden soll
            timeStampReq.setCertReq(true);
            // 63 random bits give a value from 0 to 2^63-1, always non-negative, so it encodes as
            // a positive INTEGER and fits in a signed long.
            BigInteger n = new BigInteger(63, RANDOM);
            timeStampReq.setNonce(n);
            Log.log(Level.INFO, getDevice() + " request timestamp"); //$NON-NLS-1$
            byte[] body = timeStampReq.getDEREncoded();
            byte[] responseBytes = getDevice().performRequest(body, getDevice().getUrl());
            Log.log(Level.INFO, getDevice() + " request timestamp"); //$NON-NLS-1$
            // The reply is parsed before its status is read; malformed bytes fail as an
            // IOException, which is wrapped below.
            TimeStampResp timeStampResp = (TimeStampResp) TimeStampResp.FACTORY.create(ASN1Tools.create(responseBytes));
            PKIStatusInfo status = timeStampResp.getStatus();
            Log.log(Level.FINE, getDevice() + " PKI status: " + status.getStatus().intValue()); //$NON-NLS-1$
            // Only the granted status is accepted. Any other status, including
            // granted-with-modifications, falls through to the error built below.
            if (status.getStatus().intValue() == PKIStatus.GRANTED) {
                // The Bouncy Castle token is re-encoded as DER so it can be parsed into this
                // library's CMS model.
                byte[] dEREncodedResponse = timeStampResp.getTimeStampToken().toASN1Primitive()
                        .getEncoded(ASN1Encoding.DER);
                CMS cms = (CMS) ASN1BasedTools.create(CMS.FACTORY, dEREncodedResponse);
                TimestampToken timestamp = new TimestampToken(cms);
                logTimestamp(timestamp);
                // Rejects a token whose nonce differs from the one sent, such as a reply to
                // another request. A token without a nonce gives null, which never equals n.
                BigInteger nonce = timestamp.getTimestampInfo().getNonce();
                if (!n.equals(nonce)) {
                    throw new SecurityApplicationException("Invalid response nonce: " + nonce + " (request nonce: " + n
                            + ")");
                }

                return new PlainTimestampResponse(timestamp);
            }
            // Builds the error text: status 2 with texts "a" and "b" gives "2: a / b", and with no
            // text it gives "2: ???".
            PKIFreeText statusString = status.getStatusString();
            StringBuilder buf = new StringBuilder();
            if (statusString == null || statusString.size() == 0) {
                buf.append("???");
            }
            else {
                for (int i = 0; i < statusString.size(); i++) {
                    buf.append(statusString.getStringAt(i).getString());
                    if (i < statusString.size() - 1) {
                        buf.append(" / ");
                    }
                }
            }
            throw new SecurityApplicationException(status.getStatus().intValue() + ": " + buf.toString());
        }
        catch (IOException e) {
            throw new SecurityApplicationException(e.getMessage(), e);
        }
    }

    /**
     * The encoded request is forwarded as is. No nonce or status check happens here; interpreting
     * the reply is left to RFC3161TimestampResponse.
     */
    protected RFC3161TimestampResponse createTimestamp(RFC3161TimestampRequest request) throws SecurityApplicationException {
        Log.log(Level.INFO, getDevice() + " request timestamp"); //$NON-NLS-1$
        byte[] responseBytes;
        try {
            responseBytes = getDevice().performRequest(request.getEncoded(), getDevice().getUrl());
        }
        catch (IOException e) {
            throw new SecurityApplicationException(e.getMessage(), e);
        }
        return new RFC3161TimestampResponse(responseBytes);
    }

    @Override
    public HttpTimestampDevice getDevice() {
        // Narrows the device to its HTTP type so performRequest and getUrl are available.
        return (HttpTimestampDevice) super.getDevice();
    }

    /**
     * Logging only. If the info cannot be read, a warning is logged and the method returns, so a
     * granted token is not discarded here. The later nonce check reads the info again and may
     * still fail.
     */
    protected void logTimestamp(TimestampToken timestamp) {
        ITimestampInfo timestampInfo;
        try {
            timestampInfo = timestamp.getTimestampInfo();
        }
        catch (IOException e) {
            Log.log(Level.WARNING, getDevice() + " " + e.getMessage(), e); //$NON-NLS-1$
            return;
        }
        Date genTime = timestampInfo.getGenTime();
        String genTimeText;
        synchronized (DF) {
            genTimeText = DF.format(genTime);
        }
        Log.log(Level.INFO, getDevice() + " timestamp time: " + genTimeText); //$NON-NLS-1$
        Log.log(Level.INFO, getDevice() + " timestamp serial number: " + timestampInfo.getSerialNumber()); //$NON-NLS-1$
    }
}
