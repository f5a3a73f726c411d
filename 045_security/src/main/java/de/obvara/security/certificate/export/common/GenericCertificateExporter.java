package de.obvara.security.certificate.export.common;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.model.IProcessor;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * A {@link CommonProcessor} that delegates its commands to a device object
 * supporting the command's invocation.
 * 
 */
public class GenericCertificateExporter extends CommonProcessor implements
		ICertificateExporter {

	public static final String ARG_DEVICE = "device";

	/**
	 * Reads ARG_DEVICE as an instance. A missing value throws ObjectCreationException, so creation
	 * fails instead of the run.
	 */
	public static ICertificateExporter getDevice(IArgs args)
			throws ObjectCreationException {
		ICertificateExporter exporter = (ICertificateExporter) InstanceSpec
				.getAsInstance(args, ARG_DEVICE,
						IProcessor.class, null);
		if (exporter == null) {
			throw new ObjectCreationException("illegal argument 'device'");
		}
		return exporter;
	}

	private ICertificateExporter device;

	public GenericCertificateExporter(IFactory factory) {
		super(factory);
	}

	@Override
	protected void basicRun() throws Exception {
		// ok() follows only if start returns without an exception.
		getDevice().start();
		ok();
	}

	/**
	 * Method: device
	 * 
	 * @return Returns the device.
	 */
	public ICertificateExporter getDevice() {
		return device;
	}

	/**
	 * Method: device
	 * 
	 * @param importerMethod
	 *            The device to set.
	 */
	public void setDevice(ICertificateExporter importerMethod) {
		this.device = importerMethod;
	}

}
