/*
 * Obtains a timestamp token from the AIS signing service. createTimestamp hands the encoded
 * request to basicCreateTimestamp, which builds a sign request around a digest of those bytes,
 * sends it through the device's service and takes the raw token bytes from the response. Those
 * bytes are then parsed as CMS and wrapped as a timestamp token in a plain response. The device is
 * held by the superclass and read back as an AisDevice.
 */
package de.obvara.security.device.ais.app.timestamp;

import com.dorvovex.ais.service.IDigitalSignatureService;

import de.obvara.ais.AisClientException;
import de.obvara.ais.SignRequestBuilder;
import de.obvara.ais.SignResponseFacadeTimestamp;
import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.timestamp.CommonTimestampCreator;
import de.obvara.security.app.timestamp.ITimestampRequest;
import de.obvara.security.app.timestamp.ITimestampResponse;
import de.obvara.security.app.timestamp.PlainTimestampResponse;
import de.obvara.security.device.ais.device.AisDevice;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.method.cms.timestamp.TimestampToken;
import de.obvara.security.method.xml.common.XMLDSigTools;
import de.obvara.security.timestamp.ITimestampToken;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;

import java.io.IOException;

import oasis.names.tc.dss._1_0.core.schema.SignRequest;
import oasis.names.tc.dss._1_0.core.schema.SignResponse;

public class AisTimestampCreator extends CommonTimestampCreator {

	protected AisTimestampCreator(CommonDevice device) {
		super(device);
	}

	/**
	 * Client failures from the service call are rewrapped as SecurityApplicationException; the
	 * request is built before the try, so errors raised while building it pass through unwrapped.
	 */
	protected byte[] basicCreateTimestamp(byte[] bytes) throws SecurityApplicationException {
		IDigitalSignatureService service = getDevice().getService();
		SignRequest request = buildRequest(bytes);
		try {
			SignResponse signResponse = service.sign(request);
			SignResponseFacadeTimestamp facade = new SignResponseFacadeTimestamp(signResponse);
			return facade.getTimestamp();
		} catch (AisClientException ex) {
			throw new SecurityApplicationException(ex);
		}
	}

	private SignRequest buildRequest(byte[] bytes) {
		SignRequestBuilder builder = new SignRequestBuilder();
		buildRequest(bytes, builder);
		return builder.getBaseRequest();
	}

	/**
	 * Protected so a subclass can add to the builder; the request carries only a digest of the
	 * bytes, not the bytes themselves.
	 */
	protected void buildRequest(byte[] bytes, SignRequestBuilder builder) {
		IDigest digest;
		try {
			digest = DigestTools.createDigest(bytes);
		} catch (IOException e) {
			// A digest failure becomes an unchecked InternalError, so this method declares no
			// checked exception.
			throw new InternalError();
		}
		builder.withDorvovexProfile().withClaimedIdentity(getDevice().getCustomerName(), null)
			.withDocumentHash(XMLDSigTools.lookupDigestAlgorithm(digest.getAlgorithmName()).getName(),
				digest.getBytes())
			.withSignatureTypeTimestamp().withAdditionalProfileTimestamping();
	}

	public ITimestampResponse createTimestamp(ITimestampRequest request) throws SecurityApplicationException {
		try {
			byte[] bytes = basicCreateTimestamp(request.getEncoded());
			CMS cms = ASN1BasedTools.create(CMS.FACTORY, bytes);
			ITimestampToken timestamp = TimestampToken.create(cms);
			return new PlainTimestampResponse(timestamp);
		} catch (IOException ex) {
			throw new SecurityApplicationException(ex);
		}
	}

	@Override
	public AisDevice getDevice() {
		return (AisDevice) super.getDevice();
	}

}
