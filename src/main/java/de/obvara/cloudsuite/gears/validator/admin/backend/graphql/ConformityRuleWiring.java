/*
 * Serves the conformity rule fields of the GraphQL schema from the JPA repository. Create and
 * update follow the same order: patch the entity from the "input" argument, check its bean
 * constraints, then check that no other rule holds the name. This order reports an invalid input
 * before the name lookup runs. An unknown id raises NoSuchEntityException and a taken name raises
 * ConflictException.
 */
package de.obvara.cloudsuite.gears.validator.admin.backend.graphql;

import de.obvara.cloudsuite.gears.validator.admin.backend.jpa.SpecificationBuilder;
import de.obvara.cloudsuite.gears.validator.db.model.ConformityRule;
import de.obvara.cloudsuite.gears.validator.db.model.ConformityRuleRepository;

import graphql.schema.DataFetchingEnvironment;
import graphql.schema.idl.RuntimeWiring;
import graphql.schema.idl.TypeRuntimeWiring;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Component;

/**
 * The queries and mutations of the conformity rules (ConformityRule.graphql): read one by id, find
 * them by name and description, create, update and delete them.
 */
@Component
public class ConformityRuleWiring extends AbstractWiring {

	@Autowired
	private ConformityRuleRepository conformityRuleRepository;

	@Override
	public void contributeWiring(RuntimeWiring.Builder wiring, TypeRuntimeWiring.Builder queries,
			TypeRuntimeWiring.Builder mutations) {
		queries.dataFetcher("conformityRule", this::getConformityRule)
				.dataFetcher("conformityRules", this::queryConformityRules);

		mutations.dataFetcher("createConformityRule", this::createConformityRule)
				.dataFetcher("updateConformityRule", this::updateConformityRule)
				.dataFetcher("deleteConformityRule", this::deleteConformityRule);
	}

	private ConformityRule createConformityRule(DataFetchingEnvironment environment) {
		ConformityRule rule = new ConformityRule();
		patchWithInput(environment, rule);
		validate(rule);
		requireUniqueName(rule);
		// saveAndFlush writes the insert at once, so a database error surfaces inside this fetcher
		// rather than at commit.
		return conformityRuleRepository.saveAndFlush(rule);
	}

	private ConformityRule deleteConformityRule(DataFetchingEnvironment environment) {
		ConformityRule rule = getConformityRuleById(getId(environment));
		conformityRuleRepository.delete(rule);
		// The removed rule is returned as it was loaded, so the client can still read its fields
		// in the mutation's answer.
		return rule;
	}

	private ConformityRule getConformityRule(DataFetchingEnvironment environment) {
		return getConformityRuleById(getId(environment));
	}

	private ConformityRule getConformityRuleById(long id) {
		return conformityRuleRepository.findById(id).orElseThrow(
				() -> new NoSuchEntityException(String.format("ConformityRule with id %d not found", id)));
	}

	private List<ConformityRule> queryConformityRules(DataFetchingEnvironment environment) {
		Map<String, Object> where = environment.getArgument("where");
		Specification<ConformityRule> specification = new SpecificationBuilder<ConformityRule>(where)
				.string("name")
				.string("description")
				.build();
		return conformityRuleRepository.findAll(specification);
	}

	private void requireUniqueName(ConformityRule rule) {
		ConformityRule other = conformityRuleRepository.findByName(rule.getName());
		// Identity, not equals. On update the lookup returns the same managed instance when the
		// rule keeps its name, which is no conflict. On create the new rule is not yet stored, so
		// any match is a conflict.
		if (other != null && other != rule) {
			throw new ConflictException("ConformityRule with same name already exists");
		}
	}

	private ConformityRule updateConformityRule(DataFetchingEnvironment environment) {
		// The id comes from input.id, not a separate argument; patchWithInput ignores that key, so
		// the patch cannot change the id.
		ConformityRule rule = getConformityRuleById(getIdFromInput(environment));
		patchWithInput(environment, rule);
		validate(rule);
		requireUniqueName(rule);
		// loaded in this operation's transaction: the change is written when it commits
		return rule;
	}

}
