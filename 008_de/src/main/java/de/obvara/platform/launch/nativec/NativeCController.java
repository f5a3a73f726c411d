/*
 * Gathers startup arguments that arrive as text lines tagged with a numeric id. The lines for one
 * id build up in order until an empty line for that id ends the batch, which is removed and handed
 * to the static Listener. A semaphore lets a thread block in waitSplash until hideSplash is
 * called.
 */
package de.obvara.platform.launch.nativec;

import de.obvara.tools.collection.IntHashMap;

import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

class NativeCController {

	private static IntHashMap Inbox = new IntHashMap();

	protected static StartupListener Listener;

	/**
	 * Starts with zero permits, so a wait blocks until a release, and earlier releases are kept.
	 */
	private static Semaphore SplashSemaphore = new Semaphore(0);

	interface StartupListener {
		void startupPerformed(String[] args);
	}

	public static void hideSplash() {
		SplashSemaphore.release();
	}

	public static void receive(String line) {
		ParsePosition pp = new ParsePosition(0);
		// For "7 foo", cmdId is 7 and the index stops at 1; the +1 skips the separator, giving
		// "foo", while "7 " gives "".
		int cmdId = NumberFormat.getIntegerInstance().parse(line, pp).intValue();
		String cmd = line.substring(pp.getIndex() + 1);
		List cmds = (List) Inbox.get(cmdId);
		if (cmd.equals("")) {
			Inbox.remove(cmdId);
			if (cmds != null) {
				// Listener must be set before any batch ends, or this call fails.
				Listener.startupPerformed((String[]) cmds.toArray(new String[0]));
			}
			return;
		}
		if (cmds == null) {
			cmds = new ArrayList();
			Inbox.put(cmdId, cmds);
		}
		cmds.add(cmd);
	}

	public static void waitSplash() {
		try {
			// An interruption is swallowed, so the method returns without a permit.
			SplashSemaphore.acquire();
		} catch (InterruptedException e) {
		}
	}

}
