package de.obvara.tools.activity;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

/**
 * An interaction with a further stage: completing it completes the wrapped interaction, and the
 * stage is the given one, which continues the wrapped stage.
 */
public class StagedInteraction<T, R> implements IInteraction<T, R> {

	public static <T, R> IInteraction<T, R> wrap(IInteraction<T, R> interaction, CompletionStage<R> stage) {
		return new StagedInteraction<>(interaction, stage);
	}

	private final IInteraction<T, R> interaction;

	private final CompletionStage<R> stage;

	protected StagedInteraction(IInteraction<T, R> interaction, CompletionStage<R> stage) {
		this.interaction = interaction;
		this.stage = stage;
	}

	@Override
	public CompletableFuture<R> getCompletable() {
		return interaction.getCompletable();
	}

	@Override
	public CompletionStage<R> getStage() {
		return stage;
	}

	@Override
	public T getValue() {
		return interaction.getValue();
	}

}
