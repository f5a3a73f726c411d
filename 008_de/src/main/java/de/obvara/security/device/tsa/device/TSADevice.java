/*
 * Holds an optional ITSA for a device, set either from a nested "tsa" child element during
 * configure or through setTSA, and writes it back under the same child name when serialized. The
 * field stays null when neither happens, so callers of getTSA must handle null.
 */
package de.obvara.security.device.tsa.device;

import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.tsa.ITSA;
import de.obvara.security.tsa.ITSASupport;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.logging.Logger;

public class TSADevice extends CommonDevice<TSADeviceProvider> implements ITSASupport {

	private static final Logger Log = PACKAGE.Log;

	private ITSA tsa;

	public TSADevice() {
		// device ids must not be null: the device is named after its kind
		super(TSADeviceProvider.PROVIDER, "tsa");
	}

	public TSADevice(TSADeviceProvider provider, String id) {
		super(provider, id);
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);
		IElement elemTSA = element.element("tsa");
		if (elemTSA != null) {
			try {
				// The device itself is passed along to the object creation. A creation failure is
				// rethrown as ConfigurationException, and the previous tsa value is kept.
				tsa = ElementTools.createObject(elemTSA, ITSA.class, this);
			} catch (ObjectCreationException e) {
				throw new ConfigurationException(e);
			}
		}
	}

	@Override
	public ITSA getTSA() {
		return tsa;
	}

	@Override
	public void serialize(IElement e) throws ElementSerializationException {
		super.serialize(e);
		// The name, class and id are set after super.serialize has run, on the same element.
		e.setName("service");
		e.setAttributeValue("class", this.getClass().getName());
		e.setAttributeValue("id", getId());
		if (tsa != null) {
			ElementTools.serialize(tsa, e, "tsa");
		}
	}

	public void setTSA(ITSA tsa) {
		this.tsa = tsa;
	}

}
