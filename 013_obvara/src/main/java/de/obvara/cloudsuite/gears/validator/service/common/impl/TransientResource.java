/*
 * Wraps a locator as a disposable whose dispose deletes the located resource. An IOException from
 * the delete is logged as a warning and swallowed, so dispose does not throw for it. SvcAugmentor
 * registers one for each inline result.
 */
package de.obvara.cloudsuite.gears.validator.service.common.impl;

import de.obvara.tools.component.IDisposable;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransientResource implements IDisposable {

	private static final Logger log = LoggerFactory
			.getLogger(TransientResource.class);

	private final ILocator resource;

	public TransientResource(ILocator resource) {
		this.resource = resource;
	}

	@Override
	public void dispose() {
		try {
			resource.delete();
		} catch (IOException e) {
			log.warn("Cannot delete resource", e);
		}
	}
}
