package de.obvara.security.certificate.export.common;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.model.IProcessor;
import de.obvara.security.certificate.library.node.ICertificateLibraryNode;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;

/**
 * A lazy type specific initialization aid for {@link ICertificateNodeExporter}.
 * 
 */
public abstract class CommonCertificateNodeExporter extends CommonProcessor
		implements ICertificateNodeExporter {

	private ICertificateLibraryNode node;

	public CommonCertificateNodeExporter(IFactory factory) {
		super(factory);
	}

	@Override
	protected void basicRun() throws Exception {
		// The device is read from ARG_DEVICE as an IProcessor spec with no default.
		InstanceSpec<IProcessor> spec = InstanceSpec.get(getArgs(), ARG_DEVICE,
				IProcessor.class, null);
		// Subclasses add their arguments to the spec before it is performed, so the device sees
		// them.
		fillDeviceArgs(spec.getArgs());
		FunctorTools.perform(spec);
		// ok() is reached only after perform returns without an exception.
		ok();
	}

	/**
	 * A hook to allow subclasses to influence the device argument collection.
	 * 
	 * @param deviceArgs
	 * 
	 * @throws Exception
	 */
	protected void fillDeviceArgs(IArgs deviceArgs) throws Exception {
	}

	/**
	 * Method: node
	 * 
	 * @return Returns the node.
	 */
	public ICertificateLibraryNode getNode() {
		return node;
	}

	/**
	 * Method: node
	 * 
	 * @param node
	 *            The node to set.
	 */
	public void setNode(ICertificateLibraryNode node) {
		this.node = node;
	}

}
