/*
 * Resolves a conformity rule by name or numeric id from ConformityRuleRepository and wraps its
 * stored content in a UTF-8 ByteArrayLocator named after the rule; a null name or an unknown rule
 * yields null rather than an error.
 */
package de.obvara.cloudsuite.gears.admin.validation;

import de.obvara.cloudsuite.gears.conformity.IScriptRegistry;
import de.obvara.cloudsuite.gears.validator.db.model.ConformityRule;
import de.obvara.cloudsuite.gears.validator.db.model.ConformityRuleRepository;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;

import java.nio.charset.StandardCharsets;

import org.springframework.beans.factory.annotation.Autowired;

public class ScriptRegistry implements IScriptRegistry {

    private final static String PREFIX_ID = "id:";

    @Autowired
    private ConformityRuleRepository conformityRules;

    public ScriptRegistry() {
        super();
    }

    @Override
    public ILocator lookupScript(String name) {
        if (name == null) {
            return null;
        }
        ConformityRule rule = null;
        // The prefix test is case-insensitive, so "ID:7" and "id:7" both look up id 7; substring
        // skips the three prefix characters, and parseLong throws NumberFormatException on a
        // non-numeric rest such as "id:abc".
        if (name.toLowerCase().startsWith(PREFIX_ID)) {
            Long id = Long.parseLong(name.substring(PREFIX_ID.length()));
            rule = conformityRules.findById(id).orElse(null);
        } else {
            rule = conformityRules.findByName(name);
        }
        if (rule == null) {
            return null;
        }
        ByteArrayLocator locator = new ByteArrayLocator(rule.getContent(), rule.getName());
        locator.setCharset(StandardCharsets.UTF_8.name());
        return locator;
    }

}
