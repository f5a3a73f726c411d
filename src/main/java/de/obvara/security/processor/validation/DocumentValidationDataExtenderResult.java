package de.obvara.security.processor.validation;

import de.obvara.security.signature.etsi.api.ConformanceLevel;

/**
 * The result of extending a document's signatures with validation data: whether the document was
 * changed, and the conformance level reached (null if unknown).
 */
public record DocumentValidationDataExtenderResult(boolean augmented, ConformanceLevel conformanceLevel) {
}
