package de.obvara.tools.ui.toolkit;

import de.obvara.tools.ui.Toolkit;
import jakarta.annotation.PostConstruct;

/**
 * The toolkit of a program without user interface: there is no UI thread, so every task runs on the
 * calling thread, and nobody may be asked. Created as a Spring bean it installs itself as
 * {@link Toolkit#get()}.
 */
public class SilentToolkit implements IToolkit {

	@PostConstruct
	public void install() {
		Toolkit.set(this);
	}

	@Override
	public void invokeLater(Runnable runnable) {
		runnable.run();
	}

	@Override
	public void invokeNow(Runnable runnable) {
		runnable.run();
	}

	@Override
	public void invokeUpdate(Runnable runnable) {
		runnable.run();
	}

	@Override
	public boolean isSilent() {
		return true;
	}
}
