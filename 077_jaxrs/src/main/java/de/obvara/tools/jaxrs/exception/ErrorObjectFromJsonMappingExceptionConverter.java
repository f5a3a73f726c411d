package de.obvara.tools.jaxrs.exception;

import com.fasterxml.jackson.databind.JsonMappingException;

import de.obvara.tools.converter.IConverter;
import de.obvara.tools.exception.ErrorObject;

import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Convert a {@link JsonMappingException} into an {@link ErrorObject} with an
 * appropriate message.
 * <p>
 * Note that the message is based on information potentially on the original
 * message (for the given exception) and the supplied locations references.
 * <p>
 * The returned error returns a status of 400 (bad request).
 */
public class ErrorObjectFromJsonMappingExceptionConverter implements IConverter<JsonMappingException, ErrorObject> {

    /** Pattern to find fully-qualified type names (<code>foo.Bar</code>) */
    private static final Pattern QUALIFIED_NAME_PATTERN = Pattern
        .compile("\\b(?:[_a-zA-Z][_a-zA-Z0-9]*+[.$])*+(?<simpleName>[_a-zA-Z][_a-zA-Z0-9]*+)\\b");

    /** Template for {@link #QUALIFIED_NAME_PATTERN replace operation} */
    private static final String SIMPLE_NAME_REPLACEMENT = "${simpleName}";

    public Class<?> getSourceType() {
        return JsonMappingException.class;
    }

    public Class<?> getTargetType() {
        return ErrorObject.class;
    }

    @Override
    public ErrorObject convert(JsonMappingException exception) {
        // Example: an original message naming `com.foo.Bar`, with the path Order["items"] then
        // ArrayList[0], yields "... `Bar` ... (through reference chain:
        // Order["items"]->ArrayList[0])".
        String message = String.format("%s (through reference chain: %s)",
            stripQualifiedNames(exception.getOriginalMessage()),
            describe(exception.getPath()));

        // The status is always 400, whatever the underlying cause.
        return new ErrorObject("JsonMappingError", message, 400);
    }

    /**
     * Remove fully-qualified class-names (like <code>foo.Bar</code>) and only keep the simple name.
     *
     * @param message the message.
     * @return the message.
     */
    private String stripQualifiedNames(String message) {
        StringBuffer buffer = new StringBuffer();

        Matcher matcher = QUALIFIED_NAME_PATTERN.matcher(message);
        while (matcher.find()) {
            // The replacement keeps only the named last segment, so "java.util.List" becomes
            // "List" and "Outer$Inner" becomes "Inner". Any other dotted word in the message
            // without spaces is shortened the same way.
            matcher.appendReplacement(buffer, SIMPLE_NAME_REPLACEMENT);
        }
        return matcher.appendTail(buffer).toString();
    }

    /**
     * Create a description of the references to allow deducing the position of the given error.
     *
     * @param path the path.
     * @return a string description of the path.
     *
     * @see #describe(JsonMappingException.Reference)
     */
    private String describe(Collection<JsonMappingException.Reference> path) {
        // An empty path gives an empty string, so the message then ends in "(through reference
        // chain: )".
        return path.stream().map(this::describe).collect(Collectors.joining("->"));
    }

    /**
     * Create a description of the given reference, for allow deducing it's position.
     *
     * @param reference the reference.
     * @return a description of the given reference to support finding the original position.
     */
    private String describe(JsonMappingException.Reference reference) {
        StringBuilder description = new StringBuilder();

        Object from = reference.getFrom();
        if (from == null) {
            description.append("UNKNOWN");
        } else {
            // getFrom may hold either a Class or an instance, and both are reduced to a type here.
            Class<?> type = from instanceof Class ? (Class<?>)from : from.getClass();

            int dimensions = 0;
            // For example, String[][] gives "String" with two dimensions and is printed as
            // "String[][]".
            while (type.isArray()) {
                type = type.getComponentType();
                ++dimensions;
            }

            description.append(type.getSimpleName());
            for (int i = 0; i < dimensions; ++i) {
                description.append("[]");
            }
        }

        description.append('[');
        String fieldName = reference.getFieldName();
        // A field name takes precedence over an index, and a negative index prints as "?".
        // Examples: Bar["name"], ArrayList[2], UNKNOWN[?].
        if (fieldName != null) {
            description.append('"').append(fieldName).append('"');
        } else {
            int index = reference.getIndex();
            if (index >= 0) {
                description.append(index);
            } else {
                description.append('?');
            }
        }
        return description.append(']').toString();
    }
}
