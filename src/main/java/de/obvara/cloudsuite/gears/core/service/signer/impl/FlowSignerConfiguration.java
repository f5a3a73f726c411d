/*
 * Signer configuration that holds a signer spec transformer on top of the common settings and
 * carries it into copies.
 */
package de.obvara.cloudsuite.gears.core.service.signer.impl;

import de.obvara.cloudsuite.flow.common.FlowConfiguration;
import de.obvara.cloudsuite.gears.security.app.GenericSignerSpecTransformer;

/**
 * The configuration of signer flows: besides the common settings, the transformer that
 * decorates the signer spec.
 */
public class FlowSignerConfiguration extends FlowConfiguration {

	private GenericSignerSpecTransformer signerSpecTransformer;

	/**
	 * copyInto casts its target to this class, so any target it receives must be a signer
	 * configuration; creating this subclass here matches that.
	 */
	@Override
	protected FlowConfiguration createBasic() {
		return new FlowSignerConfiguration();
	}

	@Override
	protected void copyInto(FlowConfiguration target) {
		// Common settings first, then the transformer; the copy gets the same transformer
		// reference, not a clone.
		super.copyInto(target);
		((FlowSignerConfiguration) target).setSignerSpecTransformer(getSignerSpecTransformer());
	}

	public GenericSignerSpecTransformer getSignerSpecTransformer() {
		return signerSpecTransformer;
	}

	public void setSignerSpecTransformer(GenericSignerSpecTransformer signerSpecTransformer) {
		this.signerSpecTransformer = signerSpecTransformer;
	}

}
