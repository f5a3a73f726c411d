package de.obvara.cloudsuite.gears.validator.processor;

import de.obvara.cloudsuite.gears.conformity.ConformityCheckerException;
import de.obvara.cloudsuite.gears.conformity.IConformityChecker;
import de.obvara.cloudsuite.gears.conformity.SVAReportModel;
import de.obvara.cloudsuite.gears.validator.service.conformitychecker.api.DtoConformityCheckerRule;
import de.obvara.document.model.IDocument;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorSupport;
import de.obvara.tools.locator.LocatorTools;

import java.io.IOException;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Runs one conformity check per rule against a report model built from the validation result
 * document.
 */
@Service
public class RuleProcessor {

	@Autowired
	private IConformityChecker conformityChecker;

	/**
	 * Returns null for any other type, including null, so callers must check the result.
	 */
	public ILocator asLocator(Object object) {
		if (object instanceof ILocator) {
			return (ILocator) object;
		} else if (object instanceof ILocatorSupport) {
			return ((ILocatorSupport) object).getLocator();
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public Map<String, Object> asMap(Object object) {
		if (object instanceof Map<?, ?>) {
			return (Map<String, Object>) object;
		}
		return null;
	}

	/**
	 * Conformity checks are executed by rule, each rule reports back the check result for
	 * rendering the report. Failure to check is captured by an exception.
	 *
	 * @param modelDocument
	 * @param rule
	 * @param args
	 * @return checkResult
	 * @throws ConformityCheckerException
	 */
	public Object processRule(IDocument<?> modelDocument, DtoConformityCheckerRule rule, IArgs args) throws ConformityCheckerException {
		// 1. validate arguments //
		var ruleArgs = ArgTools.getArgs(args, "rule", null);
		// An explicit rule parameter wins, and the "rule" args are only read when it is null. Each
		// entry of their nested "args" becomes a rule argument.
		if (rule == null && ruleArgs != null) {
			rule = new DtoConformityCheckerRule();
			rule.setImplementation(ruleArgs.get("implementation"));
			for (var arg : ArgTools.getArgs(ruleArgs, "args", Args.create())) {
				rule.setArg(arg.getName(), arg.getValue());
			}
		}
		if (rule == null) {
			throw new ConformityCheckerException("No DtoConformityCheckerRule was set");
		}

		// 2. == SVAReportModel create ==, which is used as a temporary variable in the rule check during processing //
		SVAReportModel model = SVAReportModel.create(modelDocument.getLocator());

		// 3. option for checker reference or locator //
		Object check = null;
		// A string implementation names a checker. Anything else is turned into a locator, and an
		// IOException while creating it surfaces as a ConformityCheckerException.
		if (rule.getImplementation() instanceof String) {
			String implementation = (String) rule.getImplementation();
			check = conformityChecker.check(implementation, rule.getArgs(), model);

		} else {
			ILocator implementation = null;
			try {
				implementation = LocatorTools.createLocator(de.obvara.tools.functor.ArgTools.toArgsValue(rule.getImplementation()), null, null);
			} catch (IOException e) {
				throw new ConformityCheckerException(e);
			}
			check = conformityChecker.check(implementation, rule.getArgs(), model);
		}
		return check;
	}

}
