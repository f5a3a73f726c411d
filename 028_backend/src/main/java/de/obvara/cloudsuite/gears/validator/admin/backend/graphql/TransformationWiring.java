/*
 * Exposes Transformation entities through two query fields and three mutation fields, each backed
 * by TransformationRepository. Lookups by id throw NoSuchEntityException when no row exists.
 * Create and update apply the input to an entity, validate it, and reject a name already held by
 * another transformation with ConflictException. Update returns the managed entity without an
 * explicit save, so its changes are written when the surrounding transaction commits.
 */
package de.obvara.cloudsuite.gears.validator.admin.backend.graphql;

import de.obvara.cloudsuite.gears.validator.admin.backend.jpa.SpecificationBuilder;
import de.obvara.cloudsuite.gears.validator.db.model.Transformation;
import de.obvara.cloudsuite.gears.validator.db.model.TransformationRepository;

import graphql.schema.DataFetchingEnvironment;
import graphql.schema.idl.RuntimeWiring;
import graphql.schema.idl.TypeRuntimeWiring;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Component;

@Component
public class TransformationWiring extends AbstractWiring {

	@Autowired
	private TransformationRepository transformationRepository;

	@Override
	public void contributeWiring(RuntimeWiring.Builder wiring,
			TypeRuntimeWiring.Builder queries,
			TypeRuntimeWiring.Builder mutations) {
		// These field names must match the Query and Mutation fields declared in the schema files.
		queries.dataFetcher("transformation", this::getTransformation)
				.dataFetcher("transformations", this::queryTransformations);

		mutations.dataFetcher("createTransformation", this::createTransformation)
				.dataFetcher("updateTransformation", this::updateTransformation)
				.dataFetcher("deleteTransformation", this::deleteTransformation);
	}

	private Transformation getTransformation(DataFetchingEnvironment environment) {
		long id = getId(environment);
		return getTransformationById(id);
	}

	private List<Transformation> queryTransformations(DataFetchingEnvironment environment) {
		Map<String, Object> where = environment.getArgument("where");

		// Only name and description are mapped as string filters from the where argument.
		Specification<Transformation> specification = new SpecificationBuilder<Transformation>(where)
				.string("name")
				.string("description")
				.build();

		return transformationRepository.findAll(specification);
	}

	private Transformation createTransformation(DataFetchingEnvironment environment) {
		Transformation transformation = new Transformation();
		patchWithInput(environment, transformation);
		validate(transformation);
		// Uniqueness is checked after patching, so the name being checked is the new one from the
		// input.
		requireUniqueName(transformation);
		// Flushing forces the insert now, so a database failure surfaces inside this fetcher
		// rather than at commit.
		return transformationRepository.saveAndFlush(transformation);
	}

	private Transformation updateTransformation(DataFetchingEnvironment environment) {
		long id = getIdFromInput(environment);
		Transformation transformation = getTransformationById(id);
		patchWithInput(environment, transformation);
		validate(transformation);
		requireUniqueName(transformation);
		return transformation;
	}

	private Transformation deleteTransformation(DataFetchingEnvironment environment) {
		long id = getId(environment);
		Transformation transformation = getTransformationById(id);
		transformationRepository.delete(transformation);
		// The removed entity is still returned, so the response can echo its fields.
		return transformation;
	}

	private Transformation getTransformationById(long id) {
		return transformationRepository.findById(id)
				.orElseThrow(() -> new NoSuchEntityException(String.format("Transformation with id %d not found", id)));
	}

	private void requireUniqueName(Transformation transformation) {
		Transformation other = transformationRepository.findByName(transformation.getName());
		// Identity comparison: on update, findByName returns the same managed instance being
		// edited, so keeping its own name is no conflict; on create the entity is not yet
		// persisted, so any match is another row.
		if (other != null && other != transformation) {
			throw new ConflictException("Transformation with same name already exists");
		}
	}
}
