/*
 * Creates a security application on a device from creation args. The class comes from the "type"
 * arg, or from the configured application type when that arg is absent, and a type arg must be the
 * configured type or a subtype of it. The device from the "device" arg builds the application by
 * class name. The same args are then used to preprocess the new application, and any failure there
 * disposes it and is rethrown as an ObjectCreationException.
 */
package de.obvara.security.app.common;

import de.obvara.processor.decorate.PreprocessorTools;
import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.IDevice;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.format.Format;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Instance factories for the creation of {@link ISecurityApplication} objects
 * on an {@link IDevice}.
 * 
 */
public class ApplicationFactory<T extends ISecurityApplication> implements
		IFactory<T> {

	private Class<T> applicationType;

	@Override
	public T createInstance(IArgs args) throws ObjectCreationException {
		Class<T> t = getApplicationType();
		Class<T> type = ArgTools.getClass(args, "type", null);
		if (type == null) {
			type = t;
		} else {
			if (t != null) {
				// With a configured type X, a type arg naming a subclass of X is created, while an
				// unrelated class fails here; with no configured type, any class named by the arg
				// is used.
				if (!t.isAssignableFrom(type)) {
					throw new ObjectCreationException(Format.simple(
							"incompatible types {} and {}", t, type));
				}
			}
		}
		if (type == null) {
			throw new ObjectCreationException("no type");
		}
		IDevice device = DeviceTools.getDevice(args, "device");
		if (device == null) {
			throw new ObjectCreationException("no device");
		}
		T app = (T) device.createApplication(type.getName(), args);
		try {
			PreprocessorTools.preprocess(app, args);
		} catch (Exception e) {
			// The caller never receives this instance because the exception follows, so it is
			// disposed here rather than left half prepared.
			app.dispose();
			throw ExceptionTools.createTypedFromChain(e,
					ObjectCreationException.class);
		}
		return app;
	}

	public Class<T> getApplicationType() {
		return applicationType;
	}

	@Override
	public String getId() {
		return getClass().getName();
	}

	public Class<T> getResultType() {
		return applicationType;
	}

	public void setApplicationType(Class<T> applicationType) {
		this.applicationType = applicationType;
	}

}
