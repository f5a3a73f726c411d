/*
 * Creates a timestamp token for either a given digest or the digest of a located data stream, and
 * offers that token as the processor's result. The factory sets the data locator and service name;
 * running then resolves the timestamp device from the arguments, obtains a creator for it, and
 * stores the token from the creator's response.
 */
package de.obvara.security.processor.timestamp;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.security.app.timestamp.ITimestampCreator;
import de.obvara.security.app.timestamp.ITimestampResponse;
import de.obvara.security.app.timestamp.PlainTimestampRequest;
import de.obvara.security.device.timestamp.device.TimestampTools;
import de.obvara.security.digest.DigestTools;
import de.obvara.security.timestamp.ITimestampToken;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.IOException;
import java.io.InputStream;

public class TimestampCreator extends CommonProcessor {

	public static final String ARG_DIGEST = "digest";

	public static final String ARG_DATA = "data";

	public static final String ARG_SERVICENAME = "serviceName";

	private ILocator data;

	private ITimestampToken timestamp;

	private String serviceName;

	public TimestampCreator(IFactory factory) {
		super(factory);
	}

	@Override
	protected Object basicGetResult() {
		return getTimestamp();
	}

	@Override
	protected void basicRun() throws Exception {
		timestamp = createTimestamp();
		ok();
	}

	/**
	 * Throws IOException when no creator exists for the device value; the message shows the
	 * serviceName field, which may differ from a "device" argument used for the lookup.
	 */
	protected ITimestampToken createTimestamp() throws Exception {
		ITimestampCreator creator = TimestampTools
				.createTimestampCreator(getTimestampDevice());
		if (creator == null) {
			throw new IOException("No such timestamp device: " + getServiceName());
		}
		IDigest digest = getDigest();
		// A digest argument takes precedence, and only without one is the data opened and
		// digested, with the stream closed by try-with-resources.
		if (digest == null) {
			try (InputStream is = getData().getInputStream()) {
				// digest the data, SHA-256 is the default algorithm
				IDigester digester = DigestTools.getDigesterOrSha1(getArgs(),
						"SHA-256");
				digest = de.obvara.tools.digest.DigestTools.digest(digester,
						is);
			}
		}
		ITimestampResponse response = creator
				.createTimestamp(new PlainTimestampRequest(digest));
		return response.getTimestamp();
	}

	/**
	 * @return Returns the data.
	 */
	public ILocator getData() {
		return data;
	}

	public IDigest getDigest() {
		return (IDigest) getArgs().get(ARG_DIGEST);
	}

	/**
	 * @return Returns the serviceName.
	 */
	public String getServiceName() {
		return serviceName;
	}

	public ITimestampToken getTimestamp() {
		return timestamp;
	}

	/**
	 * Lookup order is the "device" argument object first, then the serviceName argument as a
	 * string, and otherwise null.
	 */
	protected Object getTimestampDevice() throws ObjectCreationException {
		Object value = getArgs().get("device");
		if (value == null) {
			value = ArgTools.getString(getArgs(), ARG_SERVICENAME, null);
		}
		return value;
	}

	public void setData(ILocator data) {
		this.data = data;
	}

	public void setServiceName(String serviceId) {
		this.serviceName = serviceId;
	}

}
