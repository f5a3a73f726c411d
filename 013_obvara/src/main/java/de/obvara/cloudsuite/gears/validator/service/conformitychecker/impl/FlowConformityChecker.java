/*
 * Per-request state for a conformity check on the repository-backed flow. It carries the rule that
 * SvcConformityChecker copies from the request and evaluates against the single report document,
 * and it reports no multi-document support.
 */
package de.obvara.cloudsuite.gears.validator.service.conformitychecker.impl;

import de.obvara.cloudsuite.gears.flow.common.RepositoryBasedFlow;
import de.obvara.cloudsuite.gears.repository.api.IRepository;
import de.obvara.cloudsuite.gears.validator.service.conformitychecker.api.DtoConformityCheckerRule;

public class FlowConformityChecker extends RepositoryBasedFlow {

	private DtoConformityCheckerRule rule;

	public FlowConformityChecker(IRepository repository) {
		super(repository);
	}

	public DtoConformityCheckerRule getRule() {
		return rule;
	}

	public boolean isMultiDocumentSupport() {
		return false;
	}

	public void setRule(DtoConformityCheckerRule rule) {
		this.rule = rule;
	}
}
