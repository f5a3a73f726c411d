package de.obvara.widget.model;

import java.util.Map;

import de.obvara.tools.reflect.IMethodHandler;

/**
 * Something that calls handlers on named events ("select", ...).
 */
public interface ICallbackSupport {

	public IMethodHandler getCallback(String name);

	public Map<String, IMethodHandler> getCallbacks();

	public void setCallback(String eventName, IMethodHandler callback);
}
