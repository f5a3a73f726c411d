package de.obvara.security.standard.validation;

/**
 * The plain qualification state (no validity policy specific data).
 */
public class VSQualificationDefault extends VSQualification {

	public VSQualificationDefault(int state) {
		super(null, state);
	}

}
