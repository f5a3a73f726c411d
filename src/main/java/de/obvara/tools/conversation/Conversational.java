package de.obvara.tools.conversation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a service method that starts or continues a conversation.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD, ElementType.TYPE })
public @interface Conversational {

	/**
	 * The index of the argument that carries the conversation handle, -1 if the handle comes
	 * with the request body.
	 */
	int conversationArgIndex() default -1;

}
