/*
 * Presentation node for a timestamp state, drawn with clock icons and labelled as qualified when
 * its qualification state is valid.
 */
package de.obvara.security.validation.node;

import de.obvara.security.validation.IVSQualification;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;

/**
 * The node of a timestamp state.
 */
public class SNTimestamp extends CommonStateNode {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public SNTimestamp(IValidationState state) {
		super(state);
	}

	public SNTimestamp(String name, IValidationState state) {
		super(name, state);
	}

	@Override
	protected String basicGetIconName() {
		// Base of the icon names, for example icons/clock_invalid for an invalid state.
		return "icons/clock"; //$NON-NLS-1$
	}

	@Override
	protected String getDefaultName() {
		IVSQualification qualificationState = getState() == null ? null : getState().getQualificationState();
		// A null state, a missing qualification state or one that is not valid all give the plain
		// timestamp label.
		if (qualificationState != null && qualificationState.isValid()) {
			return Msg.getString("SNTimestamp.QualifiedTimestampLabel"); //$NON-NLS-1$
		}
		return Msg.getString("SNTimestamp.DefaultLabel"); //$NON-NLS-1$
	}

	@Override
	public IVSTimestamp getState() {
		return (IVSTimestamp) super.getState();
	}

}
