package de.obvara.tools.ipc;

import java.io.Serializable;

/**
 * The form in which an object that cannot itself be copied between processes is passed on in
 * an inter-process call. Converters to this type turn such objects into their IPC form.
 */
public abstract class IPCObject implements Serializable {

	private static final long serialVersionUID = 1L;

	protected IPCObject() {
		super();
	}
}
