package de.obvara.cloudsuite.gears.conformity.api;

import de.obvara.security.report.etsi.StatusMainIndication;
import de.obvara.security.report.etsi.StatusSubIndication;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.etsi.uri._019102.v1_2.ValidationStatusType;

/**
 * Defines a model to provide usefull information about a parsed validation status
 *
 */
public class ValidationStatusModel implements IValidationStatusModel {

	/**
	 * Parsed ETSI validation status. Every query below reads it again on each call.
	 */
	private ValidationStatusType impl;

	public ValidationStatusModel(ValidationStatusType impl) {
		this.impl = impl;
	}

	/**
	 * @return the status
	 */
	protected ValidationStatusType getImpl() {
		return impl;
	}

	/**
	 * An empty result is what isUndefined() reports. isFailed(), isIndeterminate() and isValid()
	 * then all return false.
	 */
	protected Optional<StatusMainIndication> getStatus() {
		return StatusMainIndication.ofUri(getImpl().getMainIndication());
	}

	/**
	 * @return the sub status
	 */
	protected List<String> getSubStatus() {
		// A missing sub indication list is treated as empty. So hasSubIndication() with no
		// arguments is true, and isSubIndication() with no arguments matches only an empty list.
		List<String> subIndication = getImpl().getSubIndication();
		if (subIndication == null) {
			subIndication = Collections.emptyList();
		}
		return subIndication;
	}
	
	@Override
	public boolean hasSubIndication(StatusSubIndication... statusSub) {
		String[] uri = Arrays.asList(statusSub).stream().map(s -> s.getUri()).toArray(String[]::new);
		return hasSubIndication(uri);
	}

	@Override
	public boolean hasSubIndication(String... uri) {
		List<String> subStatus = getSubStatus();
		List<String> requested = Arrays.asList(uri);
		// Order and duplicates are ignored. Sub status [A, B] with requested [B] gives true.
		return subStatus.containsAll(requested);
	}

	@Override
	public boolean isFailed() {
		Optional<StatusMainIndication> status = getStatus();
		return status.map(s -> s.isFailed()).orElse(false);
	}

	@Override
	public boolean isIndeterminate() {
		Optional<StatusMainIndication> status = getStatus();
		return status.map(s -> s.isIndeterminate()).orElse(false);
	}

	/**
	 * Note: use this method with caution: the parsed status orders might not be constant !
	 * <p>
	 * This method will be true, if the passed status codes match the current sub status exactly: all and only.
	 */
	@Override
	public boolean isSubIndication(StatusSubIndication... statusSub) {
		String[] uri = Arrays.asList(statusSub).stream().map(s -> s.getUri()).toArray(String[]::new);
		return isSubIndication(uri);
	}

	/**
	 * Note: use this method with caution: the parsed status orders might not be constant !
	 * <p>
	 * This method will be true, if the passed status codes match the current sub status exactly: all and only.
	 */
	@Override
	public boolean isSubIndication(String... uri) {
		List<String> subStatus = getSubStatus();
		List<String> requested = Arrays.asList(uri);
		// Containment both ways ignores order and duplicates, so [A, A, B] matches [B, A].
		return subStatus.containsAll(requested) && requested.containsAll(subStatus);
	}

	/**
	 * @return true if refers the undefined status
	 */
	@Override
	public boolean isUndefined() {
		Optional<StatusMainIndication> status = getStatus();
		return !status.isPresent();
	}

	@Override
	public boolean isValid() {
		Optional<StatusMainIndication> status = getStatus();
		if (!status.isPresent()) {
			return false;
		}
		return status.get().isPassed();
	}

}
