/*
 * Wraps each GraphQL operation in a Spring-managed transaction that opens when execution of the
 * operation begins. It commits or rolls back when the operation completes. Mutations get a
 * writable transaction and every other operation a read-only one. A thrown exception or any error
 * in the result rolls the transaction back.
 */
package de.obvara.cloudsuite.gears.validator.admin.backend.graphql;

import graphql.ExecutionResult;
import graphql.execution.instrumentation.InstrumentationContext;
import graphql.execution.instrumentation.InstrumentationState;
import graphql.execution.instrumentation.SimpleInstrumentationContext;
import graphql.execution.instrumentation.SimplePerformantInstrumentation;
import graphql.execution.instrumentation.parameters.InstrumentationExecuteOperationParameters;
import graphql.language.OperationDefinition;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

public class TransactionInstrumentation extends SimplePerformantInstrumentation {

	private final Logger logger = LoggerFactory.getLogger(getClass());
	private final PlatformTransactionManager transactionManager;

	public TransactionInstrumentation(PlatformTransactionManager transactionManager) {
		this.transactionManager = transactionManager;
	}

	@Override
	public InstrumentationContext<ExecutionResult> beginExecuteOperation(
			InstrumentationExecuteOperationParameters parameters,
			InstrumentationState state
	) {
		OperationDefinition.Operation operation = parameters.getExecutionContext()
				.getOperationDefinition()
				.getOperation();
		// Queries and subscriptions both count as read-only; only MUTATION opens a writable
		// transaction.
		boolean readOnly = operation != OperationDefinition.Operation.MUTATION;

		logger.trace("Beginning {} transaction for GraphQL operation", (readOnly ? "read-only" : "write"));

		DefaultTransactionDefinition definition = new DefaultTransactionDefinition();
		definition.setReadOnly(readOnly);
		TransactionStatus status = transactionManager.getTransaction(definition);

		// The callback uses the status captured above, and each completion ends that transaction
		// through exactly one of the three branches.
		return SimpleInstrumentationContext.whenCompleted(((result, throwable) -> {
			if (throwable != null) {
				logger.trace("GraphQL operation completed exceptionally; rolling back transaction", throwable);
				transactionManager.rollback(status);
			} else if (!result.getErrors().isEmpty()) {
				logger.trace("GraphQL operation completed with errors; rolling back transaction");
				transactionManager.rollback(status);
			} else {
				logger.trace("GraphQL operation completed successfully; committing transaction");
				transactionManager.commit(status);
			}
		}));
	}
}
