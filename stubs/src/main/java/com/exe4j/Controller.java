package com.exe4j;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the exe4j launcher's controller (an outside native launcher library). Without the
 * native launcher there is no splash screen and no second start of the program is handed over:
 * listeners are kept and {@link #hide()} has nothing to hide.
 */
public class Controller {

	/**
	 * Told when the launcher hands over a further start of the program.
	 */
	public interface StartupListener {
		void startupPerformed(String parameters);
	}

	private static final List<StartupListener> listeners = new CopyOnWriteArrayList<>();

	public static void hide() {
	}

	public static void registerStartupListener(StartupListener listener) {
		listeners.add(listener);
	}

}
