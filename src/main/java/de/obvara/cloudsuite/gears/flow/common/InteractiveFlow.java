package de.obvara.cloudsuite.gears.flow.common;

import de.obvara.cloudsuite.gears.core.service.common.api.DtoArtifact;
import de.obvara.cloudsuite.gears.repository.api.IRepository;
import de.obvara.widget.model.ActionSpec;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A repository based flow with a user interface: the artifacts the client adds while the flow
 * runs (returned with its result) and the actions the client invokes when its page opens.
 */
public abstract class InteractiveFlow extends RepositoryBasedFlow {

	private final List<DtoArtifact> artifacts = new ArrayList<>();

	private final List<ActionSpec> invocations = new ArrayList<>();

	protected InteractiveFlow(IRepository repository) {
		super(repository);
	}

	public synchronized void addArtifact(DtoArtifact artifact) {
		artifacts.add(artifact);
	}

	public synchronized List<DtoArtifact> getArtifacts() {
		return new ArrayList<>(artifacts);
	}

	public List<ActionSpec> getInvocations() {
		return invocations;
	}

	/**
	 * Replaces the artifact with the same id (or adds it if there is none).
	 */
	public synchronized void setArtifact(DtoArtifact artifact) {
		for (int i = 0; i < artifacts.size(); i++) {
			if (Objects.equals(artifacts.get(i).getId(), artifact.getId())) {
				artifacts.set(i, artifact);
				return;
			}
		}
		artifacts.add(artifact);
	}

}
