package de.obvara.tools.correlation;

import org.slf4j.MDC;

/**
 * Puts the correlation id into the logging context (SLF4J {@link MDC} key "correlationId"), so a
 * log pattern can show it with <code>%X{correlationId}</code>.
 */
public class LogCorrrelationChangeListener implements ICorrelationProvider.IChangeListener {

	/** The MDC key of the correlation id. */
	public static final String MDC_KEY = "correlationId"; //$NON-NLS-1$

	@Override
	public void correlationChanged(String oldId, String newId) {
		if (newId == null) {
			MDC.remove(MDC_KEY);
		} else {
			MDC.put(MDC_KEY, newId);
		}
	}
}
